// Stand-in for the SQL parser engine's SQL & PL/SQL parser (oracle.dbtools.parser.plsql.SqlEarley).
// A recursive-descent parser that builds a plain tree over the tokens: statements, query blocks
// and their clauses (select_term, table_reference, where conditions, group/order items), PL/SQL
// blocks with declarations and statements, function calls with their arguments, names, literals
// and bind variables, the SQL form of JSON duality views (object_gen_clause, entry, duality_subquery,
// table/column tags). Each token is a leaf; all but names carry their quoted upper-case text (e.g. 'SELECT').
package oracle.dbtools.parser.plsql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.util.Service;

public class SqlEarley extends Earley {
	private static SqlEarley instance;

	/**
	 * The SQL and PL/SQL keywords the parser reads: words that end an expression or start a clause or
	 * statement; never taken as a name or an alias.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
			"HAVING", "ORDER", "BY", "CONNECT", "START", "WITH", "UNION", "INTERSECT", "MINUS", "EXCEPT", "INTO",
			"ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "AND", "OR", "NOT",
			"AS", "IS", "IN", "LIKE", "BETWEEN", "WHEN", "THEN", "ELSE", "END", "CASE", "DISTINCT", "ALL", "UNIQUE",
			"VALUES", "SET", "RETURN", "RETURNING", "FETCH", "OFFSET", "FOR", "LOOP", "IF", "BEGIN", "DECLARE",
			"EXCEPTION", "NULL", "PRIOR", "EXISTS", "ASC", "DESC", "NULLS", "LIMIT", "WINDOW", "PARTITION", "OVER",
			"INSERT", "UPDATE", "DELETE", "MERGE", "CREATE", "ALTER", "DROP", "GRANT", "REVOKE", "TRUNCATE", "COMMENT",
			"RENAME", "COMMIT", "ROLLBACK", "SAVEPOINT", "IDENTIFIED", "DEFAULT", "PROCEDURE", "FUNCTION", "PACKAGE",
			"TRIGGER", "CURSOR", "PRAGMA", "CONSTANT", "SUBTYPE", "EXECUTE", "IMMEDIATE", "WHILE", "RAISE", "EXIT",
			"GOTO", "CONTINUE", "OPEN", "CLOSE", "OTHERS"));
	private static final Set<String> JOIN_WORDS = new HashSet<String>(Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT",
			"FULL", "CROSS", "NATURAL"));

	private final Set<String> roots;

	private SqlEarley(String[] roots) {
		this.roots = roots == null ? null : new HashSet<String>(Arrays.asList(roots));
	}

	public static synchronized SqlEarley getInstance() {
		if (instance == null) {
			instance = new SqlEarley(null);
		}
		return instance;
	}

	/** A parser whose input is one of the given symbols (e.g. "select_term") instead of statements. */
	public static SqlEarley newPartialRecognizer(String[] roots) {
		return new SqlEarley(roots);
	}

	/** A parser for statements that may stop anywhere (as when typing). */
	public static SqlEarley partialRecognizer() {
		return new SqlEarley(null);
	}

	@Override
	protected boolean isKeyword(String word) {
		return KEYWORDS.contains(word.toUpperCase());
	}

