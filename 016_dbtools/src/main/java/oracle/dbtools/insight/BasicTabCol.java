/*
 * Rewrites a SQL query so that a "*" in its main select list becomes an explicit list of columns
 * with unique aliases. The query is lexed and parsed with the SqlEarley grammar, and table
 * references are mapped to table names, resolving aliases and, when a cache exists, synonyms.
 * Column names then come from one of three places: the select list of an inline or WITH view, a
 * caller-supplied result-set column set, or the database. fetchColumns must run first, because it
 * fills the instance state that disambiguate, expandColumns and tableCount read. Columns can be
 * left out by name or by type.
 */
package oracle.dbtools.insight;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SqlKeywords;
import oracle.dbtools.util.Pair;

public class BasicTabCol {

	public static String host = "jdbc:oracle:thin:@localhost:1521:xe";
	public static String user = "scott";
	public static String pwd = "tiger";
	private String connName;
	/**
	 * Set by each expandColumns call: true when the generated column text is empty. Read through
	 * isEmptySelect.
	 */
	private boolean _noCols = false;

	/**
	 * Types are compared case-insensitively with each column's type. Names must match exactly or
	 * as the part after a dot. A non-empty list here turns off the short-circuit in
	 * extractColumns.
	 */
	public List<String> colTypesToExclude = null;
	public List<String> colNamesToExclude = null;

	/*
	 * Alternate source for columns.
	 */
	public Object resultSet = null;
	/**
	 * Used in place of a database lookup only when the query has exactly one table, has no
	 * qualified star such as "e.*", and resultSet is non-null.
	 */
	public TreeSet<BasicSuggestedItem> resultSetColumns = null;

	/**
	 * The synonym cache is created only for thin-driver URLs. For other connection names, synonyms
	 * stays null and tblNames keeps table names unresolved.
	 */
	public BasicTabCol(String connName) {
		this.connName = connName;
		if (connName.startsWith("jdbc:oracle:thin:@")) {
			synonyms = SynonymsCache.fillIn(connName);
		}

	}

	/*
	 * Process bit semantics
	 */
	private int optionBits = 0;
	public final static int ExcludeVirtualColumns = 0x01;
	public final static int BogusFlag = 0x02;
	public final static int NextFlag = 0x04;

	/**
	 * Accepts any combination of the three bits (0 to 7) and ORs it into optionBits, so flags
	 * accumulate and are never cleared. For example, setFlags(1) then setFlags(4) leaves 5. A
	 * negative value or 8 and above throws AssertionError. Only ExcludeVirtualColumns is tested in
	 * this class.
	 */
	public void setFlags(int option) {
		if (option >= 0 && 0x07 >= option) {
			optionBits |= option;
		} else {
			throw new AssertionError("Unsupported option");
		}
	}

	private SynonymsCache synonyms = null;

	static int where_clause = -1;
	static int subquery = -1;
	static int scalar_subquery_expression = -1;
	static int par_subquery = -1;

	static int query_table_expression = -1;
	static int table_reference = -1;
	static int as = -1;

	static int select_term = -1;
	static int expr = -1;
	static int identifier = -1;
	static int dot = -1;
	static int star = -1;
	static int mult_op = -1;
	static int select = -1;
	static int select_list = -1;
	static int query_block = -1;
	static {
		// Grammar symbol ids are looked up once, when the class loads. Every tree test below
		// compares nodes against these ids.
		SqlEarley earley = SqlEarley.getInstance();
		where_clause = earley.getSymbol("where_clause");
		subquery = earley.getSymbol("subquery");
		scalar_subquery_expression = earley.getSymbol("scalar_subquery_expression");
		par_subquery = earley.getSymbol("par_subquery");
		query_table_expression = earley.getSymbol("query_table_expression");
		table_reference = earley.getSymbol("table_reference");
		as = earley.getSymbol("'AS'");
		select_term = earley.getSymbol("select_term");
		expr = earley.getSymbol("expr");
		identifier = earley.getSymbol("identifier");
		dot = earley.getSymbol("'.'");
		star = earley.getSymbol("'*'");
		mult_op = earley.getSymbol("mult_op");
		select = earley.getSymbol("select");
		select_list = earley.getSymbol("select_list");
		query_block = earley.getSymbol("query_block");
	}

