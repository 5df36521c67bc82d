/*
 * Splits command text into arguments in one left-to-right pass, tracking the open quote character
 * and whether an argument has started.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into arguments at blanks; text in double or single quotes stays one
 * argument.
 */
public final class ArgumentTokenizer {

	private ArgumentTokenizer() {
	}

	/**
	 * @param keepQuotes keep the quotes around quoted arguments
	 * @param escapeBackSlashes a backslash takes the next character as it is
	 */
	public static List<String> tokenize(String text, boolean keepQuotes, boolean escapeBackSlashes) {
		List<String> args = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		// inArg is kept apart from cur being empty so that an empty quoted argument, "" or '',
		// still produces an empty string.
		boolean inArg = false;
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Checked before quotes, so a backslash escapes inside quotes too; a backslash as the
			// last character has nothing to escape and is kept as an ordinary character.
			if (escapeBackSlashes && c == '\\' && i + 1 < text.length()) {
				cur.append(text.charAt(++i));
				inArg = true;
			} else if (quote != 0) {
				// Only the quote that opened the section closes it: inside double quotes the
				// apostrophe in it's is ordinary text.
				if (c == quote) {
					quote = 0;
					if (keepQuotes) {
						cur.append(c);
					}
				} else {
					cur.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				inArg = true;
				if (keepQuotes) {
					cur.append(c);
				}
			} else if (Character.isWhitespace(c)) {
				if (inArg) {
					args.add(cur.toString());
					cur.setLength(0);
					inArg = false;
				}
			} else {
				cur.append(c);
				inArg = true;
			}
		}
		// An unclosed quote takes the rest of the text into the last argument. Example: a "b c" d
		// gives a, b c, d, or a, "b c", d when keepQuotes is set.
		if (inArg) {
			args.add(cur.toString());
		}
		return args;
	}
}
