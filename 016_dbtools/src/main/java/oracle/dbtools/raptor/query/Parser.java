/*
 * Scans the lexer's tokens for bind markers. A single shared, stateless instance serves all
 * callers.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Finds the bind variables (:name or :1) of a SQL text; text in literals, quoted names and
 * comments is not looked at, and ":=" is no bind.
 */
public final class Parser {
	private static final Parser INSTANCE = new Parser();

	private Parser() {
	}

	public static Parser getInstance() {
		return INSTANCE;
	}

	/** Bind names in order of first appearance, each once, without the colon. */
	public ArrayList<String> getBindNames(String sql) {
		ArrayList<String> names = new ArrayList<String>();
		List<LexerToken> src = Lexer.parse(sql);
		for (int i = 0; i + 1 < src.size(); i++) {
			LexerToken t = src.get(i);
			LexerToken next = src.get(i + 1);
			// The colon must touch the name, since its end equals the next token's begin. So ": a"
			// is no bind, and ":=" fails because "=" is not a name token. Example: "x = :a or y =
			// :1 or z = :a" gives [a, 1].
			if (":".equals(t.content) && t.end == next.begin
					&& (next.type == Token.IDENTIFIER || next.type == Token.DIGITS || next.type == Token.DQUOTED_STRING)) {
				// The duplicate test is case-sensitive.
				if (!names.contains(next.content)) {
					names.add(next.content);
				}
				// Skips the name token so it is not looked at again as a possible colon.
				i++;
			}
		}
		return names;
	}

	/** The binds of sql, each once, without value; with upperCase the names are upper-cased. */
	public List<Bind> getBinds(String sql, boolean upperCase) {
		List<Bind> binds = new ArrayList<Bind>();
		for (String name : getBindNames(sql)) {
			binds.add(new Bind(upperCase ? name.toUpperCase() : name, null, null));
		}
		return binds;
	}
}
