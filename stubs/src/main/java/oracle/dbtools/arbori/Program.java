// Stand-in for the Arbori query engine (oracle.dbtools.arbori.Program). It reads a small subset of
// the Arbori language and evaluates it over a parse tree:
//
//   program := rule*
//   rule    := name ':' conj ('|' conj)* ['->'] ';'     name: identifier or "quoted text"
//   conj    := term ('&' term)*
//   term    := '[' var ')' symbol      node var carries the grammar symbol (e.g. select_term, 'FROM')
//            | '[' var '^' ')' symbol  the parent of node var (the variable "var^") carries it
//            | '!' '[' var ')' symbol  node var (bound by another term) does not carry it
//            | var '<' var             the left node is a proper ancestor of the right one
//            | name                    join with the tuples of a rule defined before
//   -- and /* */ comments are skipped.
//
// A rule yields the tuples of nodes (one per variable) that satisfy all of its terms. A rule
// ending in "->" calls the callback object's (struct's) public method of the rule's name with the parse result and
// each tuple (a map from variable name to node).
package oracle.dbtools.arbori;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

public class Program {
	public static boolean debug = false;
	public static boolean timing = false;

	protected final Earley earley;
	protected Object struct;
	private final List<Rule> rules = new ArrayList<Rule>();
	private GlobalMap globals = new GlobalMap();

	public Program(Earley earley, Object callback) {
		this.earley = earley;
		this.struct = callback;
	}

	/** Values the program's callers share with it (e.g. the editor offset). */
	public GlobalMap getGlobals() {
		return globals;
	}