	private static List<LexerToken> lex(String input) {
		return LexerToken.parse(input);
	}

	/**
	 * Each call uses a fresh Matrix on the shared parser instance and returns the root of the
	 * resulting parse forest.
	 */
	private static ParseNode parse(List<LexerToken> src) {
		SqlEarley earley = SqlEarley.getInstance();
		Matrix matrix = new Matrix(earley);
		earley.parse(src, matrix);
		return earley.forest(src, matrix);
	}

	/**
	 * Keys are table-reference nodes, or alias nodes when an alias exists. Values are table names,
	 * so two references to the same table stay separate. For "emp e", findTableAlias gives (e,
	 * emp): the key becomes the node "e" and the value "emp".
	 */
	public Map<ParseNode, String> tblNames(ParseNode root, List<LexerToken> src) {

		Map<ParseNode, String> ret = new TreeMap<ParseNode, String>();

		for (ParseNode node : getTableNodes(root)) {
			ParseNode tbl = node;
			String t = tbl.content(src);
			Pair<ParseNode, ParseNode> ppn = findTableAlias(tbl);
			if (ppn != null) {
				t = ppn.second().content(src);

				tbl = ppn.first();
				// Searches the token span of the chosen node for each of the three subquery kinds.
				// When exactly one kind is found, that node is the inline view. When both a scalar
				// and a table subquery are found, the one that starts later wins.
				ParseNode ordSubq = root.descendant(tbl.from, tbl.to, scalar_subquery_expression);
				ParseNode tabSubq = root.descendant(tbl.from, tbl.to, query_table_expression);
				ParseNode withSubq = root.descendant(tbl.from, tbl.to, par_subquery);

				ParseNode iView = null;
				if (ordSubq == null && tabSubq == null && withSubq != null) {
					iView = withSubq;
				} else if (ordSubq == null && withSubq == null && tabSubq != null) {
					iView = tabSubq;
				} else if (ordSubq != null && tabSubq == null && withSubq == null) {
					iView = ordSubq;
				} else if (ordSubq != null && tabSubq != null && ordSubq.from <= tabSubq.from) {
					iView = tabSubq;
				} else if (ordSubq != null && tabSubq != null && ordSubq.from >= tabSubq.from) {
					iView = ordSubq;
				}
				if (iView != null) {
					// When the inline view sits directly in a table reference, the key moves to
					// the last identifier child of that reference, which is the view's alias.
					ParseNode tabRef = iView.parent();
					if (tabRef.contains(table_reference)) {
						for (ParseNode child : tabRef.children()) {
							if (child.contains(identifier)) {
								tbl = child;
							}
						}
					}
				}

			}
			if (synonyms != null) {
				String prefix = null;
				String postfix = t;
				// A name lexed into exactly three tokens with "." in the middle is split into
				// schema and object. For example, "scott.emp" gives prefix "scott" and postfix
				// "emp". Any other shape is looked up with a null prefix.
				List<LexerToken> tmp = LexerToken.parse(postfix);
				if (tmp.size() == 3 && ".".equals(tmp.get(1).content)) {
					prefix = tmp.get(0).content;
					postfix = tmp.get(2).content;
				}
				String table = synonyms.getTable(prefix, postfix);
				if (table != null) {
					t = table;
				}
			}
			ret.put(tbl, t);
		}
		return ret;
	}

	/**
	 * Recursion stops at table references spanning fewer than 5 tokens; "scott.emp e" has 4
	 * tokens. Longer references, such as inline views, are searched inside. Where-clause subtrees
	 * are skipped, so tables in filter subqueries are never collected.
	 */
	private static List<ParseNode> getTableNodes(ParseNode root) {
		List<ParseNode> ret = new LinkedList<ParseNode>();
		for (ParseNode child : root.children()) {
			if (child.contains(table_reference) && child.to - child.from < 5) {
				ret.add(child);
			} else if (!child.contains(where_clause)) {
				ret.addAll(getTableNodes(child));
			}
		}
		return ret;
	}

