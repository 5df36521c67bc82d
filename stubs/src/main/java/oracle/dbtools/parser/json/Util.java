// Stand-in for the parser engine's JSON helpers (oracle.dbtools.parser.json.Util).
package oracle.dbtools.parser.json;

public final class Util {

	private Util() {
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
