package oracle.dbtools.lsp.features;

import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

/**
 * A fix offered for a range: a title and the edit that applies it.
 */
public class CodeAction implements Jsonable {
	final String title;
	final WorkspaceEdit edit;

	public CodeAction(String title, WorkspaceEdit edit) {
		this.title = title;
		this.edit = edit;
	}

	@Override
	public String toJson() {
		return "{\"title\":\"" + Util.sugarcoatText(title) + "\",\"kind\":\"quickfix\",\"edit\":" + edit.toJson() + "}";
	}
}
