/*
 * Keeps the open documents keyed by their JSON-quoted URI and answers protocol requests from their
 * BackgroundParser state. Sync methods create or update parsers and return the problems to
 * publish; feature methods resolve the document with doc(), turn the protocol position into a
 * character offset and a token index in src, and build JSON by hand or as Jsonable objects. Two
 * fields tie requests together: lastUrl, set on every doc() lookup, and lastSql, the last SQL
 * document opened or changed, which Arbori lenses run against. Name features match tokens by text
 * within one document.
 */
package oracle.dbtools.lsp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.commands.arbori.Query;
import oracle.dbtools.lsp.commands.arbori.RunDisconnected;
import oracle.dbtools.lsp.commands.arbori.RunScript;
import oracle.dbtools.lsp.features.CodeAction;
import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.lsp.features.SemanticTokens;
import oracle.dbtools.lsp.features.WorkspaceEdit;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

/**
 * The language features over the open documents (SQL, and Arbori rule programs run against SQL):
 * problems, completion, hover, symbols, definitions and references, rename, folding, semantic
 * tokens and code lenses. LSP reads the messages and calls one method per protocol method; params
 * are the message's "params" value. Document URIs are kept as JSON strings (with quotes).
 */
public class LanguageServer {
	private final LSP lsp;
	/** URI of the workspace root as a JSON string, or null. */
	public String rootUri;
	/**
	 * Keys keep the JSON quotes, matching the atomic form of "uri" values in params and lens
	 * arguments.
	 */
	private final Map<String, BackgroundParser> documents = new LinkedHashMap<String, BackgroundParser>();
	private String lastUrl;
	/**
	 * Holds only non-Arbori documents; reset to null when that document closes.
	 */
	private BackgroundParser lastSql;
	private NamedValue settings;
	private NamedValue workspaceFolders;
	private ScriptEngine scriptEngine;

	public LanguageServer(LSP lsp) {
		this.lsp = lsp;
	}

	public LSP getLSP() {
		return lsp;
	}

	/** URI (JSON string) of the document the last request was about. */
	public String getLastUrl() {
		return lastUrl;
	}

	BackgroundParser lastSqlDocument() {
		return lastSql;
	}

	/** The JavaScript engine Arbori documents' scripts run in (null when none is installed). */
	synchronized ScriptEngine scriptEngine() {
		// getEngineByName returns null when no engine named "js" is available; a null result is
		// looked up again on the next call.
		if (scriptEngine == null) {
			scriptEngine = new ScriptEngineManager().getEngineByName("js");
		}
		return scriptEngine;
	}

	// ------------------------------------------------------------------ lifecycle and workspace

	public String initialize(NamedValue params) {
		NamedValue root = member(params, "rootUri");
		// A JSON null arrives as the atomic text "null"; a string keeps its quotes.
		rootUri = root == null || "null".equals(root.atomic) ? null : root.atomic;
		workspaceFolders = member(params, "workspaceFolders");
		StringBuilder types = new StringBuilder();
		for (String t : SemanticTokens.semanticTokenTypes) {
			types.append(types.length() == 0 ? "" : ",").append('"').append(t).append('"');
		}
		StringBuilder modifiers = new StringBuilder();
		for (String m : SemanticTokens.semanticTokenModifiers) {
			modifiers.append(modifiers.length() == 0 ? "" : ",").append('"').append(m).append('"');
		}
		// textDocumentSync 1 asks for full sync, so each change carries the whole new text; the
		// client decodes semantic tokens by index into this legend, so the lists follow the order
		// of the SemanticTokens arrays.
		return "{\"capabilities\":{\"textDocumentSync\":1,\"completionProvider\":{\"triggerCharacters\":[\".\"]},"
				+ "\"hoverProvider\":true,\"definitionProvider\":true,\"referencesProvider\":true,"
				+ "\"documentSymbolProvider\":true,\"workspaceSymbolProvider\":true,\"codeActionProvider\":true,"
				+ "\"codeLensProvider\":{\"resolveProvider\":false},\"renameProvider\":{\"prepareProvider\":true},"
				+ "\"foldingRangeProvider\":true,\"executeCommandProvider\":{\"commands\":[\"" + CodeLens.COMMAND + "\"]},"
				+ "\"semanticTokensProvider\":{\"legend\":{\"tokenTypes\":[" + types + "],\"tokenModifiers\":[" + modifiers
				+ "]},\"full\":true}},\"serverInfo\":{\"name\":\"SQL/Arbori language server\"}}";
	}