	/**
	 * Keys a WITH view by the token two places before it, where the token just before is "as",
	 * lower-cased. Any other view is keyed "inline subquery", so a later one overwrites an earlier
	 * one. Select lists and where clauses are not searched.
	 */
	public static Map<String, ParseNode> getInlineViewNodes(ParseNode root, List<LexerToken> src) {
		Map<String, ParseNode> ret = new TreeMap<String, ParseNode>();
		for (ParseNode child : root.children()) {
			if (!child.contains(select_list)
					&& (child.contains(query_table_expression)
							|| child.contains(scalar_subquery_expression) || child.contains(par_subquery))) {

				for (ParseNode grandChild : child.children()) {
					if (grandChild.contains(subquery)) {
						String prior = src.get(child.from - 1).content;
						if ("as".equalsIgnoreCase(prior)) {
							ret.put(src.get(child.from - 2).content.toLowerCase(), grandChild);
						} else {
							ret.put("inline subquery", grandChild);
						}
					}
				}
			} else if (!child.contains(where_clause) && !child.contains(select_list)) {
				ret.putAll(getInlineViewNodes(child, src));
			}
		}
		return ret;
	}

	/**
	 * Per-query state written by fetchColumns and read by expandColumns, disambiguate and
	 * tableCount.
	 */
	private String _input = null;
	private List<LexerToken> _src;
	private Set<BasicSuggestedItem> dbColumns;
	private Map<String, String> _tblAliases;
	private Map<ParseNode, String> _tables;
	private String _prefix;
	private String _suffix;

	/**
	 * @param input
	 * @return null if columns cannot be determined
	 * @throws Exception
	 */
	public ArrayList<Column> fetchColumns(String input) throws Exception {
		// Defaults to short-circuiting, so a select list that needs no rewrite yields null.
		return fetchColumns(input, true);
	}

	public ArrayList<Column> fetchColumns(String input, boolean shortCircuit)
			throws Exception {

		_input = input;
		_src = lex(input);
		ParseNode root = parse(_src);

		_tables = tblNames(root, _src);
		ParseNode selectNode = getSelectList(getMainQueryBlock(root));
		if (selectNode == null)
			return null;
		// The select list is cut out by character offsets. For "select * from emp", _prefix is
		// "select " and _suffix is " from emp"; disambiguate later puts the expanded list between
		// them.
		int selBegin = _src.get(selectNode.from).begin;
		int selEnd = _src.get(selectNode.to - 1).end;
		_prefix = input.substring(0, selBegin);
		_suffix = input.substring(selEnd);
		ArrayList<Column> columns;
		columns = extractColumns(selectNode, _src, shortCircuit, excludeCondition());

		// Inline views are consulted only when the whole select list is a bare "*".
		if ("*".equals(selectNode.content(_src))) {
			Map<String, ParseNode> inlineViews = getInlineViewNodes(root, _src);
			if (inlineViews.size() > 0) {
				ParseNode candidate = inlineViews.get("inline subquery");
				if (candidate == null) {
					// With no anonymous view, the token after the select list's end (the first
					// name after FROM) is looked up among WITH names. In "with v as (...) select *
					// from v", that token is "v".
					candidate = inlineViews.get(_src.get(selectNode.to + 1).content.toLowerCase());
				}
				// No matching view leaves candidate null, so getSelectList returns null and the
				// database supplies the columns.
				selectNode = getSelectList(candidate);
				if (selectNode == null) {
					fetchDbCols();
					return columns;
				}

				// Short-circuit is off here, so the view's full column list always comes back.
				ArrayList<Column> inlineViewColumns = extractColumns(selectNode, _src, false, excludeCondition());

				if ("*".equals(selectNode.content(_src))) {
					fetchDbCols();
					return columns;
				}
				// Each view column is named by its alias, or else by the last token of a one-token
				// or three-token expression ("t.a" gives "a"). Its position in the list is kept as
				// the item's index.
				dbColumns = new TreeSet<BasicSuggestedItem>();
				for (int i = 0; i < inlineViewColumns.size(); i++) {
					Column c = inlineViewColumns.get(i);
					String colName = c.alias;
					if (colName == null) {
						ParseNode cExpr = c.colExpr;
						if (cExpr == null) {
							throw new Exception("cExpr == null");
						}
						if (cExpr.to - cExpr.from != 3 && cExpr.to - cExpr.from != 1) {
							throw new Exception("unexpected cExpr"); // identifier.dot.identifier
						}
						colName = _src.get(cExpr.to - 1).content;
					}
					BasicSuggestedItem item = new BasicSuggestedItem("COLUMN", null, colName, i);
					dbColumns.add(item);
				}
				// A single placeholder alias entry replaces the table mapping; expandColumns still
				// iterates _tables, not this map.
				_tblAliases = new TreeMap<String, String>();
				_tblAliases.put("anonymous!@#$^&*", "anonymous!@#$^&*");

				return columns;
			}
		}
		fetchDbCols();
		return columns;
	}

