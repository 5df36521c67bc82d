/*
 * Text helpers for parsing dictionary source. Most search methods rest on indexOfToken, which
 * finds a word, ignoring case, only where it is not joined to identifier characters on either
 * side. getName normalizes identifiers. The trim, first-token and cut helpers peel leading words
 * off a clause. getStringAfter and getStringBefore2 split around a keyword. The bracket and
 * first-name helpers pull out bracketed or quoted parts.
 */
package oracle.dbtools.crest.imports;

import java.util.Locale;

/**
 * Identifier and token helpers for text read from the dictionary.
 */
public class Token {

	/**
	 * Dictionary form of an identifier: a quoted name loses its quotes and keeps its case, an
	 * unquoted one is upper-cased, e.g. "Emp" gives Emp and emp gives EMP.
	 */
	public static String getName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim();
		if (n.length() >= 2 && n.startsWith("\"") && n.endsWith("\"")) {
			return n.substring(1, n.length() - 1);
		}
		return n.toUpperCase(Locale.ROOT);
	}

	private static boolean isIdChar(char c) {
		// Any Unicode letter or digit counts, along with the three symbols that unquoted Oracle
		// names allow.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/**
	 * Index of the first occurrence of the word in the text, ignoring case, that is not part of a
	 * longer identifier; -1 when there is none.
	 */
	static int indexOfToken(String text, String word) {
		if (text == null || word == null || word.isEmpty()) {
			return -1;
		}
		// Both sides are upper-cased with the root locale, so matching ignores case.
		String t = text.toUpperCase(Locale.ROOT);
		String w = word.toUpperCase(Locale.ROOT);
		int from = 0;
		while (true) {
			int i = t.indexOf(w, from);
			if (i < 0) {
				return -1;
			}
			int end = i + w.length();
			// A boundary matters only where the word's own edge is an identifier character.
			// Searching for ( matches inside a(b. Searching for AS in BASE fails at index 1
			// because of the B before it.
			boolean startOk = i == 0 || !isIdChar(t.charAt(i - 1)) || !isIdChar(w.charAt(0));
			boolean endOk = end >= t.length() || !isIdChar(t.charAt(end)) || !isIdChar(w.charAt(w.length() - 1));
			if (startOk && endOk) {
				return i;
			}
			// Restarting one past a rejected match lets later candidates be tried: ID in "XID ID"
			// is rejected at 1 and found at 4.
			from = i + 1;
		}
	}

	public static String trimLeft(String s) {
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}

	public static String trimRight(String s) {
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
			i--;
		}
		return s.substring(0, i);
	}

	/** First whitespace-separated token; "" when there is none. */
	public static String getFirstToken(String s) {
		String t = trimLeft(s);
		int i = 0;
		while (i < t.length() && !Character.isWhitespace(t.charAt(i))) {
			i++;
		}
		// Blank input gives "" because the loop never advances.
		return t.substring(0, i);
	}

	/** The text without its first token and the blanks after it. */
	public static String cutFirstToken2(String s) {
		String t = trimLeft(s);
		// getFirstToken runs on the already-trimmed t, so its length lines up with t: "  ALTER
		// TABLE x" gives "TABLE x".
		return trimLeft(t.substring(getFirstToken(t).length()));
	}

	/** The text without the leading token (ignoring case), or the text unchanged when it does not start with it. */
	public static String cutTokenFromFront(String s, String token) {
		if (startsWithString2(s, token)) {
			// startsWithString2 has confirmed the token sits at index 0 of the left-trimmed text,
			// so the cut uses the token's length whatever its case: cutting create from "CREATE OR
			// REPLACE" leaves "OR REPLACE".
			return trimLeft(trimLeft(s).substring(token.length()));
		}
		return s;
	}

	/** Whether the text starts with the word (ignoring case and leading blanks) as a whole token. */
	public static boolean startsWithString2(String s, String word) {
		return indexOfToken(trimLeft(s), word) == 0;
	}

	/** Whether the word occurs in the text as a whole token, ignoring case. */
	public static boolean hasToken(String s, String word) {
		return indexOfToken(s, word) >= 0;
	}

	/** The trimmed text after the first occurrence of the word (a whole token, ignoring case); "" when absent. */
	public static String getStringAfter(String s, String word) {
		int i = indexOfToken(s, word);
		// getStringAfter("x tablespace  USERS", "TABLESPACE") finds index 2, skips ten characters
		// and trims the rest to USERS.
		return i < 0 ? "" : s.substring(i + word.length()).trim();
	}

	/** Same as getStringAfter. */
	public static String getStringAfterToken(String s, String word) {
		return getStringAfter(s, word);
	}

	/** The trimmed text before the first occurrence of the word (a whole token, ignoring case); "" when absent. */
	public static String getStringBefore2(String s, String word) {
		int i = indexOfToken(s, word);
		return i < 0 ? "" : s.substring(0, i).trim();
	}

	/** The text before the first of the words found as a whole token; the whole text when none is found. */
	public static String getStringToFirstMatch2(String s, String[] words) {
		// Starting min at the length returns the whole text when no word is found. The earliest
		// hit wins whatever the order of the words: {TABLESPACE, STORAGE} in "x STORAGE y
		// TABLESPACE z" cuts at STORAGE and gives "x ".
		int min = s.length();
		for (String w : words) {
			int i = indexOfToken(s, w);
			if (i >= 0 && i < min) {
				min = i;
			}
		}
		return s.substring(0, min);
	}

	/** Text inside the first pair of round brackets (nesting respected); the text itself when there is none. */
	public static String getValBetweenBrackets(String s) {
		int i = s.indexOf('(');
		// Scanning starts just after the first opening bracket: f(a,(b))c gives a,(b).
		return i < 0 ? s : getValBetweenBrackets(s, i + 1);
	}

	/**
	 * Text from the index (just after an opening bracket) to the matching closing bracket; to the
	 * end when it is not closed.
	 */
	public static String getValBetweenBrackets(String s, int from) {
		// Depth starts at 1 because the caller has already passed the opening bracket. Each (
		// deepens it and each ) lowers it, so inner pairs are kept.
		int depth = 1;
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return s.substring(from, i);
			}
		}
		return s.substring(from);
	}

	/**
	 * First name of the text: the text inside the quote characters when it starts with one, else
	 * the text up to a space, bracket, comma or semicolon.
	 */
	public static String getFirstName(String s, char open, char close) {
		String t = trimLeft(s);
		if (!t.isEmpty() && t.charAt(0) == open) {
			// The search for close starts after the opening character, so open and close can be
			// the same quote. "My Tab" x gives My Tab, and a quote that is never closed gives the
			// rest of the text.
			int end = t.indexOf(close, 1);
			return end < 0 ? t.substring(1) : t.substring(1, end);
		}
		int i = 0;
		// Only the space character ends a name here, not tabs or newlines: emp(id) gives emp.
		while (i < t.length() && " (),;".indexOf(t.charAt(i)) < 0) {
			i++;
		}
		return t.substring(0, i);
	}
}