	public void initialized() {
		LSP.Log.info("Client initialized");
	}

	public void didChangeWorkspaceFolders(NamedValue params) {
		workspaceFolders = member(params, "event");
	}

	public void didChangeConfiguration(NamedValue params) {
		settings = member(params, "settings");
	}

	public void didChangeWatchedFiles(NamedValue params) {
		// Open documents are known from the editor; files changed on disk are read when a script runs.
		LSP.Log.info("Watched files changed: " + (params == null ? "" : params.toJson()));
	}

	// ------------------------------------------------------------------ document sync

	public PublishDiagnosticsParams didOpenTextDocument(NamedValue params) {
		NamedValue td = member(params, "textDocument");
		String uri = member(td, "uri").atomic;
		BackgroundParser p = new BackgroundParser(this, uri, string(member(td, "text")));
		documents.put(uri, p);
		lastUrl = uri;
		// Opening an Arbori document leaves lastSql on the previous SQL document.
		if (!p.isArbori()) {
			lastSql = p;
		}
		return new PublishDiagnosticsParams(uri, p.allDiagnostics());
	}

	public PublishDiagnosticsParams didChangeTextDocument(NamedValue params) {
		BackgroundParser p = doc(params);
		// Under full sync each change holds the whole text, so the last change wins.
		for (NamedValue change : member(params, "contentChanges").composite) {
			p.update(string(member(change, "text")));
		}
		if (!p.isArbori()) {
			lastSql = p;
		}
		return new PublishDiagnosticsParams(p.docUrl, p.allDiagnostics());
	}

	public void willSaveTextDocument(NamedValue params) {
		doc(params);
	}

	/** No edits are made before saving. */
	public String willSaveWaitUntilTextDocument(NamedValue params) {
		return "[]";
	}

	public void didSaveTextDocument(NamedValue params) {
		BackgroundParser p = doc(params);
		NamedValue text = member(params, "text");
		// Text is present only when the client chose to include it; otherwise the parser keeps its
		// state.
		if (text != null) {
			p.update(string(text));
		}
	}

	public void didCloseTextDocument(NamedValue params) {
		BackgroundParser p = documents.remove(member(member(params, "textDocument"), "uri").atomic);
		// lastUrl is left as is even when it named the closed document.
		if (p == lastSql) {
			lastSql = null;
		}
	}

	// ------------------------------------------------------------------ language features

	/** SQL: what the SQL completer finds at the cursor; Arbori: rule names and grammar symbols. */
	public CompletionList completion(NamedValue params) {
		BackgroundParser p = doc(params);
		int pos = offset(p, params);
		if (!p.isArbori()) {
			return new SqlCompleter(null).complete(p.text, pos);
		}
		CompletionList ret = new CompletionList();
		int i = tokenAt(p, pos);
		// The prefix is the part of an identifier before the cursor: token "foo" starting at 10
		// with the cursor at 12 gives "fo"; any other token type gives an empty prefix.
		String prefix = i < 0 || p.src.get(i).type != Token.IDENTIFIER ? "" : p.src.get(i).content.substring(0, pos - p.src.get(i).begin);
		for (ParseNode rule : p.root.children()) {
			String name = p.src.get(rule.from).content;
			// Skips the rule whose name token is under the cursor, so a name being typed is not
			// offered to itself; an empty prefix offers every other rule name.
			if (rule.contains("rule") && name.startsWith(prefix) && rule.from != i) {
				ret.add(new CompletionItem(name, CompletionItem.Type.OTHER_DB_OBJECT));
			}
		}
		// Symbols come from the SQL grammar and are offered only once something is typed, never
		// the exact word already written.
		for (String s : oracle.dbtools.parser.plsql.SqlEarley.getInstance().allSymbols) {
			if (!prefix.isEmpty() && s.startsWith(prefix) && !s.equals(prefix)) {
				ret.add(new CompletionItem(s, CompletionItem.Type.KEYWORD));
			}
		}
		return ret;
	}