	/**
	 * @param selectNode
	 * @param _src
	 * @return null when the column list needs no expansion
	 */
	public static ArrayList<Column> extractColumns(ParseNode selectNode, List<LexerToken> _src, boolean shortCircuit,
			boolean excludeCondition) {
		// Any star in the list turns off short-circuit. A star never sits at token 0, because the
		// select list follows SELECT. Short-circuit is also turned off by an unnamed expression, a
		// missing alias or a repeated name. Null is returned only when every column already has a
		// distinct name and nothing is to be excluded.
		ArrayList<Column> columns = new ArrayList<Column>();
		if (starPosition(selectNode, _src) > 0) {
			shortCircuit = false;
		}
		Set<String> aliases = new HashSet<String>();
		for (ParseNode node : getColumnNodes(selectNode)) {
			Set<ParseNode> children = node.children();
			// A childless node is a single token, which serves as both the expression and the
			// name.
			if (children.size() == 0) {
				String colName = _src.get(node.from).content;
				columns.add(new Column(node, colName));
				if (aliases.contains(colName)) {
					shortCircuit = false;
				}
				aliases.add(colName);
				continue;
			}
			if (node.contains(expr)) {
				columns.add(new Column(node, null));
				shortCircuit = false;
				continue;
			}

			ParseNode column = null;
			String alias = null;
			int i = -1;
			// In the children's iteration order, child 0 is the column expression and child 1's
			// last token is the alias. A non-expression first child makes the whole select term
			// the column, with no alias.
			inner_loop: for (ParseNode child : children) {
				if (++i == 0) {
					if (child.contains(expr)) {
						column = child;
					} else if (node.contains(select_term)) {
						column = node;
						shortCircuit = false;
						break inner_loop;
					}
				}
				if (i == 1) {
					alias = _src.get(child.to - 1).content;
					break inner_loop;
				}

			}
			if (alias == null || aliases.contains(alias)) {
				shortCircuit = false;
			}
			columns.add(new Column(column, alias));
			aliases.add(alias);
		}
		if (shortCircuit && excludeCondition) {
			return null; // short-circuit
		} else {
			return columns;
		}
	}

	/**
	 * True only when both exclusion lists are null or empty.
	 */
	private boolean excludeCondition() {
		return (this.colNamesToExclude == null || this.colNamesToExclude.size() == 0)
				&& (this.colTypesToExclude == null || this.colTypesToExclude.size() == 0);
	}

