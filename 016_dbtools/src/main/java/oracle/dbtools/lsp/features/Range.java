package oracle.dbtools.lsp.features;

import oracle.dbtools.parser.json.Jsonable;

/**
 * A span of a document from start (inclusive) to end (exclusive).
 */
public class Range implements Jsonable {
	public final Position start;
	public final Position end;

	public Range(Position start, Position end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public String toJson() {
		return "{\"start\":" + start.toJson() + ",\"end\":" + end.toJson() + "}";
	}
}