	/** Completion items come complete: resolving gives the item back. */
	public String resolveCompletionItem(NamedValue params) {
		return params.toJson();
	}

	/** The token under the cursor and the grammar symbols of the nodes it lies in, innermost first. */
	public String hover(int id, NamedValue params) {
		BackgroundParser p = doc(params);
		int i = tokenAt(p, offset(p, params));
		if (i < 0) {
			return "null";
		}
		List<ParseNode> chain = new ArrayList<ParseNode>();
		if (p.root != null) {
			for (ParseNode n : p.root.descendants()) {
				if (n.from <= i && i < n.to) {
					// Each covering node goes to the front, so the list ends in the reverse of the
					// order descendants() yields.
					chain.add(0, n);
				}
			}
		}
		StringBuilder sb = new StringBuilder("`").append(p.src.get(i).content).append("` (").append(p.src.get(i).type.toString().toLowerCase())
				.append(")");
		String sep = ": ";
		for (ParseNode n : chain) {
			for (int s = 0; s < p.earley.allSymbols.length; s++) {
				// Symbols beginning with a quote are left out; the first one listed follows ": ",
				// later ones " < ".
				if (n.contains(s) && !p.earley.allSymbols[s].startsWith("'")) {
					sb.append(sep).append(p.earley.allSymbols[s]);
					sep = " < ";
				}
			}
		}
		return "{\"contents\":{\"kind\":\"markdown\",\"value\":\"" + Util.sugarcoatText(sb.toString()) + "\"},\"range\":"
				+ p.range(i, i + 1).toJson() + "}";
	}

	/** No signature information is known. */
	public String signatureHelp(NamedValue params) {
		return "null";
	}

	/** Documents hold no links. */
	public String documentLink(NamedValue params) {
		return "[]";
	}

	/** Where the name under the cursor is declared (an alias, variable, cursor, subprogram or rule). */
	public Object gotoDefinition(NamedValue params) {
		BackgroundParser p = doc(params);
		int i = nameAt(p, offset(p, params));
		if (i < 0) {
			// -32602 is the JSON-RPC code for invalid params.
			return new ResponseError(-32602, "No name at the cursor", null);
		}
		// Indexes come in text order, so the first declaring occurrence wins, wherever the cursor
		// is.
		for (int j : references(p, i)) {
			if (isDeclaration(p, j)) {
				return location(p, j);
			}
		}
		return new ResponseError(-32602, "No declaration of " + p.src.get(i).content + " found", null);
	}

	/** Every use of the name under the cursor in the document. */
	public String findReferences(NamedValue params) {
		BackgroundParser p = doc(params);
		int i = nameAt(p, offset(p, params));
		List<String> ret = new ArrayList<String>();
		if (0 <= i) {
			for (int j : references(p, i)) {
				ret.add(location(p, j));
			}
		}
		return Util.toJson(ret);
	}

