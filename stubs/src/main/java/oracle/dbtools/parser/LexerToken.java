// Stand-in for the SQL parser engine's token (oracle.dbtools.parser.LexerToken) and its SQL
// tokenizer: identifiers, quoted identifiers, string literals (incl. q'[..]' and N'..'), numbers,
// comments, whitespace and operators (multi-character ones such as := => || <= >= <> != ..).
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

public class LexerToken {
	private static final String[] MULTI_OPS = { ":=", "=>", "||", "<=", ">=", "<>", "!=", "^=", "..", "**", "<<", ">>" };

	public String content;
	public int begin;
	public int end;
	public Token type;

	public LexerToken(String content, int begin, int end, Token type) {
		this.content = content;
		this.begin = begin;
		this.end = end;
		this.type = type;
	}

	/** Tokens of input without whitespace and comments. */
	public static List<LexerToken> parse(String input) {
		return parse(input, false, 0);
	}

	/**
	 * Tokens of input. With keepWhitespace, whitespace and comments are kept as tokens too. The
	 * options are accepted for the callers' sake; this tokenizer has one SQL dialect.
	 */
	public static List<LexerToken> parse(String input, boolean keepWhitespace, int options) {
		List<LexerToken> ret = new ArrayList<LexerToken>();
		int n = input.length();
		int i = 0;
		while (i < n) {
			char c = input.charAt(i);
			int j = i + 1;
			Token type;
			if (Character.isWhitespace(c)) {
				while (j < n && Character.isWhitespace(input.charAt(j))) {
					j++;
				}
				type = Token.WS;
			} else if (c == '-' && i + 1 < n && input.charAt(i + 1) == '-') {
				while (j < n && input.charAt(j) != '\n') {
					j++;
				}
				type = Token.LINE_COMMENT;
			} else if (c == '/' && i + 1 < n && input.charAt(i + 1) == '*') {
				int e = input.indexOf("*/", i + 2);
				j = e < 0 ? n : e + 2;
				type = e < 0 ? Token.INCOMPLETE : Token.COMMENT;
			} else if ((c == 'q' || c == 'Q') && i + 2 < n && input.charAt(i + 1) == '\'') {
				char open = input.charAt(i + 2);
				char close = open == '[' ? ']' : open == '(' ? ')' : open == '{' ? '}' : open == '<' ? '>' : open;
				int e = input.indexOf(close + "'", i + 3);
				j = e < 0 ? n : e + 2;
				type = e < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
			} else if ((c == 'n' || c == 'N') && i + 1 < n && input.charAt(i + 1) == '\'') {
				j = quoted(input, i + 1, '\'');
				type = j < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
				j = j < 0 ? n : j;
			} else if (c == '\'' || c == '"' || c == '`') {
				j = quoted(input, i, c);
				type = j < 0 ? Token.INCOMPLETE : c == '\'' ? Token.QUOTED_STRING : c == '"' ? Token.DQUOTED_STRING : Token.BQUOTED_STRING;
				j = j < 0 ? n : j;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(input.charAt(i + 1)))) {
				while (j < n && Character.isDigit(input.charAt(j))) {
					j++;
				}
				if (c != '.' && j + 1 < n && input.charAt(j) == '.' && input.charAt(j + 1) != '.') {
					j++;
					while (j < n && Character.isDigit(input.charAt(j))) {
						j++;
					}
				}
				if (j < n && (input.charAt(j) == 'e' || input.charAt(j) == 'E')) {
					int k = j + 1;
					if (k < n && (input.charAt(k) == '+' || input.charAt(k) == '-')) {
						k++;
					}
					if (k < n && Character.isDigit(input.charAt(k))) {
						j = k;
						while (j < n && Character.isDigit(input.charAt(j))) {
							j++;
						}
					}
				}
				type = Token.DIGITS;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				while (j < n && (Character.isLetterOrDigit(input.charAt(j)) || "_$#".indexOf(input.charAt(j)) >= 0)) {
					j++;
				}
				type = Token.IDENTIFIER;
			} else {
				for (String op : MULTI_OPS) {
					if (input.startsWith(op, i)) {
						j = i + op.length();
						break;
					}
				}
				type = Token.OPERATION;
			}
			if (keepWhitespace || (type != Token.WS && type != Token.COMMENT && type != Token.LINE_COMMENT)) {
				ret.add(new LexerToken(input.substring(i, j), i, j, type));
			}
			i = j;
		}
		return ret;
	}

	/** End (exclusive) of a quoted text starting at from, doubled quotes (and \ escapes in JS) kept; -1 if open. */
	private static int quoted(String input, int from, char q) {
		for (int j = from + 1; j < input.length(); j++) {
			char c = input.charAt(j);
			if (c == '\\' && q != '\'') {
				j++;
			} else if (c == q) {
				if (j + 1 < input.length() && input.charAt(j + 1) == q && q != '`') {
					j++;
				} else {
					return j + 1;
				}
			}
		}
		return -1;
	}

	/**
	 * Index of the token at a character position: the token that holds it or ends right at it,
	 * else the first token after it; the token count when the position is past all tokens.
	 */
	public static int char2lex(List<LexerToken> src, int pos) {
		for (int i = 0; i < src.size(); i++) {
			LexerToken t = src.get(i);
			if (t.begin < pos && pos <= t.end || pos <= t.begin) {
				return i;
			}
		}
		return src.size();
	}

	/** As char2lex; with afterToken a position right after a token maps to the next token. */
	public static int char2lex(List<LexerToken> src, int pos, boolean afterToken) {
		if (!afterToken) {
			return char2lex(src, pos);
		}
		for (int i = 0; i < src.size(); i++) {
			if (pos < src.get(i).end) {
				return i;
			}
		}
		return src.size();
	}

	/** The token holding the character position, or null. */
	public static LexerToken getTokenAtCharOffset(List<LexerToken> src, int pos) {
		for (LexerToken t : src) {
			if (t.begin <= pos && pos < t.end) {
				return t;
			}
		}
		return null;
	}

	/** True for a quoted text or comment the input ends inside. */
	public boolean incomplete() {
		return type == Token.INCOMPLETE;
	}

	/** True when the character position lies inside this token's quotes. */
	public boolean posInsideLiteral(int pos) {
		return (type == Token.QUOTED_STRING || type == Token.DQUOTED_STRING || type == Token.INCOMPLETE)
				&& begin < pos && (pos < end || type == Token.INCOMPLETE);
	}

	@Override
	public String toString() {
		return content + " " + type + " [" + begin + "," + end + ")";
	}
}