	private void fetchDbCols() throws SQLException, Exception, ClassNotFoundException {
		// Detects a qualified star: a "." token immediately followed by "*". Any other token in
		// between resets the scan.
		boolean dotStar = false;
		boolean dot = false;
		for (LexerToken t : _src) {
			if (".".equals(t.content)) {
				dot = true;
			} else if (dot && "*".equals(t.content)) {
				dotStar = true;
			} else {
				dot = false;
			}
		}
		// Builds a map from reference text to resolved table name. For "from emp e", this gives
		// {"e" -> "emp"}.
		_tblAliases = new TreeMap<String, String>();
		for (ParseNode als : _tables.keySet()) {
			_tblAliases.put(als.content(_src), _tables.get(als));
		}

		dbColumns = null;
		if (_tables.size() == 1 && dotStar == false && resultSet != null) {
			dbColumns = resultSetColumns;
		} else {
			BasicInsightableOracleDatabase oracle = new BasicInsightableOracleDatabase(connName, false);
			if (0 < (optionBits & ExcludeVirtualColumns  ))
				oracle.excludeVirtualColumns = true;
			// Columns are requested for every table name in the alias map and capped at 999 rows.
			oracle.limit = 999;
			oracle.setTableAliases(_tblAliases);
			for (String alias : _tblAliases.keySet()) {
				oracle.prepareColumns(_tblAliases.get(alias), null);
			}
			oracle.adjustCase = false;
			dbColumns = oracle.fetch();
			// When columns come back from more than one owner, only those owned by the connected
			// user's schema, upper-cased, are kept.
			if (BasicSuggestedItem.countBasicOwners(dbColumns) > 1) {
				Set<BasicSuggestedItem> filtered = new TreeSet<BasicSuggestedItem>();
				String schema = oracle.getConnection().getMetaData().getUserName().toUpperCase();
				for (BasicSuggestedItem si : dbColumns) {
					if (schema.equals(si.getOwner())) {
						filtered.add(si);
					}
				}
				dbColumns = filtered;
			}
		}
	}

	/**
	 * Valid only after fetchColumns, because _tables is filled there.
	 */
	public int tableCount() {
		return _tables.size();
	}

	/**
	 * A null list, the short-circuit result, returns the query text unchanged. Otherwise the
	 * expanded list replaces the original select list. extraCols come first, without table
	 * prefixes.
	 */
	public String disambiguate(ArrayList<Column> columns, String[] extraCols) throws Exception {
		if (columns == null)
			return _input;
		return _prefix + expandColumns(columns, extraCols, ", ", false) + _suffix;
	}