	/** The statements of a SQL document, the rules of an Arbori document. */
	public Object documentSymbol(NamedValue params) {
		BackgroundParser p = doc(params);
		List<Jsonable> ret = new ArrayList<Jsonable>();
		for (ParseNode n : units(p)) {
			// In LSP symbol kinds 12 is Function, used for Arbori rules, and 13 is Variable, used
			// for SQL statements; the selection range is the unit's first token.
			String json = "{\"name\":\"" + Util.sugarcoatText(unitName(p, n)) + "\",\"kind\":" + (p.isArbori() ? 12 : 13)
					+ ",\"range\":" + p.range(n.from, n.to).toJson() + ",\"selectionRange\":" + p.range(n.from, n.from + 1).toJson() + "}";
			ret.add(() -> json);
		}
		return ret;
	}

	/** Statements and rules of all open documents whose name contains the query (ignoring case). */
	public Object workspaceSymbols(NamedValue params) {
		// Without a query every unit matches, since any name contains the empty string.
		String query = member(params, "query") == null ? "" : string(member(params, "query")).toLowerCase();
		List<Jsonable> ret = new ArrayList<Jsonable>();
		for (BackgroundParser p : documents.values()) {
			for (ParseNode n : units(p)) {
				String name = unitName(p, n);
				if (name.toLowerCase().contains(query)) {
					String json = "{\"name\":\"" + Util.sugarcoatText(name) + "\",\"kind\":" + (p.isArbori() ? 12 : 13)
							+ ",\"location\":{\"uri\":" + p.docUrl + ",\"range\":" + p.range(n.from, n.to).toJson() + "}}";
					ret.add(() -> json);
				}
			}
		}
		return ret;
	}

	/** For a missing ')' in a SQL document: append it at the end. */
	public CodeAction[] codeAction(NamedValue params) {
		BackgroundParser p = doc(params);
		List<CodeAction> ret = new ArrayList<CodeAction>();
		for (Diagnostics d : p.syntaxDiagnostics) {
			// Matched on the diagnostic's JSON text; one action per matching problem, each
			// inserting ')' at the very end of the document rather than where the problem was
			// reported.
			if (d.toJson().contains("Missing ')'")) {
				WorkspaceEdit edit = new WorkspaceEdit(p.docUrl);
				edit.add(new Range(p.position(p.text.length()), p.position(p.text.length())), ")");
				ret.add(new CodeAction("Insert ')'", edit));
			}
		}
		return ret.toArray(new CodeAction[0]);
	}

	/**
	 * Arbori documents: "Run Script" over the connected SQL document (or on its own when there is
	 * none) and "Query:" on each rule. Answered here, as the lenses are ready at once.
	 */
	public void codeLens(NamedValue params, int id) {
		BackgroundParser p = doc(params);
		List<CodeLens> lenses = new ArrayList<CodeLens>();
		if (p.isArbori()) {
			// RunDisconnected is chosen when no SQL document is known at request time; SQL
			// documents get no lenses.
			lenses.add(lastSql == null ? new RunDisconnected(p) : new RunScript(p));
			for (ParseNode n : p.root.children()) {
				if (n.contains("rule")) {
					lenses.add(new Query(n, p));
				}
			}
		}
		for (int i = 0; i < lenses.size(); i++) {
			// Each lens's index is its place in this list, which executeCommand looks up; p.lenses
			// is replaced on every request, so an index refers to the lenses last sent.
			lenses.get(i).index = i;
		}
		p.lenses = lenses;
		// Answered through lsp.respond with the request id instead of a return value.
		lsp.respond(id, lenses);
	}

	/** Lenses are sent complete: resolving gives the lens back. */
	public Jsonable resolveCodeLens(NamedValue params) {
		return params;
	}

	/** The range of the name under the cursor, or null when there is none. */
	public String prepareRename(NamedValue params) {
		BackgroundParser p = doc(params);
		int i = nameAt(p, offset(p, params));
		return i < 0 ? "null" : p.range(i, i + 1).toJson();
	}

