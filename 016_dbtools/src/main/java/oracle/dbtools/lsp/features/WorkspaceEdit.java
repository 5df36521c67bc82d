package oracle.dbtools.lsp.features;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

/**
 * Text edits to one document: each replaces a range with new text.
 */
public class WorkspaceEdit implements Jsonable {
	/** Document URI as a JSON string (with quotes). */
	final String uri;
	final List<Range> ranges = new ArrayList<Range>();
	final List<String> texts = new ArrayList<String>();

	public WorkspaceEdit(String uri) {
		this.uri = uri;
	}

	public void add(Range range, String newText) {
		ranges.add(range);
		texts.add(newText);
	}

	@Override
	public String toJson() {
		StringBuilder sb = new StringBuilder("{\"changes\":{" + uri + ":[");
		for (int i = 0; i < ranges.size(); i++) {
			sb.append(i == 0 ? "" : ",").append("{\"range\":").append(ranges.get(i).toJson()).append(",\"newText\":\"")
					.append(Util.sugarcoatText(texts.get(i))).append("\"}");
		}
		return sb.append("]}}").toString();
	}
}
