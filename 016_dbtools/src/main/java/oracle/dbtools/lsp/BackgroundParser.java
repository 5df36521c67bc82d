/*
 * Holds one open document's state for LanguageServer: update() recomputes text, line starts, both
 * token lists, tree and syntax problems in one pass, and the position helpers convert between
 * character offsets, 0- and 1-based lines, protocol positions and token ranges through the
 * lineStarts table. SQL text goes to the shared SqlEarley parser and its syntax checker; Arbori
 * text is cut into rule nodes by ArboriRules and compiled by a separate Program only to catch
 * errors. Problems from commands accumulate apart from syntax ones, and allDiagnostics() merges
 * the two.
 */
package oracle.dbtools.lsp;

import java.util.ArrayList;
import java.util.List;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * One open document and what is known of it: its text, tokens (allSrc with whitespace and comments,
 * src without), parse tree and problems. A SQL document is parsed with the SQL parser; an Arbori
 * document (URI ending in .arbori) is split into its rules and checked by compiling it as a rule
 * program, which it is run as through its code lenses against the SQL document it is connected to.
 */
public class BackgroundParser {
	public final LanguageServer languageServer;
	/** Document URI as a JSON string (with quotes). */
	public final String docUrl;
	public String text;
	public List<LexerToken> allSrc;
	public List<LexerToken> src;
	public Parser earley;
	public ParseNode root;
	/** The rule program of an Arbori document (and the script engine and globals its runs share). */
	public Program program;
	/** Problems reported by commands run from this document (kept until resetDiagnostics). */
	public final List<Diagnostics> diagnostics = new ArrayList<Diagnostics>();
	/** Problems found in the text itself (redone on each change). */
	List<Diagnostics> syntaxDiagnostics = new ArrayList<Diagnostics>();
	/** Code lenses last offered for this document. */
	List<oracle.dbtools.lsp.commands.CodeLens> lenses = new ArrayList<oracle.dbtools.lsp.commands.CodeLens>();
	/**
	 * Offset of the first character of each line, ascending and starting at 0; "ab\ncd" gives [0,
	 * 3].
	 */
	private int[] lineStarts;
	private final Registry registry = new Registry();

	BackgroundParser(LanguageServer languageServer, String docUrl, String text) {
		this.languageServer = languageServer;
		this.docUrl = docUrl;
		// Only Arbori documents get the script engine; this Program and its GlobalMap are made
		// once and kept across update() calls, unlike the tokens and tree.
		program = new Program(SqlEarley.getInstance(), null, isArbori() ? languageServer.scriptEngine() : null,
				new GlobalMap(), true);
		update(text);
	}

	boolean isArbori() {
		// docUrl keeps its JSON quotes, so the closing quote is part of the suffix tested.
		return docUrl.toLowerCase().endsWith(".arbori\"");
	}