	/** Replaces every use of the name under the cursor with the new name. */
	public WorkspaceEdit rename(NamedValue params) {
		BackgroundParser p = doc(params);
		int i = nameAt(p, offset(p, params));
		WorkspaceEdit ret = new WorkspaceEdit(p.docUrl);
		if (0 <= i) {
			String newName = string(member(params, "newName"));
			for (int j : references(p, i)) {
				// Every matching token is replaced by the new name exactly as given, quoted names
				// included.
				ret.add(p.range(j, j + 1), newName);
			}
		}
		return ret;
	}

	/** The server has no formatter: no edits. */
	public String formatting(NamedValue params) {
		return "[]";
	}

	/** Statements and rules that span more than one line fold. */
	public Jsonable[] foldingRange(NamedValue params) {
		BackgroundParser p = doc(params);
		List<Jsonable> ret = new ArrayList<Jsonable>();
		for (ParseNode n : units(p)) {
			Range r = p.range(n.from, n.to);
			// Lines are 0-based; a unit on a single line gives no fold.
			if (r.start.line < r.end.line) {
				ret.add(() -> "{\"startLine\":" + r.start.line + ",\"endLine\":" + r.end.line + "}");
			}
		}
		return ret.toArray(new Jsonable[0]);
	}

	/** Documents hold no colors. */
	public Jsonable[] colorPresentation(NamedValue params) {
		return new Jsonable[0];
	}

	/** Documents hold no colors. */
	public void documentColor(NamedValue params, int id) {
		lsp.respond(id, "[]");
	}

	public Jsonable semanticTokensFull(NamedValue params) {
		return new SemanticTokens(doc(params));
	}

	/** Runs a code lens: arguments are the document URI and the lens index. */
	public Object executeCommand(NamedValue params) {
		String command = string(member(params, "command"));
		NamedValue args = member(params, "arguments");
		// Only the code lens command is known, and it needs at least the URI and index arguments.
		if (!CodeLens.COMMAND.equals(command) || args == null || args.composite == null || args.composite.size() < 2) {
			return new ResponseError(-32602, "Unknown command " + command, null);
		}
		// The URI keeps its JSON quotes, as the map keys do; a non-numeric index makes parseInt
		// throw NumberFormatException.
		String uri = args.composite.get(0).atomic;
		BackgroundParser p = documents.get(uri);
		int index = Integer.parseInt(args.composite.get(1).atomic);
		if (p == null || index < 0 || p.lenses.size() <= index) {
			return new ResponseError(-32602, "No code lens " + index + " in " + uri, null);
		}
		// Makes the running lens's document the last one used.
		lastUrl = uri;
		return p.lenses.get(index).executeCommand();
	}

	// ------------------------------------------------------------------ helpers

	/** The member of a JSON object, or null. */
	static NamedValue member(NamedValue object, String name) {
		if (object == null || object.composite == null) {
			return null;
		}
		for (NamedValue v : object.composite) {
			// NamedValue names hold the quoted JSON form, so the name is quoted before comparing;
			// the first match is returned.
			if (("\"" + name + "\"").equals(v.name)) {
				return v;
			}
		}
		return null;
	}

