/*
 * A cursor over the script text in which pos and line mark the next unread line. Each next() call
 * skips blank and comment lines, reads one command chosen by its first word, and returns it with
 * its kind and 0-based start line. A line starting with @ becomes an AT command. PL/SQL headers
 * are read by readUntilSlash without the ';' ending and SQL verbs with it. Anything else is a
 * line-based SQL*Plus command, classified afterwards as CONNECT, START, SET PARAMETERPOLICY or
 * other.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Splits a script into commands as SQL*Plus does: a SQL statement ends with ';' at the end of a
 * line or with '/' on a line of its own; a PL/SQL block (DECLARE, BEGIN, CREATE PROCEDURE ...)
 * only with '/' (or the end of the script); any other command is one line, continued by a
 * trailing '-'. Blank lines and comment lines between commands are skipped.
 */
public class ScriptParser {
	/**
	 * Leading words that make a command a SQL statement, ended by ';' or '/'.
	 */
	private static final Set<String> SQL = new HashSet<String>(Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE",
			"MERGE", "WITH", "CREATE", "ALTER", "DROP", "GRANT", "REVOKE", "TRUNCATE", "COMMENT", "CALL", "COMMIT",
			"ROLLBACK", "SAVEPOINT", "LOCK", "EXPLAIN", "ANALYZE", "AUDIT", "NOAUDIT", "PURGE", "FLASHBACK", "RENAME",
			"VALUES", "TABLE"));
	/**
	 * The SQL verbs counted as DDL; all others except SELECT and WITH count as DML.
	 */
	private static final Set<String> DDL = new HashSet<String>(Arrays.asList("CREATE", "ALTER", "DROP", "GRANT",
			"REVOKE", "TRUNCATE", "COMMENT", "RENAME", "AUDIT", "NOAUDIT", "PURGE", "FLASHBACK", "ANALYZE"));

	private final String script;
	/**
	 * Offset of the next unread character, always at a line start or at the end of the text.
	 */
	private int pos;
	/**
	 * Lines consumed so far, which becomes the 0-based start line of the next command.
	 */
	private int line;
	private ScriptRunnerContext ctx;

	public ScriptParser(String script) {
		// CRLF is normalised to LF, so line scanning only has to split on LF.
		this.script = script.replace("\r\n", "\n");
	}

	public void setScriptRunnerContext(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	/** The closing character of a q'x...x' quote opened with x. */
	public static String getEndQuoteString(String open) {
		// Bracket openers map to their matching closer; any other character closes itself.
		switch (open) {
		case "[": return "]";
		case "(": return ")";
		case "{": return "}";
		case "<": return ">";
		default: return open;
		}
	}

	/** The next command, or null at the end of the script. */
	public ISQLCommand next() throws IOException {
		while (pos < script.length()) {
			String l = currentLine();
			String t = l.trim();
			// REM and REMARK only count as a whole first word: "REMOVE x" is not skipped, while
			// "REM note" is.
			if (t.isEmpty() || t.startsWith("--") || t.toUpperCase(Locale.ROOT).matches("REM(ARK)?(\\s.*)?")) {
				advanceLine();
				continue;
			}
			break;
		}
		if (pos >= script.length()) {
			return null;
		}
		int startLine = line;
		String first = currentLine().trim();
		// The first word stops at whitespace, ';' or '(', so "commit;" and "select(1)" still give
		// COMMIT and SELECT.
		String word = first.split("[\\s;(]", 2)[0].toUpperCase(Locale.ROOT);
		// The whole line is the command; a leading "@@" marks a path relative to the running
		// script.
		if (word.startsWith("@")) {
			advanceLine();
			return new SQLCommand(first, first.startsWith("@@") ? SQLCommand.StmtSubType.G_S_ATNESTED
					: SQLCommand.StmtSubType.G_S_AT, startLine);
		}
		// Checked before the SQL verbs, so CREATE PROCEDURE is read as a block in which a ';' does
		// not end it.
		if (isPlsql(first)) {
			return new SQLCommand(readUntilSlash(false), SQLCommand.StmtSubType.G_S_PLSQL, startLine);
		}
		if (SQL.contains(word)) {
			SQLCommand.StmtSubType sub = DDL.contains(word) ? SQLCommand.StmtSubType.G_S_DDL
					: "SELECT".equals(word) || "WITH".equals(word) ? SQLCommand.StmtSubType.G_S_SELECT
							: SQLCommand.StmtSubType.G_S_DML;
			return new SQLCommand(readUntilSlash(true), sub, startLine);
		}
		StringBuilder sb = new StringBuilder();
		while (pos < script.length()) {
			String l = currentLine();
			advanceLine();
			String r = l.replaceAll("\\s+$", "");
			// A line ending in " -", or one that is only "-", continues; the hyphen is dropped and
			// a newline kept. For example, "SET PAGESIZE -" then "50" gives "SET PAGESIZE ", a
			// newline, then "50".
			if (r.endsWith(" -") || r.equals("-")) {
				sb.append(r, 0, r.length() - 1).append('\n');
				continue;
			}
			sb.append(r);
			break;
		}
		String text = sb.toString().trim();
		String upper = text.toUpperCase(Locale.ROOT);
		// CONN or CONNECT may stand alone or be followed by whitespace; STA, STAR or START need an
		// argument after whitespace; SET PARAMETERPOLICY matches with any spacing between the two
		// words.
		SQLCommand.StmtSubType sub = upper.matches("CONN(ECT)?(\\s.*)?") ? SQLCommand.StmtSubType.G_S_CONNECT
				: upper.matches("STA(RT?)?\\s.*") ? SQLCommand.StmtSubType.G_S_START
						: upper.replaceAll("\\s+", " ").startsWith("SET PARAMETERPOLICY")
								? SQLCommand.StmtSubType.G_S_SET_PARAMETERPOLICY : SQLCommand.StmtSubType.G_S_SQLPLUS;
		return new SQLCommand(text, sub, startLine);
	}

	private static boolean isPlsql(String first) {
		// Runs of whitespace collapse to one space so multi-word headers match, and the word
		// boundary keeps e.g. BEGINX from counting as BEGIN.
		String u = first.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		return u.matches("(DECLARE|BEGIN)\\b.*")
				|| u.matches("CREATE (OR REPLACE )?((NON)?EDITIONABLE )?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE BODY)\\b.*");
	}

	/**
	 * Reads to a '/' line (or, with semicolon, a line ending in ';' outside quotes and comments);
	 * the terminator is not part of the command.
	 */
	private String readUntilSlash(boolean semicolon) {
		StringBuilder sb = new StringBuilder();
		// Quote and block-comment state carries across lines, so a '/' line or ';' inside a
		// multi-line string or comment does not end the command.
		boolean inQuote = false;
		boolean inComment = false;
		while (pos < script.length()) {
			String l = currentLine();
			advanceLine();
			// A '/' alone on a line ends the command only outside quotes and comments; the slash
			// line itself is consumed and not kept.
			if (!inQuote && !inComment && l.trim().equals("/")) {
				break;
			}
			int end = -1;
			for (int i = 0; i < l.length(); i++) {
				char c = l.charAt(i);
				if (inComment) {
					if (c == '*' && i + 1 < l.length() && l.charAt(i + 1) == '/') {
						inComment = false;
						i++;
					}
				} else if (inQuote) {
					if (c == '\'') {
						inQuote = false;
					}
				} else if (c == '\'') {
					inQuote = true;
				} else if (c == '-' && i + 1 < l.length() && l.charAt(i + 1) == '-') {
					break;
				} else if (c == '/' && i + 1 < l.length() && l.charAt(i + 1) == '*') {
					inComment = true;
					i++;
				} else if (c == ';' && semicolon && l.substring(i + 1).trim().isEmpty()) {
					end = i;
				}
			}
			if (end >= 0) {
				sb.append(l, 0, end);
				break;
			}
			sb.append(l).append('\n');
		}
		// Trimmed, so leading blank lines and the trailing newline disappear.
		return sb.toString().trim();
	}

	private String currentLine() {
		int nl = script.indexOf('\n', pos);
		// The last line may lack a newline, in which case it runs to the end of the text.
		return script.substring(pos, nl < 0 ? script.length() : nl);
	}

	private void advanceLine() {
		int nl = script.indexOf('\n', pos);
		pos = nl < 0 ? script.length() : nl + 1;
		line++;
	}
}
