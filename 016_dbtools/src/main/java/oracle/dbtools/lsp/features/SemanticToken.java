package oracle.dbtools.lsp.features;

/**
 * One entry of the semantic token data. The protocol codes each token relative to the one before:
 * line delta, start delta (from the prior start when on the same line), length, type, modifiers.
 * toString gives the entry's numbers, with a leading comma unless it is the first entry.
 */
abstract class SemanticToken {
	/** Line and start character of the last piece written, for the next token's deltas. */
	int line;
	int character;
	protected final SemanticToken prior;

	SemanticToken(SemanticToken prior) {
		this.prior = prior;
	}

	/** The five numbers of a piece at line/character, relative to previous (null: the document start). */
	static String piece(int prevLine, int prevChar, int line, int character, int length, int type, int modifiers) {
		int deltaLine = line - prevLine;
		int deltaChar = deltaLine == 0 ? character - prevChar : character;
		return deltaLine + "," + deltaChar + "," + length + "," + type + "," + modifiers;
	}
}
