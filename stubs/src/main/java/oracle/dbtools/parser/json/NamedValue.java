// Stand-in for the parser engine's JSON value (oracle.dbtools.parser.json.NamedValue): one value of a
// JSON text with the member name it has in its object. Names and atomic values keep their JSON
// spelling (a string keeps its quotes and escapes).
package oracle.dbtools.parser.json;

import java.util.List;

public class NamedValue implements Jsonable {
	/** Member name as written, with quotes; null for the top value and array elements. */
	public String name;
	/** A string, number, true, false or null as written; null for an object or array. */
	public String atomic;
	/** Members of an object or elements of an array; null for an atomic value. */
	public List<NamedValue> composite;
	/** True when composite holds array elements. */
	public boolean array;

	public NamedValue(String name) {
		this.name = name;
	}

	/** The value as text: atomic values as written, objects as {"name"=value,...}, arrays as [v,...]. */
	public String valueString() {
		return render("=");
	}

	/** The value as JSON text. */
	@Override
	public String toJson() {
		return render(":");
	}

	private String render(String separator) {
		if (composite == null) {
			return atomic;
		}
		StringBuilder sb = new StringBuilder(array ? "[" : "{");
		for (int i = 0; i < composite.size(); i++) {
			NamedValue v = composite.get(i);
			sb.append(i == 0 ? "" : ",");
			if (!array) {
				sb.append(v.name).append(separator);
			}
			sb.append(v.render(separator));
		}
		return sb.append(array ? "]" : "}").toString();
	}

	@Override
	public String toString() {
		return name == null ? toJson() : name + ":" + toJson();
	}
}