	/** The text of a JSON string value. */
	static String string(NamedValue v) {
		String s = v.atomic;
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			// Reads the four hex digits after 'u' and steps past them.
			case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The open document params.textDocument.uri names. */
	private BackgroundParser doc(NamedValue params) {
		String uri = member(member(params, "textDocument"), "uri").atomic;
		BackgroundParser p = documents.get(uri);
		if (p == null) {
			// Every feature on a document not open fails here; on success the lookup also sets
			// lastUrl.
			throw new IllegalArgumentException("Document not open: " + uri);
		}
		lastUrl = uri;
		return p;
	}

	/** Character position of params.position. */
	private static int offset(BackgroundParser p, NamedValue params) {
		NamedValue pos = member(params, "position");
		// line and character are read as plain integers; BackgroundParser.offset clamps a column
		// past the line to its end.
		return p.offset(Integer.parseInt(member(pos, "line").atomic), Integer.parseInt(member(pos, "character").atomic));
	}

	/** Index in src of the token holding pos, or ending at it; -1 when none. */
	private static int tokenAt(BackgroundParser p, int pos) {
		int ret = -1;
		for (int i = 0; i < p.src.size(); i++) {
			LexerToken t = p.src.get(i);
			// A token containing pos wins at once; otherwise the last token ending exactly at pos
			// is kept, so a cursor right after a word finds it. In "ab  cd" offset 2 gives "ab"
			// and offset 3 gives -1.
			if (t.begin <= pos && pos < t.end) {
				return i;
			}
			if (t.end == pos) {
				ret = i;
			}
		}
		return ret;
	}

	/** As tokenAt, when the token is a name. */
	private static int nameAt(BackgroundParser p, int pos) {
		int i = tokenAt(p, pos);
		// Only identifiers and double-quoted names count as names.
		return 0 <= i && (p.src.get(i).type == Token.IDENTIFIER || p.src.get(i).type == Token.DQUOTED_STRING) ? i : -1;
	}

	/** Indexes of the tokens with the same name as token i (quoted names exactly, others ignoring case). */
	private static List<Integer> references(BackgroundParser p, int i) {
		LexerToken t = p.src.get(i);
		List<Integer> ret = new ArrayList<Integer>();
		for (int j = 0; j < p.src.size(); j++) {
			LexerToken u = p.src.get(j);
			// Matching is by token type and text only, with no scopes: identifiers Emp and EMP
			// match, while a quoted name matches only the identical quoted text.
			if (u.type == t.type && (t.type == Token.DQUOTED_STRING ? u.content.equals(t.content) : u.content.equalsIgnoreCase(t.content))) {
				ret.add(j);
			}
		}
		return ret;
	}

	/** True when token j is the name a declaration introduces. */
	private static boolean isDeclaration(BackgroundParser p, int j) {
		if (p.root == null) {
			return false;
		}
		for (ParseNode n : p.root.descendants()) {
			if (n.from > j || j >= n.to) {
				continue;
			}
			// Which token of the node is the name depends on its kind: the first for rule,
			// variable_declaration and subprogram_name nodes, the second for cursor and type
			// declarations, the last for table and as aliases.
			if (n.contains("rule") && n.from == j || n.contains("variable_declaration") && n.from == j
					|| (n.contains("cursor_declaration") || n.contains("type_declaration")) && n.from + 1 == j
					|| (n.contains("table_alias") || n.contains("as_alias")) && n.to - 1 == j
					|| n.contains("subprogram_name") && n.from == j) {
				return true;
			}
		}
		return false;
	}

	private static String location(BackgroundParser p, int j) {
		// docUrl is already a JSON string, so it goes in without added quotes.
		return "{\"uri\":" + p.docUrl + ",\"range\":" + p.range(j, j + 1).toJson() + "}";
	}

	/** The statements (SQL) or rules (Arbori) of a document. */
	private static List<ParseNode> units(BackgroundParser p) {
		List<ParseNode> ret = new ArrayList<ParseNode>();
		if (p.root != null) {
			for (ParseNode n : p.root.children()) {
				if (n.contains("sql_statement") || n.contains("rule")) {
					ret.add(n);
				}
			}
		}
		return ret;
	}

	/** A rule's name, or a statement's first words. */
	private static String unitName(BackgroundParser p, ParseNode n) {
		if (n.contains("rule")) {
			return p.src.get(n.from).content;
		}
		StringBuilder sb = new StringBuilder();
		// At most four tokens: "SELECT a FROM t WHERE x" gives "SELECT a FROM t ...", while a
		// four-token statement gets no ellipsis.
		for (int i = n.from; i < n.to && i < n.from + 4; i++) {
			sb.append(i == n.from ? "" : " ").append(p.src.get(i).content);
		}
		return sb.append(n.to - n.from > 4 ? " ..." : "").toString();
	}
}
