/*
 * Encodes a token that lies on one line as one entry of the semantic token data.
 */
package oracle.dbtools.lsp.features;

/**
 * A token on one line.
 */
class SimpleToken extends SemanticToken {
	private final String data;

	SimpleToken(SemanticToken prior, int line, int character, int length, int type, int modifiers) {
		super(prior);
		this.line = line;
		this.character = character;
		// Deltas come from the prior token's last piece, or from 0,0 for the first token: a prior
		// piece at 3,4 and this token at 3,9 give 0,5.
		data = piece(prior == null ? 0 : prior.line, prior == null ? 0 : prior.character, line, character, length, type,
				modifiers);
	}

	@Override
	public String toString() {
		return (prior == null ? "" : ",") + data;
	}
}