	// @param extra : will not be prefixed with table
	public String expandColumns(ArrayList<Column> columns, String[] extra, String separator, boolean noAlias)
			throws Exception {
		// 1st phase: star ("*") expansion & "." and "*" removal if needed
		ArrayList<Column> converted = new ArrayList<Column>();
		// Phase one. A star column becomes one Column per matching database column. A plain column
		// of at most 3 tokens is kept unless a database column matching it is excluded. Any other
		// expression is kept with alias "col" when it has none.
		for (Column column : columns) {
			boolean containsStar = starPosition(column.colExpr, _src) > 0;
			String prefixDot = "";
			String first = "";
			// prefixDot becomes the upper-cased token before the first ".", plus the dot. For
			// "e.*" it is "E."; for a bare "*" it stays empty.
			for (ParseNode child : column.colExpr.children()) {
				if (child.contains(dot)) {
					prefixDot = first;
					break;
				} else {
					first = _src.get(child.from).content.toUpperCase() + ".";
				}
			}
			if (!prefixDot.startsWith("\"")) {
				prefixDot = prefixDot.toUpperCase();
			}
			// Matches columns of 1 or 2 tokens, or of 3 tokens whose middle token is ".".
			// Something like "sal*2" falls through to the "col" alias.
			if ((column.colExpr.to - column.colExpr.from != 3
					|| _src.get(column.colExpr.from + 1).content.equals("."))
					&& (column.colExpr.to - column.colExpr.from <= 3)) {
				if (containsStar) {
					for (ParseNode als : _tables.keySet()) {
						String talias = als.content(_src);
						if (!talias.startsWith("\"")) {
							talias = talias.toUpperCase();
						}
						// A qualified star keeps only the table whose alias matches its qualifier.
						// An unqualified star expands every table.
						if (prefixDot.length() > 0 && prefixDot.equals(talias + ".") == false) {
							continue;
						}
						for (BasicSuggestedItem col : dbColumns) {
							String colExpr = col.getName();
							List<LexerToken> src = LexerToken.parse(colExpr);
							boolean hasDot = false;
							if (1 < src.size()) {
								hasDot = ".".equals(src.get(1).content);
							}
							// A dotted database column name is used only under the table it starts
							// with. Undotted names are added for every table, and duplicates are
							// dropped by Column.equals.
							if (hasDot
									&& colExpr.startsWith(talias + ".") == false
									&& colExpr.toUpperCase().startsWith(talias + ".") == false
									|| isExcluded(col)) {
								continue;
							}
							Column c = new Column(null, colExpr);
							if (converted.contains(c) == false) {
								converted.add(c);
							}
						}
					}
				} else {
					if (column.colExpr != null) {
						boolean isListed = true;
						for (BasicSuggestedItem col : dbColumns) {
							String colExpr = column.colExpr.content(_src);
							// The qualifier is stripped at the first dot unless that dot lies
							// inside an unclosed quote, such as in a quoted name containing a dot.
							int dotPos = colExpr.indexOf('.');
							if (dotPos > 0) {
								String pref = colExpr.substring(0, dotPos);
								if (pref.startsWith("\"") && pref.endsWith("\"") == false) {
									dotPos = -1;
								}
							}

							if (dotPos >= 0) {
								colExpr = colExpr.substring(dotPos + 1);
							}
							if (colExpr.charAt(0) == '"') {
								colExpr = DBUtil.addDoubleQuote(colExpr.substring(1, colExpr.length() - 1));
							}
							// Unquoted names are matched upper-cased against the end of each
							// database column name, quoted names as written. Only an excluded
							// match drops the column.
							if ((colExpr.charAt(0) != '"' && col.getName().endsWith(colExpr.toUpperCase())
									&& isExcluded(col)) || (colExpr.charAt(0) == '"' && col.getName().endsWith(colExpr)
											&& isExcluded(col))) {
								isListed = false;
								break;
							}
						}
						if (isListed) {
							converted.add(new Column(column.colExpr, column.alias));
						}
					}
				}
			} else {
				converted.add(new Column(column.colExpr, column.alias != null ? column.alias : "col"));
			}
		}
		// 2nd phase: generate output string
		int sequence = 0;
		TreeSet<String> usedAliases = new TreeSet<String>();
		StringBuffer ret = new StringBuffer();
		// Extra names are listed first as name "name", always joined with ", " rather than the
		// given separator.
		for (String name : extra) {
			String comma = (ret.length() == 0 ? "" : ", ");
			ret.append(comma + name + " \"" + name + "\"");
		}
		for (Column column : converted) {
			String comma = (ret.length() == 0 ? "" : separator);
			String colExpr = "";
			String alias = column.alias;
			if (column.colExpr == null)
				colExpr = alias;
			else {
				// Expression text is taken from the original input by character offsets, so its
				// spacing and case are kept.
				int begin = _src.get(column.colExpr.from).begin;
				int end = _src.get(column.colExpr.to - 1).end;
				colExpr = _input.substring(begin, end);
			}
			if (alias == null)
				alias = _src.get(column.colExpr.to - 1).content;
			// A string-literal alias becomes "col", and an alias starting with a digit is
			// double-quoted.
			if (alias.startsWith("'"))
				alias = "col";
			if ('0' <= alias.charAt(0) && alias.charAt(0) <= '9')
				alias = '"' + alias + '"';
			// Keeps only the part after the last qualifying dot. "SCOTT.EMP.ENAME" finds a dot at
			// token 3 and gives "ENAME", while "E.ENAME" finds one at token 1.
			List<LexerToken> src = LexerToken.parse(alias);
			int lastDotIndex = -1;
			if (1 < src.size()) {
				if (".".equals(src.get(1).content)) {
					lastDotIndex = src.get(1).begin;
				}
			}
			if (3 < src.size()) {
				if (".".equals(src.get(3).content)) {
					lastDotIndex = src.get(3).begin;
				}
			}
			if (0 < lastDotIndex) {
				String prefix = alias.substring(0, lastDotIndex);
				alias = alias.substring(lastDotIndex + 1);
			}
			if (!alias.startsWith("\"")) {
				alias = alias.toUpperCase();
			}
			// Repeated aliases get a suffix from one counter shared by all repeats. Three ENAME
			// columns come out as ENAME, ENAME_0 and ENAME_1.
			for (String usedAlias : usedAliases) {
				if (usedAlias.equals(alias)) {
					alias = alias + "_" + sequence++;
					break;
				}
			}
			usedAliases.add(alias);
			// An alias or expression that is exactly a reserved word is double-quoted.
			if (isKeyword(alias)) {
				alias = '"' + alias + '"';
			}
			if (isKeyword(colExpr)) {
				colExpr = '"' + colExpr + '"';
			}
			// With noAlias, each entry still ends with a space after the expression.
			if (noAlias) {
				alias = "";
			}
			ret.append(comma + colExpr + " " + alias);
		}
		if (ret.toString().equals("")) {
			this._noCols = true;
		} else {
			this._noCols = false;
		}
		return ret.toString();
	}

