// Stand-in for the parser engine's JSON helpers (oracle.dbtools.parser.json.Util).
package oracle.dbtools.parser.json;

public final class Util {

	private Util() {
	}

	/**
	 * JSON text of a value: null, numbers and booleans as such, a Jsonable by its toJson, arrays and
	 * collections as JSON arrays; a String that already reads as JSON (object, array, quoted text,
	 * number, true/false/null) as it is, any other String as a quoted JSON string.
	 */
	public static String toJson(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Jsonable) {
			return ((Jsonable) value).toJson();
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Object[] || value instanceof java.util.Collection) {
			Iterable<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value;
			StringBuilder sb = new StringBuilder("[");
			for (Object o : items) {
				sb.append(sb.length() == 1 ? "" : ",").append(toJson(o));
			}
			return sb.append("]").toString();
		}
		String s = value.toString().trim();
		if (s.startsWith("{") || s.startsWith("[") || s.startsWith("\"") || "null".equals(s) || "true".equals(s)
				|| "false".equals(s) || s.matches("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
			return s;
		}
		return "\"" + sugarcoatText(s) + "\"";
	}

	/** Text escaped for use inside a JSON string. */
	public static String sugarcoatText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
