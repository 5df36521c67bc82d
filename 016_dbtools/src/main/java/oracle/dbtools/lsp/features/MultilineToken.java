package oracle.dbtools.lsp.features;

/**
 * A token that may span lines (a string literal or block comment). The protocol's tokens lie on one
 * line, so it is written as one piece per line: the first from its start, the inner ones from the
 * line start over the whole line, the last up to its end.
 */
class MultilineToken extends SemanticToken {
	/** Length given to pieces that run to the end of their line (clients clip at the line end). */
	static final int TO_LINE_END = 10000;
	private final String data;

	MultilineToken(SemanticToken prior, int startLine, int startChar, int endLine, int endChar, int type, int modifiers) {
		super(prior);
		StringBuilder sb = new StringBuilder();
		int prevLine = prior == null ? 0 : prior.line;
		int prevChar = prior == null ? 0 : prior.character;
		for (int l = startLine; l <= endLine; l++) {
			int from = l == startLine ? startChar : 0;
			int length = l == endLine ? endChar - from : TO_LINE_END;
			if (length <= 0) {
				continue;
			}
			sb.append(sb.length() == 0 && prior == null ? "" : ",").append(piece(prevLine, prevChar, l, from, length, type, modifiers));
			prevLine = l;
			prevChar = from;
		}
		line = prevLine;
		character = prevChar;
		data = sb.toString();
	}

	@Override
	public String toString() {
		return data;
	}
}
