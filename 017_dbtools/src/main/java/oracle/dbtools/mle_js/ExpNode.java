/*
 * Builds generated text in a StringBuilder through chained calls that add raw text, line breaks
 * and tab-indented text. addPropNewLineString puts the comma and line break before the property,
 * so calls can follow a first addProperty without a trailing comma.
 */
package oracle.dbtools.mle_js;

/**
 * Expression node helpers; StringAdd builds indented text line by line for the generators.
 */
public class ExpNode {

	/**
	 * Appends text with tab indentation. A tab is one TAB string per level.
	 */
	public static class StringAdd {
		private static final String TAB = "\t";
		private final StringBuilder sb = new StringBuilder();

		public StringAdd addText(String text) {
			sb.append(text);
			return this;
		}

		public StringAdd addNL() {
			sb.append('\n');
			return this;
		}

		/**
		 * Example: addTabs("x", 2) appends two tab characters and then x; zero or negative tabs
		 * add none.
		 */
		public StringAdd addTabs(String text, int tabs) {
			for (int i = 0; i < tabs; i++) {
				sb.append(TAB);
			}
			sb.append(text);
			return this;
		}

		public StringAdd addNL_Tabs(String text, int tabs) {
			addNL();
			return addTabs(text, tabs);
		}

		/** Writes "name": "value" at the given depth, with no line break before it. */
		public StringAdd addProperty(String name, String value, int tabs) {
			return addTabs("\"" + name + "\": \"" + value + "\"", tabs);
		}

		/** Writes a comma, a line break and "name": "value" at the given depth. */
		public StringAdd addPropNewLineString(String name, String value, int tabs) {
			addText(",");
			addNL();
			return addProperty(name, value, tabs);
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