	/**
	 * The text of a rule file: a file path, else a classpath resource (a relative name is taken
	 * relative to this package, e.g. "../app/x.arbori" is oracle/dbtools/app/x.arbori).
	 */
	public static String getContent(String file) throws IOException {
		if (Files.isRegularFile(Paths.get(file))) {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		}
		String res = file.startsWith("/") ? file.substring(1)
				: URI.create("oracle/dbtools/arbori/").resolve(file).normalize().toString();
		try (InputStream in = Program.class.getClassLoader().getResourceAsStream(res)) {
			if (in == null) {
				throw new IOException("Not found: " + file);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Reads the rules of text (replacing earlier ones); a rule it cannot read is an error. */
	public void compile(String text, Object callback) throws javax.script.ScriptException {
		try {
			compileRules(text, callback);
		} catch (ScriptException e) {
			throw new javax.script.ScriptException(e.getMessage());
		}
	}

	private void compileRules(String text, Object callback) throws ScriptException {
		rules.clear();
		if (callback != null) {
			this.struct = callback;
		}
		List<LexerToken> toks = LexerToken.parse(text);
		int i = 0;
		while (i < toks.size()) {
			Rule r = new Rule();
			r.name = toks.get(i).content;
			if (i + 1 >= toks.size() || !":".equals(toks.get(i + 1).content)) {
				throw new ScriptException("':' expected after " + r.name + " at " + toks.get(i).begin);
			}
			i += 2;
			List<Term> conj = new ArrayList<Term>();
			r.disjuncts.add(conj);
			while (i < toks.size() && !";".equals(toks.get(i).content)) {
				String t = toks.get(i).content;
				if ("&".equals(t)) {
					i++;
				} else if ("|".equals(t)) {
					conj = new ArrayList<Term>();
					r.disjuncts.add(conj);
					i++;
				} else if ("->".equals(t) || "-".equals(t) && i + 1 < toks.size() && ">".equals(toks.get(i + 1).content)) {
					r.callback = true;
					i += "->".equals(t) ? 1 : 2;
				} else if ("[".equals(t) || "!".equals(t) && i + 1 < toks.size() && "[".equals(toks.get(i + 1).content)) {
					boolean neg = "!".equals(t);
					int j = neg ? i + 1 : i;
					int up = j + 2 < toks.size() && "^".equals(toks.get(j + 2).content) ? 1 : 0;
					if (j + 3 + up >= toks.size() || !")".equals(toks.get(j + 2 + up).content)) {
						throw new ScriptException("[var) symbol expected at " + toks.get(i).begin);
					}
					conj.add(new Term(neg ? Kind.NOT_SYMBOL : Kind.SYMBOL, toks.get(j + 1).content + (up == 1 ? "^" : ""),
							toks.get(j + 3 + up).content));
					i = j + 4 + up;
				} else if (i + 2 < toks.size() && "<".equals(toks.get(i + 1).content)) {
					conj.add(new Term(Kind.ANCESTOR, t, toks.get(i + 2).content));
					i += 3;
				} else if (toks.get(i).type == Token.IDENTIFIER || toks.get(i).type == Token.DQUOTED_STRING) {
					if (find(t) == null) {
						throw new ScriptException("Unknown predicate " + t + " at " + toks.get(i).begin);
					}
					conj.add(new Term(Kind.PREDICATE, t, null));
					i++;
				} else {
					throw new ScriptException("Unexpected " + t + " at " + toks.get(i).begin);
				}
			}
			i++;
			rules.add(r);
		}
	}

	private Rule find(String name) {
		for (Rule r : rules) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** Evaluates every rule over the parse result, in program order. */
	public Map<String, MaterializedPredicate> eval(Parsed target, Object callback) {
		if (callback != null) {
			this.struct = callback;
		}
		Map<String, MaterializedPredicate> ret = new LinkedHashMap<String, MaterializedPredicate>();
		List<ParseNode> nodes = target.getRoot() == null ? new ArrayList<ParseNode>() : target.getRoot().descendants();
		for (Rule r : rules) {
			long t0 = System.nanoTime();
			List<String> attrs = new ArrayList<String>();
			List<Map<String, ParseNode>> rows = new ArrayList<Map<String, ParseNode>>();
			for (List<Term> conj : r.disjuncts) {
				rows.addAll(evalConj(conj, nodes, ret, attrs));
			}
			MaterializedPredicate mp = new MaterializedPredicate(attrs);
			for (Map<String, ParseNode> row : rows) {
				ParseNode[] v = new ParseNode[attrs.size()];
				for (int k = 0; k < v.length; k++) {
					v[k] = row.get(attrs.get(k));
				}
				mp.add(v);
			}
			ret.put(r.name, mp);
			if (r.callback) {
				call(r, target, mp);
			}
			if (timing) {
				System.out.println(r.name + ": " + (System.nanoTime() - t0) / 1000000 + " ms");
			}
			if (debug) {
				System.out.println(r.name + " = " + mp);
			}
		}
		return ret;
	}

	private List<Map<String, ParseNode>> evalConj(List<Term> conj, List<ParseNode> nodes,
			Map<String, MaterializedPredicate> done, List<String> attrs) {
		List<Map<String, ParseNode>> rows = new ArrayList<Map<String, ParseNode>>();
		rows.add(new HashMap<String, ParseNode>());
		for (Term t : conj) {
			if (t.kind == Kind.PREDICATE) {
				MaterializedPredicate p = done.get(t.a);
				List<Map<String, ParseNode>> next = new ArrayList<Map<String, ParseNode>>();
				for (Map<String, ParseNode> row : rows) {
					for (Tuple tu : p.getTuples()) {
						Map<String, ParseNode> joined = new HashMap<String, ParseNode>(row);
						boolean ok = true;
						for (int k = 0; k < p.arity() && ok; k++) {
							ParseNode old = joined.put(p.getAttribute(k), tu.values[k]);
							ok = old == null || old == tu.values[k];
						}
						if (ok) {
							next.add(joined);
						}
					}
				}
				rows = next;
				for (String a : p.attributes()) {
					addAttr(attrs, a);
				}
			}
		}
		Set<String> vars = new LinkedHashSet<String>();
		for (Term t : conj) {
			if (t.kind == Kind.SYMBOL && !t.a.endsWith("^")) {
				vars.add(t.a);
			}
		}
		for (Term t : conj) {
			if (t.kind == Kind.SYMBOL) {
				vars.add(t.a); // a parent variable after the variable of its child
			}
		}
		for (String v : vars) {
			addAttr(attrs, v);
			List<Map<String, ParseNode>> next = new ArrayList<Map<String, ParseNode>>();
			for (Map<String, ParseNode> row : rows) {
				if (row.containsKey(v)) {
					next.add(row);
					continue;
				}
				if (v.endsWith("^")) {
					ParseNode child = row.get(v.substring(0, v.length() - 1));
					if (child != null && child.parent != null && symbolsHold(conj, v, child.parent)) {
						Map<String, ParseNode> r = new HashMap<String, ParseNode>(row);
						r.put(v, child.parent);
						next.add(r);
					}
					continue;
				}
				for (ParseNode n : nodes) {
					if (symbolsHold(conj, v, n)) {
						Map<String, ParseNode> r = new HashMap<String, ParseNode>(row);
						r.put(v, n);
						next.add(r);
					}
				}
			}
			rows = next;
		}
		List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
		for (Map<String, ParseNode> row : rows) {
			if (holds(conj, row)) {
				ret.add(row);
			}
		}
		return ret;
	}

	private static void addAttr(List<String> attrs, String a) {
		if (!attrs.contains(a)) {
			attrs.add(a);
		}
	}

	private boolean symbolsHold(List<Term> conj, String v, ParseNode n) {
		for (Term t : conj) {
			if (t.kind == Kind.SYMBOL && t.a.equals(v) && !n.contains(t.b)) {
				return false;
			}
		}
		return true;
	}

	private boolean holds(List<Term> conj, Map<String, ParseNode> row) {
		for (Term t : conj) {
			ParseNode x = row.get(t.a);
			if (t.kind == Kind.SYMBOL && (x == null || !x.contains(t.b))) {
				return false;
			}
			if (t.kind == Kind.NOT_SYMBOL && x != null && x.contains(t.b)) {
				return false;
			}
			if (t.kind == Kind.ANCESTOR) {
				ParseNode y = row.get(t.b);
				if (x == null || y == null) {
					return false;
				}
				ParseNode p = y.parent;
				while (p != null && p != x) {
					p = p.parent;
				}
				if (p == null) {
					return false;
				}
			}
		}
		return true;
	}

	private void call(Rule r, Parsed target, MaterializedPredicate mp) {
		if (struct == null) {
			return;
		}
		String name = r.name.startsWith("\"") ? r.name.substring(1, r.name.length() - 1) : r.name;
		try {
			Method m = struct.getClass().getMethod(name, Parsed.class, Map.class);
			for (Tuple t : mp.getTuples()) {
				Map<String, ParseNode> tuple = new HashMap<String, ParseNode>();
				for (int k = 0; k < mp.arity(); k++) {
					tuple.put(mp.getAttribute(k), t.values[k]);
				}
				m.invoke(struct, target, tuple);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError("Callback " + name + " failed: " + e, e);
		}
	}

	// ---- language-server use: a program with a script engine, run over a target file

	private javax.script.ScriptEngine engine;
	private String targetFileName;

	/** A program with the script engine and globals its JavaScript actions use (useEngine is not used). */
	public Program(Earley earley, Object callback, javax.script.ScriptEngine engine, GlobalMap globals, boolean useEngine) {
		this(earley, callback);
		this.engine = engine;
		if (globals != null) {
			this.globals = globals;
		}
	}

	public javax.script.ScriptEngine getEngine() {
		return engine;
	}

	/** Programs are compiled on each compile call; none is kept, so there is nothing to drop. */
	public static void resetCompiledPrograms() {
	}

	/** As compile(text, callback); the flag (keep the program's own source) is not used. */
	public void compile(String text, Object callback, boolean flag) throws javax.script.ScriptException {
		compile(text, callback);
	}

	/** The object whose methods the "->" rules call. */
	public void setStruct(Object struct) {
		this.struct = struct;
	}

	/** The SQL file (path or file: URI) eval() parses. */
	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	/** Value of a boolean bind variable of the rules; this stand-in's rules have none. */
	public Boolean getBoolBindVar(String name) {
		return null;
	}

	/** Evaluates the rules over the target file parsed as SQL (over no input when none is set). */
	public Map<String, MaterializedPredicate> eval() throws IOException {
		String input = "";
		if (targetFileName != null) {
			java.nio.file.Path p = targetFileName.startsWith("file:") ? Paths.get(URI.create(targetFileName)) : Paths.get(targetFileName);
			input = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		}
		return eval(new Parsed(input, earley, "sql_statements"), struct);
	}

	private enum Kind {
		SYMBOL, NOT_SYMBOL, ANCESTOR, PREDICATE
	}

	private static final class Term {
		final Kind kind;
		final String a;
		final String b;

		Term(Kind kind, String a, String b) {
			this.kind = kind;
			this.a = a;
			this.b = b;
		}
	}

	private static final class Rule {
		String name;
		boolean callback;
		final List<List<Term>> disjuncts = new ArrayList<List<Term>>();
	}
}