	public String disambiguate(ArrayList<Column> columns) throws Exception {
		return disambiguate(columns, new String[] {});
	}

	/**
	 * On the first call, the positions of "all" and "whenever" in the keyword table are found. The
	 * token counts as reserved when it equals, ignoring case, any word in that inclusive range.
	 */
	private static boolean isKeyword(String token) {

		if (indAll == null) {
			// reserved words are taken from the range between "all" and "whenever"
			for (int i = 0; i < SqlKeywords.KW_words.length; i++) {
				if ("all".equalsIgnoreCase(SqlKeywords.KW_words[i])) {
					indAll = i;
				} else if ("whenever".equalsIgnoreCase(SqlKeywords.KW_words[i])) {
					indWhenever = i;
				}
			}
		}
		for (int i = indAll; i <= indWhenever; i++) {
			if (SqlKeywords.KW_words[i].equalsIgnoreCase(token)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filled once by isKeyword and shared by all instances.
	 */
	static Integer indAll = null;
	static Integer indWhenever = null;

	/**
	 * Grows with each exclusion found by isExcluded and is never cleared by this class.
	 */
	public Set<BasicSuggestedItem> excludedColumns = new TreeSet<BasicSuggestedItem>();

	/**
	 * Checks names before types. Any match records the column in excludedColumns as a side effect.
	 */
	private boolean isExcluded(BasicSuggestedItem col) {
		if (colNamesToExclude != null) {
			for (String name : colNamesToExclude) {
				if (name.equals(col.getName()) || col.getName().endsWith("." + name)) {
					excludedColumns.add(col);
					return true;
				}
			}
		}
		if (colTypesToExclude != null) {

			for (String type : colTypesToExclude) {
				if (type.equalsIgnoreCase(col.columnType)) {
					excludedColumns.add(col);
					return true;
				}
			}
		}
		return false;
	}

	private static Pair<ParseNode, ParseNode> findTableAlias(ParseNode p) {
		if (!p.contains(table_reference)) {
			return null;
		}
		Pair<ParseNode, ParseNode> ppn = null;
		// With no children (a bare name) or three (schema.name), the reference is both key and
		// name. Two children are split into an alias and a table expression. Any other shape
		// returns null, and tblNames then uses the whole text.
		if (p.children().size() == 0 || p.children().size() == 3) {
			ppn = new Pair<ParseNode, ParseNode>(p, p); // [x].[t]
		} else if (p.children().size() == 2) {
			ParseNode alias = null;
			ParseNode tbl = null;
			for (ParseNode child : p.children()) {
				if (child.contains(query_table_expression)) {
					tbl = child;
				} else if (child.contains(identifier)) {
					alias = child;
				}
			}
			if (alias != null && tbl != null) {
				ppn = new Pair<ParseNode, ParseNode>(alias, tbl);
			}
		}
		return ppn;
	}

	/**
	 * Follows, at each level, only the first child that is a subquery or query block, and returns
	 * the first query block reached.
	 */
	public static ParseNode getMainQueryBlock(ParseNode root) {
		if (root == null)
			return null;

		if (root.contains(query_block)) {
			return root;
		}
		for (ParseNode child : root.children()) {
			if (child.contains(subquery) || child.contains(query_block)) {
				return getMainQueryBlock(child);
			}
		}
		return null;
	}

	// a descendant of selStmt
	public static ParseNode getSelectList(ParseNode selStmt) {
		if (selStmt == null)
			return null;
		for (ParseNode desc : selStmt.descendants()) {
			if (isInParSqubquery(desc, selStmt) || !desc.contains(select_list)) {
				continue;
			}
			return desc;
		}
		return null;
	}

	/**
	 * Walks parents until it reaches root (false), a parenthesized subquery (true), or the top of
	 * the tree (false).
	 */
	private static boolean isInParSqubquery(ParseNode desc, ParseNode root) {
		if (desc == root) {
			return false;
		}

		if (desc == null) {
			return false;
		}
		if (desc.contains(par_subquery)) {
			return true;
		}

		return isInParSqubquery(desc.parent(), root);
	}

	/**
	 * Stops at each select term, and at a select list that is itself a star. Every other node is
	 * searched inside, so result order follows the tree.
	 */
	public static List<ParseNode> getColumnNodes(ParseNode node) {
		List<ParseNode> ret = new LinkedList<ParseNode>();
		if (node.contains(select_term) || (node.contains(select_list) && node.contains(star))) {
			ret.add(node);
		} else {
			for (ParseNode child : node.children()) {
				ret.addAll(getColumnNodes(child));
			}
		}
		return ret;
	}

	/**
	 * JavaBean containing an output column expression together with optional alias
	 *
	 */
	public static class Column implements Comparable {
		public ParseNode colExpr;
		public String alias;

		public Column(ParseNode colExpr, String alias) {
			this.colExpr = colExpr;
			this.alias = alias;
		}

		/**
		 * A Column with no expression sorts after one that has an expression. Two such Columns
		 * compare by alias; otherwise Columns compare by node, then by alias. equals uses this
		 * ordering, which is how expandColumns drops duplicate star columns.
		 */
		public int compareTo(Object o) {
			Column c = (Column) o;
			if (colExpr == null && c.colExpr != null) {
				return 1;
			} else if (colExpr != null && c.colExpr == null) {
				return -1;
			} else if (colExpr == null && c.colExpr == null) {
				return alias.compareTo(c.alias);
			}
			int firstcomp = colExpr.compareTo(c.colExpr);
			if (firstcomp != 0) {
				return firstcomp;
			}
			return alias.compareTo(c.alias);
		}

		public boolean equals(Object obj) {
			return this.compareTo(obj) == 0;
		}

		public String toString() {
			return colExpr.toString() + " As " + alias;
		}

	}

	/**
	 * Reflects the most recent expandColumns call.
	 */
	public boolean isEmptySelect() {
		return _noCols;
	}

	public boolean excludedColumns() {
		return (0 < excludedColumns.size());
	}

	/**
	 * @param column
	 * @return -1 if no asterisk
	 */
	public static int starPosition(ParseNode column, List<LexerToken> src) {
		// Returns the token index of the first single-token "*" that is not a multiplication
		// operator, so "sal * 2" gives -1.
		for (ParseNode d : column.descendants()) {
			if (d.from + 1 == d.to && "*".equals(src.get(d.from).content) && !d.contains(mult_op)) {
				return d.from;
			}
		}
		return -1;
	}
}
