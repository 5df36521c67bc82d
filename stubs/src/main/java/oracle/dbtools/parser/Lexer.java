// Stand-in for the SQL parser engine's lexer entry point (oracle.dbtools.parser.Lexer).
package oracle.dbtools.parser;

import java.util.List;

public class Lexer {
	/** Tokens of input without whitespace and comments. */
	public static List<LexerToken> parse(String input) {
		return LexerToken.parse(input);
	}

	public static List<LexerToken> parse(String input, boolean keepWhitespace, int options) {
		return LexerToken.parse(input, keepWhitespace, options);
	}
}
