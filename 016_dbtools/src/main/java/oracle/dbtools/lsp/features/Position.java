package oracle.dbtools.lsp.features;

import oracle.dbtools.parser.json.Jsonable;

/**
 * A place in a document as the protocol counts it: 0-based line and character within the line.
 */
public class Position implements Jsonable {
	public final int line;
	public final int character;

	public Position(int line, int character) {
		this.line = line;
		this.character = character;
	}

	@Override
	public String toJson() {
		return "{\"line\":" + line + ",\"character\":" + character + "}";
	}
}