	/**
	 * What may come at token pos, from the clause it is in (the last clause keyword before it at
	 * parenthesis depth 0 in its statement) and the token before it: after a keyword or operator a
	 * name or expression (a table after FROM/JOIN/INTO/UPDATE, a condition after WHERE/AND/OR/ON),
	 * after a complete operand the keywords that may follow in that clause. Each is returned as
	 * Service.lPair(symbol, clause symbol).
	 */
	@Override
	public Set<Long> predict(int pos, Matrix matrix) {
		List<LexerToken> src = tokens(matrix);
		Set<Long> ret = new LinkedHashSet<Long>();
		int start = 0;
		int depth = 0;
		String clause = null;
		for (int i = 0; src != null && i < pos && i < src.size(); i++) {
			String t = src.get(i).content.toUpperCase();
			if ("(".equals(t)) {
				depth++;
			} else if (")".equals(t)) {
				depth--;
			} else if (";".equals(t) && depth <= 0) {
				start = i + 1;
				clause = null;
				depth = 0;
			} else if (depth == 0 && src.get(i).type == Token.IDENTIFIER && CLAUSES.contains(t)) {
				clause = t;
			}
		}
		LexerToken prior = src != null && start < pos && pos - 1 < src.size() ? src.get(pos - 1) : null;
		String parent = clause == null ? "stmt" : clause.toLowerCase() + "_clause";
		if (prior == null) {
			for (String k : new String[] { "SELECT", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE", "CREATE", "ALTER",
					"DROP", "DECLARE", "BEGIN", "GRANT", "COMMIT", "ROLLBACK" }) {
				add(ret, "'" + k + "'", "stmt");
			}
			add(ret, "stmt", "sql_statements");
			return ret;
		}
		String p = prior.content.toUpperCase();
		boolean operand = prior.type == Token.IDENTIFIER && !KEYWORDS.contains(p) || prior.type == Token.DQUOTED_STRING
				|| prior.type == Token.QUOTED_STRING || prior.type == Token.DIGITS || ")".equals(p) || "*".equals(p)
				&& "SELECT".equals(clause);
		if (!operand) {
			if (("FROM".equals(clause) || "JOIN".equals(clause) || "INTO".equals(clause) || "UPDATE".equals(clause))
					&& !".".equals(p) && !"=".equals(p)) {
				add(ret, "table_reference", parent);
				add(ret, "identifier", "table_reference");
				return ret;
			}
			add(ret, "identifier", parent);
			add(ret, "Expression_List2", parent);
			add(ret, "expr", parent);
			if (".".equals(p)) {
				add(ret, "function_call", parent);
				return ret;
			}
			if ("WHERE".equals(p) || "AND".equals(p) || "OR".equals(p) || "ON".equals(p) || "HAVING".equals(p)
					|| "NOT".equals(p)) {
				add(ret, "condition", parent);
				add(ret, "'NOT'", "condition");
				add(ret, "'EXISTS'", "condition");
			}
			if ("SELECT".equals(p)) {
				add(ret, "'DISTINCT'", parent);
				add(ret, "'*'", parent);
			}
			if ("(".equals(p) || ",".equals(p) && clause == null) {
				add(ret, "arg", parent);
			}
			return ret;
		}
		String[] next;
		if (clause == null) {
			next = new String[] {};
		} else {
			switch (clause) {
			case "SELECT": next = new String[] { ",", "FROM", "AS", "INTO" }; break;
			case "FROM":
			case "JOIN": next = new String[] { ",", "WHERE", "JOIN", "LEFT", "RIGHT", "FULL", "INNER", "CROSS", "ON",
					"GROUP", "ORDER", "UNION", "MINUS", "INTERSECT" }; break;
			case "ON":
			case "WHERE":
			case "HAVING": next = new String[] { "=", "<>", "AND", "OR", "IS", "IN", "LIKE", "BETWEEN", "GROUP", "ORDER",
					"UNION" }; break;
			case "GROUP": next = new String[] { ",", "HAVING", "ORDER" }; break;
			case "ORDER": next = new String[] { ",", "ASC", "DESC", "NULLS", "FETCH" }; break;
			case "SET": next = new String[] { "=", ",", "WHERE" }; break;
			default: next = new String[] { "," };
			}
		}
		for (String k : next) {
			add(ret, "'" + k + "'", parent);
		}
		if ("WHERE".equals(clause) || "ON".equals(clause) || "HAVING".equals(clause)) {
			add(ret, "simple_comparison_condition___1", "condition");
		}
		add(ret, "';'", "sql_statements");
		return ret;
	}

	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
			"HAVING", "ORDER", "JOIN", "ON", "INTO", "UPDATE", "SET", "VALUES", "CONNECT", "START", "USING"));

	private void add(Set<Long> ret, String symbol, String parent) {
		ret.add(Service.lPair(getSymbol(symbol), getSymbol(parent)));
	}

	@Override
	public ParseNode parse(List<LexerToken> src) {
		Run r = new Run(src);
		if (roots != null && roots.contains("select_term")) {
			return r.selectTerm(0, src.size());
		}
		return r.statements(0, src.size());
	}

	private final class Run {
		final List<LexerToken> src;
		final int n;

		Run(List<LexerToken> src) {
			this.src = src;
			this.n = src.size();
		}

		ParseNode node(int from, int to, String... symbols) {
			ParseNode ret = new ParseNode(from, to, -1, SqlEarley.this);
			for (String s : symbols) {
				ret.addContent(getSymbol(s));
			}
			return ret;
		}

		String up(int i) {
			return i < n && 0 <= i ? src.get(i).content.toUpperCase() : "";
		}

		boolean word(int i, String... words) {
			if (i >= n || src.get(i).type != Token.IDENTIFIER) {
				return false;
			}
			String u = up(i);
			for (String w : words) {
				if (w.equals(u)) {
					return true;
				}
			}
			return false;
		}

		boolean op(int i, String o) {
			return i < n && src.get(i).type == Token.OPERATION && o.equals(src.get(i).content);
		}

		/** Index after the ')' matching the '(' at i (or to when unmatched). */
		int close(int i, int to) {
			int depth = 0;
			for (int j = i; j < to; j++) {
				if (op(j, "(")) {
					depth++;
				} else if (op(j, ")") && --depth == 0) {
					return j + 1;
				}
			}
			return to;
		}

		/** First index in [i,to) at parenthesis depth 0 holding one of the words/ops, or to. */
		int find(int i, int to, String... what) {
			for (int j = i; j < to; j++) {
				if (op(j, "(")) {
					j = close(j, to) - 1;
					continue;
				}
				for (String w : what) {
					if (w.equals(up(j))) {
						return j;
					}
				}
			}
			return to;
		}

		/** A leaf per token: its kind and, unless it is a name, its quoted upper-case text. */
		ParseNode leaf(int i) {
			LexerToken t = src.get(i);
			boolean name = t.type == Token.IDENTIFIER && !isKeyword(t.content) || t.type == Token.DQUOTED_STRING;
			ParseNode l = name ? node(i, i + 1) : node(i, i + 1, "'" + t.content.toUpperCase() + "'");
			if (t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING) {
				l.addContent(getSymbol("identifier"));
			} else if (t.type == Token.QUOTED_STRING) {
				l.addContent(getSymbol("literal"));
				l.addContent(getSymbol("string_literal"));
			} else if (t.type == Token.DIGITS) {
				l.addContent(getSymbol("literal"));
				l.addContent(getSymbol("numeric_literal"));
			}
			return l;
		}

		// ---------------------------------------------------------------- statements

		ParseNode statements(int from, int to) {
			ParseNode root = node(from, to, "sql_statements");
			int i = from;
			while (i < to) {
				if (op(i, ";") || op(i, "/")) {
					root.addTopLevel(leaf(i));
					i++;
					continue;
				}
				ParseNode s = statement(i, to);
				root.addTopLevel(s);
				i = s.to;
			}
			return root;
		}

		boolean plsqlUnit(int i) {
			if (word(i, "DECLARE", "BEGIN")) {
				return true;
			}
			if (!word(i, "CREATE")) {
				return false;
			}
			int j = i + 1;
			if (word(j, "OR") && word(j + 1, "REPLACE")) {
				j += 2;
			}
			if (word(j, "EDITIONABLE", "NONEDITIONABLE")) {
				j++;
			}
			return word(j, "PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER") || word(j, "TYPE") && word(j + 1, "BODY");
		}

		/** One statement from i; its span stops before the terminating ';'. */
		ParseNode statement(int i, int to) {
			if (plsqlUnit(i)) {
				ParseNode unit;
				if (word(i, "CREATE")) {
					unit = node(i, to, "sql_statement", "plsql_unit", "create_plsql");
					int is = word(i + 3, "TRIGGER") || word(i + 1, "TRIGGER") || word(i + 2, "TRIGGER")
							? find(i, to, "DECLARE", "BEGIN", "COMPOUND") : find(i, to, "IS", "AS");
					generic(unit, i, Math.min(is + 1, to));
					int end = word(is, "DECLARE") ? block(unit, is, to) : body(unit, is + 1, to);
					unit.to = end;
				} else {
					unit = node(i, to, "sql_statement", "plsql_block", "anonymous_block");
					unit.to = block(unit, i, to);
				}
				return unit;
			}
			int end = find(i, to, ";");
			return sqlStatement(i, end);
		}

		/** A SQL statement over exactly [from,to). */
		ParseNode sqlStatement(int from, int to) {
			if (word(from, "SELECT", "WITH") || op(from, "(")) {
				ParseNode q = query(from, to);
				q.addContent(getSymbol("sql_statement"));
				q.addContent(getSymbol("select"));
				return q;
			}
			ParseNode s = node(from, to, "sql_statement");
			if (word(from, "INSERT", "UPDATE", "DELETE", "MERGE")) {
				s.addContent(getSymbol(up(from).toLowerCase()));
				dml(s, from, to);
				return s;
			}
			if (word(from, "CONNECT")) {
				s.addContent(getSymbol("connect"));
				for (int j = from + 1; j < to; j++) {
					if (op(j, "/") && j + 1 < to) {
						ParseNode pwd = leaf(j + 1);
						pwd.addContent(getSymbol("password_value"));
						s.addTopLevel(leaf(j));
						s.addTopLevel(pwd);
						j++;
					} else {
						s.addTopLevel(leaf(j));
					}
				}
				s.addTopLevel(leaf(from));
				return s;
			}
			if (word(from, "CREATE", "ALTER", "DROP", "GRANT", "REVOKE", "TRUNCATE", "COMMENT", "RENAME")) {
				s.addContent(getSymbol("ddl"));
				int as = find(from, to, "AS");
				if (word(from, "CREATE") && find(from, as, "DUALITY") < as && word(as + 1, "SELECT")) {
					generic(s, from, as + 1);
					s.addTopLevel(dualityQuery(as + 1, to, "subquery", "query_block"));
					return s;
				}
			}
			generic(s, from, to);
			return s;
		}

		// ---------------------------------------------------------------- PL/SQL

		/** [DECLARE decls] BEGIN ... END [name]; returns the index after END [name]. */
		int block(ParseNode parent, int i, int to) {
			if (word(i, "DECLARE")) {
				parent.addTopLevel(leaf(i));
				i++;
			}
			return body(parent, i, to);
		}

		/** decls [BEGIN stmts [EXCEPTION handlers]] END [name]; returns the index after it. */
		int body(ParseNode parent, int i, int to) {
			ParseNode decls = node(i, i, "declare_section");
			i = declarations(decls, i, to);
			decls.to = i;
			if (decls.from < decls.to) {
				parent.addTopLevel(decls);
			}
			if (word(i, "BEGIN")) {
				parent.addTopLevel(leaf(i));
				i = statementList(parent, i + 1, to, "EXCEPTION", "END");
				if (word(i, "EXCEPTION")) {
					parent.addTopLevel(leaf(i));
					i++;
					while (word(i, "WHEN")) {
						ParseNode h = node(i, to, "exception_handler");
						int then = find(i, to, "THEN");
						generic(h, i, Math.min(then + 1, to));
						h.to = statementList(h, then + 1, to, "WHEN", "END");
						parent.addTopLevel(h);
						i = h.to;
					}
				}
			}
			if (word(i, "END")) {
				parent.addTopLevel(leaf(i));
				i++;
				if (i < to && src.get(i).type == Token.IDENTIFIER && !word(i, "IF", "LOOP", "CASE")) {
					parent.addTopLevel(leaf(i));
					i++;
				}
			}
			return i;
		}

		int declarations(ParseNode parent, int i, int to) {
			while (i < to && !word(i, "BEGIN", "END")) {
				int semi = find(i, to, ";");
				ParseNode d;
				if (word(i, "PROCEDURE", "FUNCTION")) {
					int is = find(i, to, "IS", "AS", ";");
					d = node(i, to, "subprogram", up(i).toLowerCase() + "_declaration");
					d.addTopLevel(leaf(i));
					if (i + 1 < is) {
						ParseNode name = leaf(i + 1);
						name.addContent(getSymbol("subprogram_name"));
						d.addTopLevel(name);
					}
					generic(d, Math.min(i + 2, is), Math.min(is + 1, to));
					if (op(is, ";") || word(is + 1, "LANGUAGE", "EXTERNAL")) {
						d.to = find(is, to, ";");
						generic(d, Math.min(is + 1, to), d.to);
					} else {
						d.to = body(d, is + 1, to);
					}
				} else if (word(i, "CURSOR")) {
					d = node(i, semi, "cursor_declaration");
					int is = find(i, semi, "IS");
					generic(d, i, Math.min(is + 1, semi));
					if (is + 1 < semi) {
						d.addTopLevel(sqlStatement(is + 1, semi));
					}
				} else if (word(i, "PRAGMA")) {
					d = node(i, semi, "pragma");
					generic(d, i, semi);
				} else if (word(i, "TYPE", "SUBTYPE")) {
					d = node(i, semi, "type_declaration");
					generic(d, i, semi);
				} else {
					d = node(i, semi, "variable_declaration");
					d.addTopLevel(leaf(i));
					int j = i + 1;
					if (word(j, "CONSTANT")) {
						d.addTopLevel(leaf(j++));
					}
					int dflt = find(j, semi, ":=", "DEFAULT");
					if (j < dflt) {
						ParseNode type = node(j, dflt, "datatype");
						generic(type, j, dflt);
						d.addTopLevel(type);
					}
					if (dflt < semi) {
						d.addTopLevel(leaf(dflt));
						ParseNode v = node(dflt + 1, semi, "default_value", "expr");
						generic(v, dflt + 1, semi);
						d.addTopLevel(v);
					}
				}
				parent.addTopLevel(d);
				i = d.to;
				if (op(i, ";")) {
					parent.addTopLevel(leaf(i));
					i++;
				}
			}
			return i;
		}

		/** Statements up to one of the stop words at this level; returns the stop index. */
		int statementList(ParseNode parent, int i, int to, String... stops) {
			while (i < to && !word(i, stops)) {
				if (op(i, ";")) {
					parent.addTopLevel(leaf(i++));
					continue;
				}
				ParseNode s = plsqlStatement(i, to);
				parent.addTopLevel(s);
				i = s.to;
			}
			return i;
		}

		/** Index of the ';' after "END word" closing the construct opened at i. */
		int endOf(int i, int to, String opener) {
			int depth = 0;
			for (int j = i; j < to; j++) {
				if (word(j, opener) && !word(j - 1, "END")) {
					depth++;
				} else if (word(j, "END") && word(j + 1, opener) && --depth == 0) {
					return find(j, to, ";");
				}
			}
			return find(i, to, ";");
		}

		ParseNode plsqlStatement(int i, int to) {
			ParseNode s;
			if (word(i, "BEGIN", "DECLARE")) {
				s = node(i, to, "plsql_block");
				s.to = block(s, i, to);
			} else if (word(i, "SELECT", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE")) {
				s = sqlStatement(i, find(i, to, ";"));
			} else if (word(i, "IF", "CASE")) {
				int end = endOf(i, to, up(i));
				s = node(i, end, up(i).toLowerCase() + "_statement");
				generic(s, i, end);
			} else if (word(i, "LOOP", "WHILE", "FOR")) {
				int end = endOf(find(i, to, "LOOP"), to, "LOOP");
				s = node(i, end, "loop_statement");
				generic(s, i, end);
			} else {
				int end = find(i, to, ";");
				s = node(i, end);
				if (word(i, "RETURN")) {
					s.addContent(getSymbol("return_statement"));
					s.addContent(getSymbol("return"));
				} else if (word(i, "EXECUTE") && word(i + 1, "IMMEDIATE")) {
					s.addContent(getSymbol("execute_immediate"));
				} else if (find(i, end, ":=") < end) {
					s.addContent(getSymbol("assignment"));
				} else if (!word(i, "NULL", "COMMIT", "ROLLBACK", "RAISE", "EXIT", "OPEN", "CLOSE", "FETCH",
						"GOTO", "CONTINUE", "SAVEPOINT")) {
					s.addContent(getSymbol("procedure_call"));
				}
				generic(s, i, end);
			}
			s.addContent(getSymbol("plsql_statement"));
			return s;
		}

		// ---------------------------------------------------------------- JSON duality views

		/** Tags of a table (WITH INSERT UPDATE ...) or a column (WITH NOUPDATE ...). */
		private final Set<String> TAGS = new HashSet<String>(Arrays.asList("INSERT", "UPDATE", "DELETE", "NOINSERT",
				"NOUPDATE", "NODELETE", "CHECK", "NOCHECK", "UNNEST", "NEST", "ETAG"));

		/** A leaf that is a keyword only (not a name). */
		ParseNode keyword(int i) {
			return node(i, i + 1, "'" + up(i) + "'");
		}

		/**
		 * SELECT JSON {entries} FROM table [alias] [WITH tags] [WHERE conditions] of a duality view:
		 * the object constructor is an object_gen_clause, each 'key' : value pair an entry, a
		 * nested query in [ ] or ( ) a duality_subquery, the FROM names identifiers, the tags
		 * table_tags_clause with a json_obj_tags per tag, each a = b a comparison_condition.
		 */
		ParseNode dualityQuery(int from, int to, String... symbols) {
			ParseNode q = node(from, to, symbols);
			q.addTopLevel(keyword(from));
			int i = from + 1;
			int fromAt = top(i, to, "FROM");
			if (word(i, "JSON") && op(i + 1, "{") || op(i, "{")) {
				int end = brace(i, fromAt);
				q.addTopLevel(objectGen(i, end));
				i = end;
			}
			if (i < fromAt) {
				generic(q, i, fromAt);
			}
			if (fromAt >= to) {
				return q;
			}
			q.addTopLevel(keyword(fromAt));
			i = fromAt + 1;
			int where = top(i, to, "WHERE");
			int with = top(i, where, "WITH");
			ParseNode fromClause = node(i, with, "from_clause");
			for (int j = i; j < with; j++) {
				fromClause.addTopLevel(leaf(j));
			}
			q.addTopLevel(fromClause);
			if (with < where) {
				q.addTopLevel(tags(with, where, "table_tags_clause", "json_obj_tags"));
			}
			if (where < to) {
				q.addTopLevel(keyword(where));
				int start = where + 1;
				for (int j = start; j <= to; j++) {
					if (j == to || word(j, "AND", "OR")) {
						if (start < j) {
							ParseNode c = node(start, j, "condition", "comparison_condition");
							for (int k = start; k < j; k++) {
								c.addTopLevel(leaf(k));
							}
							q.addTopLevel(c);
						}
						if (j < to) {
							q.addTopLevel(keyword(j));
						}
						start = j + 1;
					}
				}
			}
			return q;
		}

		/** WITH tag... : the clause and a leaf per tag. */
		ParseNode tags(int with, int to, String clause, String tag) {
			ParseNode t = node(with, to, clause);
			t.addTopLevel(keyword(with));
			for (int j = with + 1; j < to; j++) {
				t.addTopLevel(TAGS.contains(up(j)) ? node(j, j + 1, "'" + up(j) + "'", tag) : leaf(j));
			}
			return t;
		}

		/** First index in [i,to) outside any brackets holding one of the words, or to. */
		int top(int i, int to, String... words) {
			for (int j = i; j < to; j++) {
				if (op(j, "{") || op(j, "[") || op(j, "(")) {
					j = brace(j, to) - 1;
				} else if (word(j, words)) {
					return j;
				}
			}
			return to;
		}

		/** Index after the bracket closing the one at i (JSON { counts as the '{'). */
		int brace(int i, int to) {
			int depth = 0;
			for (int j = i; j < to; j++) {
				if (op(j, "{") || op(j, "[") || op(j, "(")) {
					depth++;
				} else if ((op(j, "}") || op(j, "]") || op(j, ")")) && --depth == 0) {
					return j + 1;
				}
			}
			return to;
		}

		/** JSON { entry, ... } over [from,to). */
		ParseNode objectGen(int from, int to) {
			ParseNode o = node(from, to, "object_gen_clause");
			int i = from;
			if (word(i, "JSON")) {
				o.addTopLevel(keyword(i++));
			}
			o.addTopLevel(leaf(i++));
			int close = to - 1;
			int start = i;
			for (int j = i; j <= close; j++) {
				if (j < close && (op(j, "{") || op(j, "[") || op(j, "("))) {
					j = brace(j, close) - 1;
					continue;
				}
				if (j == close || op(j, ",")) {
					if (start < j) {
						o.addTopLevel(entry(start, j));
					}
					o.addTopLevel(leaf(j));
					start = j + 1;
				}
			}
			return o;
		}

		/** 'key' : value [WITH tags], or a bare column (its name is the key). */
		ParseNode entry(int from, int to) {
			ParseNode e = node(from, to, "entry");
			int colon = -1;
			for (int j = from; j < to; j++) {
				if (op(j, ":")) {
					colon = j;
					break;
				}
				if (op(j, "{") || op(j, "[") || op(j, "(")) {
					break;
				}
			}
			int i = from;
			if (colon > 0) {
				for (; i < colon; i++) {
					e.addTopLevel(leaf(i));
				}
				e.addTopLevel(leaf(i++));
			}
			int with = to;
			for (int j = i; j < to; j++) {
				if (op(j, "{") || op(j, "[") || op(j, "(")) {
					j = brace(j, to) - 1;
				} else if (word(j, "WITH")) {
					with = j;
					break;
				}
			}
			value(e, i, with);
			if (with < to) {
				e.addTopLevel(tags(with, to, "column_tags_clause", "json_col_tags"));
			}
			return e;
		}

		/** The value of an entry: a nested query, an object, or a column. */
		void value(ParseNode e, int i, int to) {
			if (word(i, "UNNEST")) {
				e.addTopLevel(keyword(i++));
			}
			if (i < to && (op(i, "[") || op(i, "(")) && word(i + 1, "SELECT")) {
				int end = brace(i, to);
				e.addTopLevel(leaf(i));
				e.addTopLevel(dualityQuery(i + 1, end - 1, "duality_subquery"));
				e.addTopLevel(leaf(end - 1));
				i = end;
			} else if (i < to && (word(i, "JSON") && op(i + 1, "{") || op(i, "{"))) {
				int end = brace(i, to);
				e.addTopLevel(objectGen(i, end));
				i = end;
			} else if (i < to) {
				ParseNode c = node(i, to, "column", "json_column_ref");
				for (int j = i; j < to; j++) {
					c.addTopLevel(op(j, ".") || TAGS.contains(up(j)) ? keyword(j) : leaf(j));
				}
				e.addTopLevel(c);
				i = to;
			}
			for (; i < to; i++) {
				e.addTopLevel(leaf(i));
			}
		}

		// ---------------------------------------------------------------- queries and DML

		ParseNode query(int from, int to) {
			ParseNode q = node(from, to, "query");
			int i = from;
			if (word(i, "WITH")) {
				int sel = i + 1;
				while (sel < to && !word(sel, "SELECT")) {
					sel = op(sel, "(") ? close(sel, to) : sel + 1;
				}
				ParseNode w = node(i, sel, "with_clause", "withClause");
				w.addTopLevel(leaf(i));
				generic(w, i + 1, sel);
				q.addTopLevel(w);
				i = sel;
			}
			int start = i;
			for (int j = i; j <= to; j++) {
				if (j < to && op(j, "(")) {
					j = close(j, to) - 1;
					continue;
				}
				if (j == to || word(j, "UNION", "INTERSECT", "MINUS", "EXCEPT")) {
					if (start < j) {
						q.addTopLevel(op(start, "(") && close(start, j) == j ? paren(start, j) : queryBlock(start, j));
					}
					if (j < to) {
						q.addTopLevel(leaf(j));
						if (word(j + 1, "ALL")) {
							q.addTopLevel(leaf(++j));
						}
					}
					start = j + 1;
				}
			}
			return q;
		}

		ParseNode queryBlock(int from, int to) {
			ParseNode qb = node(from, to, "query_block");
			String[] clauses = { "SELECT", "INTO", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "CONNECT", "START",
					"FETCH", "OFFSET", "FOR", "MODEL", "WINDOW" };
			int i = from;
			while (i < to) {
				int next = find(i + 1, to, clauses);
				if ("ORDER".equals(up(next)) && !word(next + 1, "BY")) {
					next = find(next + 1, to, clauses);
				}
				clause(qb, i, next);
				i = next;
			}
			return qb;
		}

		void clause(ParseNode qb, int from, int to) {
			String w = up(from);
			ParseNode c;
			switch (w) {
			case "SELECT": {
				c = node(from, to, "select_clause");
				c.addTopLevel(leaf(from));
				int i = from + 1;
				if (word(i, "DISTINCT", "ALL", "UNIQUE")) {
					c.addTopLevel(leaf(i++));
				}
				ParseNode list = node(i, to, "select_list");
				for (int[] p : split(i, to)) {
					list.addTopLevel(selectTerm(p[0], p[1]));
				}
				commas(list, i, to);
				c.addTopLevel(list);
				break;
			}
			case "INTO": {
				c = node(from, to, "into_clause");
				c.addTopLevel(leaf(from));
				ParseNode list = node(from + 1, to, "into_list");
				generic(list, from + 1, to);
				for (ParseNode b : list.descendants()) {
					if (b.contains("bind_var")) {
						b.addContent(getSymbol("assignedBind"));
					}
				}
				c.addTopLevel(list);
				break;
			}
			case "FROM":
				c = node(from, to, "from_clause");
				c.addTopLevel(leaf(from));
				fromItems(c, from + 1, to);
				break;
			case "WHERE":
				c = node(from, to, "where_clause");
				c.addTopLevel(leaf(from));
				conditions(c, from + 1, to);
				break;
			case "GROUP":
			case "ORDER": {
				c = node(from, to, w.equals("GROUP") ? "group_by_clause" : "order_by_clause");
				c.addTopLevel(leaf(from));
				int i = from + 1;
				if (word(i, "BY")) {
					c.addTopLevel(leaf(i++));
				}
				for (int[] p : split(i, to)) {
					ParseNode item = node(p[0], p[1], w.equals("GROUP") ? "group_by_item" : "order_by_item");
					generic(item, p[0], p[1]);
					c.addTopLevel(item);
				}
				commas(c, i, to);
				break;
			}
			case "CONNECT":
			case "START":
				c = node(from, to, "hierarchical_query_clause");
				generic(c, from, to);
				break;
			default:
				c = node(from, to, w.toLowerCase() + "_clause");
				generic(c, from, to);
			}
			qb.addTopLevel(c);
		}

		/** Adds the commas at depth 0 of [from,to) as leaves, keeping the children in token order. */
		void commas(ParseNode parent, int from, int to) {
			for (int j = from; j < to; j++) {
				if (op(j, "(")) {
					j = close(j, to) - 1;
				} else if (op(j, ",")) {
					parent.addTopLevel(leaf(j));
				}
			}
		}

		/** Ranges of the comma separated items at depth 0. */
		List<int[]> split(int from, int to) {
			List<int[]> ret = new java.util.ArrayList<int[]>();
			int start = from;
			for (int j = from; j <= to; j++) {
				if (j < to && op(j, "(")) {
					j = close(j, to) - 1;
				} else if (j == to || op(j, ",")) {
					if (start < j) {
						ret.add(new int[] { start, j });
					}
					start = j + 1;
				}
			}
			return ret;
		}

		ParseNode selectTerm(int from, int to) {
			ParseNode t = node(from, to, "select_term");
			if (isName(from, to)) {
				t.addContent(getSymbol("column"));
				generic(t, from, to);
				return t;
			}
			int last = to - 1;
			boolean alias = to - from >= 2 && (src.get(last).type == Token.IDENTIFIER && !isKeyword(up(last))
					|| src.get(last).type == Token.DQUOTED_STRING) && !op(last - 1, ".")
					&& (word(last - 1, "AS") || src.get(last - 1).type != Token.OPERATION || op(last - 1, ")"));
			if (alias) {
				int exprEnd = word(last - 1, "AS") ? last - 1 : last;
				ParseNode e = node(from, exprEnd, "expr");
				if (isName(from, exprEnd)) {
					e.addContent(getSymbol("column"));
				}
				generic(e, from, exprEnd);
				t.addTopLevel(e);
				ParseNode a = node(exprEnd, to, "as_alias");
				generic(a, exprEnd, to);
				t.addTopLevel(a);
			} else {
				generic(t, from, to);
			}
			return t;
		}

		/** True when [from,to) is one name: a.b.c (a quoted part counts). */
		boolean isName(int from, int to) {
			if (from >= to) {
				return false;
			}
			for (int j = from; j < to; j++) {
				boolean part = (j - from) % 2 == 0;
				LexerToken t = src.get(j);
				if (part && !(t.type == Token.IDENTIFIER && !isKeyword(t.content) || t.type == Token.DQUOTED_STRING)
						|| !part && !".".equals(t.content)) {
					return false;
				}
			}
			return (to - from) % 2 == 1;
		}

		void fromItems(ParseNode parent, int from, int to) {
			int i = from;
			while (i < to) {
				if (op(i, ",")) {
					parent.addTopLevel(leaf(i++));
					continue;
				}
				if (JOIN_WORDS.contains(up(i)) || word(i, "OUTER")) {
					parent.addTopLevel(leaf(i++));
					continue;
				}
				int end = i;
				while (end < to && !op(end, ",") && !JOIN_WORDS.contains(up(end)) && !word(end, "ON", "USING")) {
					end = op(end, "(") ? close(end, to) : end + 1;
				}
				if (i < end) {
					parent.addTopLevel(tableReference(i, end));
				}
				i = end;
				if (word(i, "ON", "USING")) {
					int cend = i + 1;
					while (cend < to && !op(cend, ",") && !JOIN_WORDS.contains(up(cend))) {
						cend = op(cend, "(") ? close(cend, to) : cend + 1;
					}
					ParseNode on = node(i, cend, "join_condition");
					on.addTopLevel(leaf(i));
					conditions(on, i + 1, cend);
					parent.addTopLevel(on);
					i = cend;
				}
			}
		}

		ParseNode tableReference(int from, int to) {
			ParseNode t = node(from, to, "table_reference");
			int nameEnd = from;
			if (op(from, "(")) {
				nameEnd = close(from, to);
				t.addTopLevel(paren(from, nameEnd));
			} else {
				nameEnd = from + 1;
				while (nameEnd + 1 < to && op(nameEnd, ".") || op(nameEnd, "@")) {
					nameEnd += 2;
				}
				nameEnd = Math.min(nameEnd, to);
				ParseNode name = node(from, nameEnd, "query_table_expression", "table_name");
				generic(name, from, nameEnd);
				t.addTopLevel(name);
			}
			if (nameEnd < to) {
				ParseNode alias = node(nameEnd, to, "table_alias");
				generic(alias, nameEnd, to);
				t.addTopLevel(alias);
			}
			return t;
		}

		/** Conditions joined by AND/OR at depth 0 (an AND after BETWEEN belongs to it). */
		void conditions(ParseNode parent, int from, int to) {
			int start = from;
			boolean between = false;
			for (int j = from; j <= to; j++) {
				if (j < to && op(j, "(")) {
					j = close(j, to) - 1;
					continue;
				}
				if (word(j, "BETWEEN")) {
					between = true;
				}
				if (j == to || word(j, "AND", "OR") && !(between && word(j, "AND"))) {
					if (start < j) {
						ParseNode c = node(start, j, "condition");
						generic(c, start, j);
						parent.addTopLevel(c);
					}
					if (j < to) {
						parent.addTopLevel(leaf(j));
					}
					start = j + 1;
				} else if (between && word(j, "AND")) {
					between = false;
				}
			}
		}

		void dml(ParseNode s, int from, int to) {
			int sel = find(from, to, "SELECT", "WITH");
			int where = find(from, to, "WHERE");
			int head = Math.min(sel, where);
			generic(s, from, head);
			if (word(from, "UPDATE", "DELETE") || word(from, "INSERT")) {
				for (ParseNode c : s.children()) {
					if (c.contains("name") && !c.contains("function_call")) {
						c.addContent(getSymbol("table_reference"));
						break;
					}
				}
			}
			if (sel < where) {
				s.addTopLevel(query(sel, to));
			} else if (where < to) {
				ParseNode w = node(where, to, "where_clause");
				w.addTopLevel(leaf(where));
				conditions(w, where + 1, to);
				s.addTopLevel(w);
			}
		}

		// ---------------------------------------------------------------- expressions

		ParseNode paren(int from, int to) {
			ParseNode p = node(from, to, "paren");
			p.addTopLevel(leaf(from));
			int inner = op(to - 1, ")") ? to - 1 : to;
			if (word(from + 1, "SELECT", "WITH")) {
				p.addContent(getSymbol("subquery"));
				p.addTopLevel(query(from + 1, inner));
			} else {
				generic(p, from + 1, inner);
			}
			if (inner < to) {
				p.addTopLevel(leaf(inner));
			}
			return p;
		}

		/** Names, calls, parenthesized parts, binds and token leaves of [from,to) as children. */
		void generic(ParseNode parent, int from, int to) {
			int i = from;
			while (i < to) {
				LexerToken t = src.get(i);
				if (word(i, "IDENTIFIED") && word(i + 1, "BY") && i + 2 < to) {
					parent.addTopLevel(leaf(i));
					parent.addTopLevel(leaf(i + 1));
					ParseNode pwd = leaf(i + 2);
					pwd.addContent(getSymbol("password_value"));
					parent.addTopLevel(pwd);
					i += 3;
				} else if ((t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING) && !isKeyword(t.content)) {
					int end = i + 1;
					while (end + 1 < to && op(end, ".") && (src.get(end + 1).type == Token.IDENTIFIER
							|| src.get(end + 1).type == Token.DQUOTED_STRING || op(end + 1, "*"))) {
						end += 2;
					}
					ParseNode name = node(i, end, "name");
					for (int j = i; j < end; j++) {
						name.addTopLevel(leaf(j));
					}
					if (end - i > 1) {
						name.addContent(getSymbol("qualified_name"));
					}
					if (op(end, "(")) {
						int close = Math.min(close(end, to), to);
						ParseNode call = node(i, close, "function_call", "procedureCall");
						call.addTopLevel(name);
						ParseNode args = node(end, close, "arg_list");
						args.addTopLevel(leaf(end));
						int inner = op(close - 1, ")") ? close - 1 : close;
						for (int[] p : split(end + 1, inner)) {
							ParseNode a = node(p[0], p[1], "argument");
							generic(a, p[0], p[1]);
							args.addTopLevel(a);
						}
						commas(args, end + 1, inner);
						if (inner < close) {
							args.addTopLevel(leaf(inner));
						}
						call.addTopLevel(args);
						parent.addTopLevel(call);
						i = close;
					} else {
						parent.addTopLevel(end - i == 1 ? leafName(name) : name);
						i = end;
					}
				} else if (op(i, "(")) {
					int close = Math.min(close(i, to), to);
					parent.addTopLevel(paren(i, close));
					i = close;
				} else if (op(i, ":") && i + 1 < to && (src.get(i + 1).type == Token.IDENTIFIER
						|| src.get(i + 1).type == Token.DIGITS) && src.get(i).end == src.get(i + 1).begin) {
					ParseNode b = node(i, i + 2, "bind_var");
					b.addTopLevel(leaf(i));
					b.addTopLevel(node(i + 1, i + 2, "'" + up(i + 1) + "'", "bind_name"));
					parent.addTopLevel(b);
					i += 2;
				} else {
					parent.addTopLevel(leaf(i));
					i++;
				}
			}
		}

		/** A one-token name: the leaf itself, also marked as a name. */
		ParseNode leafName(ParseNode name) {
			ParseNode l = name.children().iterator().next();
			l.addContent(getSymbol("name"));
			return l;
		}
	}
}
