package oracle.dbtools.lsp;

import java.util.List;

import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

/**
 * The problems of one document, as sent with textDocument/publishDiagnostics.
 */
public class PublishDiagnosticsParams implements Jsonable {
	/** Document URI as a JSON string (with quotes). */
	final String uri;
	final List<Diagnostics> diagnostics;

	PublishDiagnosticsParams(String uri, List<Diagnostics> diagnostics) {
		this.uri = uri;
		this.diagnostics = diagnostics;
	}

	@Override
	public String toJson() {
		return "{\"uri\":" + uri + ",\"diagnostics\":" + Util.toJson(diagnostics) + "}";
	}
}