	/** Takes the new text: tokens, tree, line starts and syntax problems. */
	void update(String text) {
		this.text = text;
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				starts.add(i + 1);
			}
		}
		lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
		allSrc = LexerToken.parse(text, true, 0);
		src = LexerToken.parse(text);
		// Replaced before reparsing; command problems in the other list are kept.
		syntaxDiagnostics = new ArrayList<Diagnostics>();
		if (isArbori()) {
			earley = new ArboriRules();
			root = earley.parse(src);
			try {
				// A fresh Program without an engine is compiled only to surface errors; the stored
				// program is left untouched.
				new Program(SqlEarley.getInstance(), null).compile(text, null);
			} catch (javax.script.ScriptException e) {
				int at = e.getMessage().lastIndexOf(" at ");
				int pos = text.length();
				try {
					// Reads the digits after the last " at " in the message: "... at 42: x" gives
					// 42, capped at the text length; when no number parses there, pos stays at the
					// end.
					pos = Math.min(Integer.parseInt(e.getMessage().substring(at + 4).replaceAll("\\D.*", "")), pos);
				} catch (RuntimeException nf) {
					// no offset in the message: mark the end
				}
				// The problem spans one character, or is empty when pos is at the end of the text.
				syntaxDiagnostics.add(new Diagnostics(new Range(position(pos), position(Math.min(pos + 1, text.length()))), e.getMessage()));
			}
		} else {
			SqlEarley sql = SqlEarley.getInstance();
			earley = sql;
			Matrix matrix = new Matrix(sql);
			SyntaxError err = SyntaxError.checkSyntax(text, new String[] { "sql_statements" }, src, sql, matrix, "^",
					"SyntaxError_DetailedMessage");
			root = sql.forest(src, matrix);
			if (err != null) {
				// err.end is taken as a character offset; the mark is one character wide, clamped
				// to the text end.
				syntaxDiagnostics.add(new Diagnostics(new Range(position(err.end), position(Math.min(err.end + 1, text.length()))),
						err.getMessage()));
			}
		}
	}

	/** All problems of the document: the text's own, then those of commands run. */
	List<Diagnostics> allDiagnostics() {
		List<Diagnostics> ret = new ArrayList<Diagnostics>(syntaxDiagnostics);
		ret.addAll(diagnostics);
		return ret;
	}

	public String escapedUrl() {
		return docUrl;
	}

	public LanguageServer getLanguageServer() {
		return languageServer;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void resetDiagnostics() {
		diagnostics.clear();
	}

	/** Reports a command that failed over node as a problem of its span. */
	public void failedCommand(ParseNode node, Throwable e) {
		// A message-less exception falls back to toString(), so the problem always has text.
		String msg = e.getMessage() == null ? e.toString() : e.getMessage();
		// node.from and node.to are token indexes into src, which range() turns into a character
		// range.
		diagnostics.add(new Diagnostics(range(node.from, node.to), msg));
	}

	/** Has the client touch the document, so it asks again for what depends on it (lenses, problems). */
	public void documentBump() {
		languageServer.getLSP().documentBump(this);
	}

	/** 0-based line of a character position. */
	public int charPos2LineNo0(int pos) {
		int lo = 0, hi = lineStarts.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (lineStarts[mid] <= pos) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	/** 1-based line of a character position. */
	public int charPos2LineNo1(int pos) {
		return charPos2LineNo0(pos) + 1;
	}

	/** Character position where a 0-based line starts (the text length past the last line). */
	public int lineNo2CharPos0(int line) {
		if (line < 0) {
			return 0;
		}
		// Lines past the last one map to the text length, so line n+1 can serve as the end of line
		// n.
		return line < lineStarts.length ? lineStarts[line] : text.length();
	}

	/** Character position where a 1-based line starts. */
	public int lineNo2CharPos1(int line) {
		return lineNo2CharPos0(line - 1);
	}

	/** Protocol position of a character position. */
	public Position position(int pos) {
		int line = charPos2LineNo0(pos);
		return new Position(line, pos - lineNo2CharPos0(line));
	}

	/** Character position of a protocol position (within the text). */
	public int offset(int line, int character) {
		int lineEnd = line + 1 < lineStarts.length ? lineStarts[line + 1] - 1 : text.length();
		return Math.min(lineNo2CharPos0(line) + character, lineEnd);
	}

	/** Range of the tokens [from,to) of src (empty at the next token when from == to). */
	public Range range(int from, int to) {
		// A from past the last token points at the text end, giving an empty range there.
		int begin = from < src.size() ? src.get(from).begin : text.length();
		// to is capped at src.size(); the end is that of the last token in the span.
		int end = to <= from ? begin : src.get(Math.min(to, src.size()) - 1).end;
		return new Range(position(begin), position(end));
	}

	/**
	 * The SQL document an Arbori document runs against: the one last opened or changed.
	 */
	public class Registry {
		/** The connected SQL document, or null. */
		public Object getConnection() {
			// Reads the server's last SQL document, so every document's registry gives the same
			// answer.
			return languageServer.lastSqlDocument();
		}

		/** URI of the connected SQL document as a JSON string, or null. */
		public String fullConnString() {
			BackgroundParser sql = languageServer.lastSqlDocument();
			return sql == null ? null : sql.docUrl;
		}
	}

	/** An Arbori program split into its rules: each runs from its name to its ';'. */
	static class ArboriRules extends Parser {
		@Override
		public ParseNode parse(List<LexerToken> src) {
			ParseNode root = new ParseNode(0, src.size(), getSymbol("program"), this);
			int start = 0;
			for (int i = 0; i < src.size(); i++) {
				// A node ends at each ';' token and at the last token, so trailing text without
				// ';' still forms one; empty src gives a root with no children.
				if (";".equals(src.get(i).content) || i == src.size() - 1) {
					// A node is a rule when its second token is ':': tokens r : x ; give one rule
					// node over [0, 4); anything else is a statement.
					boolean rule = start + 1 < src.size() && ":".equals(src.get(start + 1).content);
					root.addTopLevel(new ParseNode(start, i + 1, getSymbol(rule ? "rule" : "statement"), this));
					start = i + 1;
				}
			}
			return root;
		}
	}
}
