/*
 * Runs a rule program, loaded as a resource, over SQL text and turns the parse nodes it matches
 * into character spans, which static helpers return as columns, tables, predicates, statements and
 * other fragments by symbol name. recognize builds a SqlProgram with this instance attached. The
 * public methods taking a Parsed target and a tuple map fill the instance's lists and maps, and
 * getAllTables, getDatabaseNames and the getters read those after recognize returns. reductPwd
 * works on its own, scanning tokens to mask passwords in place.
 */
package oracle.dbtools.app;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;

public class SqlRecognizer {

	static final String path = "/oracle/dbtools/app/";

	public static void main(String[] args) throws Exception {
		String input = Service.readFile("/Users/jdoe/eclipse-workspace/sandbox/src/example.sql");
		test(input);
	}
	
	/**
	 * Times two back-to-back reductPwd calls on the same text and prints each elapsed time in
	 * milliseconds; the masked output is discarded.
	 */
	private static void test(String input) {
		long t1 = System.currentTimeMillis();
		String output = reductPwd(input);
		System.out.println(System.currentTimeMillis() - t1);
		t1 = System.currentTimeMillis();
		output = reductPwd(input);
		System.out.println(System.currentTimeMillis() - t1);
	}
	
	public SqlRecognizer() {}

	/**
	 * Runs recognition only for its side effects: the returned map is dropped, and what remains is
	 * the callback-filled state, such as referencedObjects, that execute_immediate reads.
	 */
	public SqlRecognizer(String input) {
		input = massage(input);
		List<LexerToken> src = Lexer.parse(input);
		Map<String, Set<Long>> output = recognize(input, src);
	}
	
	public Map<String, Set<Long>> recognize(String input, List<LexerToken> src) {
		return recognize(input, src, null);
	}

	/**
	 * Returns a map from unquoted predicate name to a set of packed character spans, or null when
	 * the program fails with anything other than a SyntaxError. The rule program is reread on
	 * every call.
	 */
	public Map<String, Set<Long>> recognize(String input, List<LexerToken> src, String extraSymbol) {
		try {
			String recognitionPrg = Service.readFile(Obfuscator.class, "/oracle/dbtools/app/recognize.prg");
			// append a rule for the extra symbol unless the program already defines one
			if (extraSymbol != null) {
				// Looks for the quoted symbol name directly followed by a colon, which is how a
				// rule head appears; for extraSymbol withClause the appended rule is "withClause":
				// [withClause) withClause;
				List<LexerToken> tmp = Lexer.parse(recognitionPrg);
				boolean found = false;
				LexerToken prior = null;
				for (LexerToken t : tmp) {
					if (":".equals(t.content) && prior != null && prior.content.equals("\"" + extraSymbol + "\"")) {
						found = true;
						break;
					}
					prior = t;
				}
				if (!found) {
					recognitionPrg = recognitionPrg + "\n\"" + extraSymbol + "\": [" + extraSymbol + ") "
							+ extraSymbol + ";";
				}
			}
			SqlProgram program = new SqlProgram(recognitionPrg, this, null, null, false);
			Map<String, MaterializedPredicate> predicateVectors = program.run(input, this);
			Map<String, Set<Long>> ret = new TreeMap<>();
			// Only quoted predicate names are reported; a key such as "columnSelect" with quotes
			// becomes columnSelect in the result, and unquoted helper predicates are skipped.
			for (String key : predicateVectors.keySet()) {
				if (!key.startsWith("\""))
					continue;
				String unquotedPredicateName = key.substring(1, key.length() - 1);
				fetch(unquotedPredicateName, src, predicateVectors, ret);
			}
			return ret;
		} catch (SyntaxError e) {
			throw e;
		} catch (AssertionError e) {
			System.err.println(e.getMessage());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds one entry to ret only if the predicate has an attribute of its own name. Each matched
	 * node's token range from..to (end exclusive) becomes the begin offset of its first token and
	 * end offset of its last, packed by Service.lPair. For from=2 and to=5, tokens 2 and 4 give
	 * the span. Equal spans collapse in the set.
	 */
	private void fetch(String predicate, List<LexerToken> src, Map<String, MaterializedPredicate> predicateVectors,
			Map<String, Set<Long>> ret) {
		MaterializedPredicate symbols = predicateVectors.get("\"" + predicate + "\"");
		Set<Long> intervals = new HashSet<>();
		if (null == symbols.getAttribute(predicate))
			return;
		ret.put(predicate, intervals);
		for (Tuple t : symbols.getTuples()) {
			ParseNode pc = (ParseNode) symbols.getAttribute(t, predicate);
			LexerToken first = src.get(pc.from);
			LexerToken lastTok = src.get(pc.to - 1);
			intervals.add(Service.lPair(first.begin, lastTok.end));
		}
	}

	public static Map<Integer, String> fragmentAtLocation(String input, String targetSymbol) {
		List<LexerToken> src = Lexer.parse(input);
		return fragmentAtLocation(input, src, targetSymbol);
	}

	/**
	 * Maps each match's start offset to its text. The TreeMap keeps offsets ascending, and two
	 * spans with the same start keep only whichever is put last. Empty token lists or a null
	 * recognition result give an empty map.
	 */
	public static Map<Integer, String> fragmentAtLocation(String input, List<LexerToken> src, String targetSymbol) {
		Map<Integer, String> ret = new TreeMap<>();
		if (input == null || src.size() == 0) {
			return ret;
		}
		SqlRecognizer o = new SqlRecognizer();
		Map<String, Set<Long>> output = o.recognize(input, src, targetSymbol);
		if (output == null) {
			return ret;
		}
		for (String symbol : output.keySet()) {
			if (targetSymbol.equals(symbol)) {
				for (Long interval : output.get(symbol)) {
					int from = Service.lX(interval);
					int to = Service.lY(interval);
					ret.put(from, input.substring(from, to));
				}
			}
		}
		return ret;
	}

	/**
	 * Turns the fragments into a list in text order. Ascending TreeMap keys let the check at each
	 * step hold.
	 */
	public static List<String> getList(String input, String targetSymbol) {
		Map<Integer, String> tmp = fragmentAtLocation(input, targetSymbol);
		List<String> ret = new LinkedList<>();
		int lastPos = -1;
		for (int pos : tmp.keySet()) {
			if (pos <= lastPos)
				throw new AssertionError("pos <= lastPos");
			ret.add(tmp.get(pos));
			lastPos = pos;
		}
		return ret;
	}

	public static List<String> getColumns(String input) {
		return getList(input, "columnSelect");
	}

	/**
	 * Maps each select term to the column text it uses. A term that parses as a plain column maps
	 * to itself. Otherwise the child holding a column gives the expression and the last token of
	 * the as_alias child gives the key, so a term like sal s yields s to sal. Terms missing either
	 * part are left out.
	 */
	public static Map<String, String> getColumnMap(String input) {
		List<String> columns = getColumns(input);
		Map<String, String> ret = new HashMap<>();
		// One partial recognizer, started at select_term, is reused for every column fragment.
		SqlEarley earley = SqlEarley.newPartialRecognizer(new String[] { "select_term" });
		for (String column : columns) {
			List<LexerToken> src = Lexer.parse(column);
			ParseNode root = earley.parse(src);
			if (root.contains("column")) {
				ret.put(column, column);
			} else {
				String colexpr = null;
				String alias = null;
				for (ParseNode child : root.children()) {
					if (child.contains("column"))
						colexpr = column.substring(src.get(child.from).begin, src.get(child.to - 1).end);
					if (child.contains("as_alias"))
						alias = column.substring(src.get(child.to - 1).begin, src.get(child.to - 1).end);
				}
				if (colexpr != null && alias != null)
					ret.put(alias, colexpr);
			}
		}
		return ret;
	}

	public static List<String> getTables(String input) {
		return getList(input, "tableFrom");
	}

	/**
	 * Starts with a fresh list that the allTables callback fills while recognize runs.
	 */
	public static List<String> getAllTables(String input) {
		SqlRecognizer o = new SqlRecognizer();
		o.tables = new LinkedList<>();
		List<LexerToken> src = Lexer.parse(input);
		o.recognize(input, src);
		return o.tables;
	}

	/**
	 * Starts with a fresh list that the database_names callback fills while recognize runs.
	 */
	public static List<String> getDatabaseNames(String input) {
		SqlRecognizer o = new SqlRecognizer();
		o.databases = new LinkedList<>();
		List<LexerToken> src = Lexer.parse(input);
		o.recognize(input, src);
		return o.databases;
	}

	public static List<String> getPredicates(String input) {
		return getList(input, "predicateWhere");
	}

	public static List<String> getOrderBy(String input) {
		return getList(input, "orderBy");
	}

	public static List<String> getGroupBy(String input) {
		return getList(input, "groupBy");
	}

	/**
	 * Braces around the whole text are stripped before statements are split out.
	 */
	public static List<String> getStatements(String input) {
		input = massage(input);
		return getList(input, "sql_statement");
	}

	public static List<String> getAssignedBinds(String input) {
		input = massage(input);
		return getList(input, "assignedBind");
	}

	/**
	 * Returns the start offsets of the matches in ascending order.
	 */
	public static int[] getMatchRecognizeProblematicSymbols(String input) {
		Map<Integer, String> map = fragmentAtLocation(input, "matchRecognizeProblematicSymbols");
		int[] ret = new int[map.size()];
		int pos = 0;
		for (int i : map.keySet())
			ret[pos++] = i;
		return ret;
	}

	/**
	 * Returns the start and end of one withClause span, or null when recognition fails or finds
	 * none. With several spans, which one comes back depends on the iteration order of the
	 * HashSet.
	 */
	public static Pair<Integer, Integer> getWithClauseSpan(String input) {
		SqlRecognizer o = new SqlRecognizer();
		Map<String, Integer> ret = new TreeMap<>();
		List<LexerToken> src = Lexer.parse(input);
		Map<String, Set<Long>> output = o.recognize(input, src, "withClause");
		if (output == null) {
			return null;
		}
		for (String symbol : output.keySet()) {
			if ("withClause".equals(symbol)) {
				for (Long interval : output.get(symbol)) {
					int from = Service.lX(interval);
					int to = Service.lY(interval);
					return new Pair<Integer, Integer>(from, to);
				}
			}
		}
		return null;
	}
	
	/**
	 * Trims, then removes one pair of enclosing braces only when the text is longer than two
	 * characters, so {x} becomes x while {} stays as it is.
	 */
	private static String massage(String input) {
		input = input.trim();
		if (2 < input.length() && input.startsWith("{") && input.endsWith("}")) {
			input = input.substring(1, input.length()-1);
		}
		return input;
	}
	
	/**
	 * Fully parses the text and collects the text of every column node under any
	 * constraint_clauses node. Names seen before are skipped, so each column appears once in
	 * first-seen order even when nested clauses are visited again.
	 */
	public static LinkedList<String> getConstraintClausePrimitives(String input) {
		List<LexerToken> src = Lexer.parse(input);
		ParseNode root = SqlEarley.getInstance().parse(src);
		LinkedList<String> ret = new LinkedList<>();
		for (ParseNode child : root.descendants()) {
			if (child.contains("constraint_clauses")) {
				for (ParseNode column : child.descendants()) {
					if (column.contains("column")) {
						String col = column.content(src);
						if (ret.contains(col))
							continue;
						ret.add(col);
					}
				} 
			}
		}
		return ret;
	}

	/**
	 * Role fragments take priority; user fragments are searched only when no role is found.
	 */
	public static Map<Integer, String> getUserOrRole(String input) {
		Map<Integer, String> ret = fragmentAtLocation(input, "role");
		if (0 < ret.size())
			return ret;
		return fragmentAtLocation(input, "user");
	}

	public List<String> getObjectNames() {
		return names;
	}

	/**
	 * Tries the name exactly as given, then its Service.handleMixedCase form.
	 */
	public String getObjectType(String name) {
		String ret = objects.get(name);
		if (ret != null)
			return ret;
		return objects.get(Service.handleMixedCase(name));
	}

	/**
	 * A dependent name is treated as built in when its upper case equals an entry or starts with
	 * the entry plus an opening parenthesis, so VARCHAR2(30) is matched through VARCHAR2. Repeated
	 * entries do no harm.
	 */
	static String[] builtInTypePrefixes = new String[] { "CHAR", "VARCHAR", "NCHAR", "NVARCHAR",
			"DATE", // standard datetime type
			"TIMESTAMP", // ANSI type
			"INTERVAL", // ANSI type
			"BLOB", "CLOB", "NCLOB", "BFILE", "LONG", "RAW", // RAW & LONG RAW
			"NUMBER", "FLOAT", "BINARY", // BINARY_FLOAT & BINARY_DOUBLE
			"ROWID", "UROWID",
			"VARCHAR2", "MLSLABEL",
			"UROWID", "DBMS_ID", "DBMS_QUOTED_ID", "DBMS_ID_30", "DBMS_QUOTED_ID_30", "DBMS_ID_128", "VARCHAR", // standard
																													// SQL
																													// type
			"STRING",
			"LONG", "RAW", "\"LONG RAW\"", "ROWID", "CHAR", "CHARACTER", "\"CHARACTER VARYING\"", "\"CHAR VARYING\"",
			"\"NATIONAL CHARACTER\"", "\"NATIONAL CHAR\"", "\"NCHAR\"", "\"NVARCHAR2\"" };

	/**
	 * Compared only for exact upper-case equality in getReferencedTypes.
	 */
	static String[] standard = new String[] { "COALESCE", "COMMIT", "COMMIT_CM", "COMPOSE", "CONCAT", "CONTINUE",
			"CONVERT", "COS", "COSH", "CUBE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "DBTIMEZONE",
			"DECODE", "DECOMPOSE", "DEREF", "DUMP", "EMPTY_BLOB", "EMPTY_CLOB", "EXISTS", "EXP", "FLOOR", "FROM_TZ",
			"GLB", "GREATEST", "GREATEST_LB", "GROUPING", "HEXTORAW", "INITCAP", "INSTR", "INSTR2", "INSTR4", "INSTRB",
			"INSTRC", "ISNCHAR", "IS_JSON", "IS_NOT_JSON", "JSON_ARRAY", "JSON_EQUAL", "JSON_EXISTS", "JSON_OBJECT",
			"JSON_QUERY", "JSON_SCALAR", "JSON_SERIALIZE", "JSON_VALUE", "LAST_DAY", "LEAST", "LEAST_UB", "LENGTH",
			"LENGTH2", "LENGTH4", "LENGTHB", "LENGTHC", "LEVEL", "LN", "LOCALTIME", "LOCALTIMESTAMP", "LOG", "LOWER",
			"LPAD", "LTRIM", "LUB", "MONTHS_BETWEEN", "NANVL", "NCHARTOROWID", "NCHR", "NEW_TIME", "NEXT_DAY",
			"NHEXTORAW", "NLSSORT", "NLS_CHARSET_DECL_LEN", "NLS_CHARSET_ID", "NLS_CHARSET_NAME", "NLS_INITCAP",
			"NLS_LOWER", "NLS_UPPER", "NULLFN", "NULLIF", "NUMTODSINTERVAL", "NUMTOYMINTERVAL", "NVL", "NVL2", "POWER",
			"RAWTOHEX", "RAWTONHEX", "REF", "REGEXP_COUNT", "REGEXP_INSTR", "REGEXP_LIKE", "REGEXP_REPLACE",
			"REGEXP_SUBSTR", "REMAINDER", "REPLACE", "ROLLBACK_NR", "ROLLBACK_SV", "ROLLUP", "ROUND",
			"ROUND_TIES_TO_EVEN", "ROWID ", "ROWIDTOCHAR", "ROWIDTONCHAR", "ROWLABEL", "ROWNUM", "RPAD", "RTRIM",
			"SAVEPOINT", "SESSIONTIMEZONE", "SET", "SET_TRANSACTION_USE", "SIGN", "SIN", "SINH", "SOUNDEX", "SQLCODE",
			"SQLERRM", "SQRT", "SUBSTR", "SUBSTR2", "SUBSTR4", "SUBSTRB", "SUBSTRC", "SYS$LOB_REPLICATION", "SYSDATE",
			"SYSTIMESTAMP", "SYS_AT_TIME_ZONE", "SYS_CONTEXT", "SYS_EXTRACT_UTC", "SYS_GUID", "SYS_LITERALTODATE",
			"SYS_LITERALTODSINTERVAL", "SYS_LITERALTOTIME", "SYS_LITERALTOTIMESTAMP", "SYS_LITERALTOTZTIME",
			"SYS_LITERALTOTZTIMESTAMP", "SYS_LITERALTOYMINTERVAL", "TAN", "TANH", "TO_ANYLOB", "TO_BINARY_DOUBLE",
			"TO_BINARY_FLOAT", "TO_BLOB", "TO_BOOLEAN", "TO_CHAR", "TO_CLOB", "TO_DATE", "TO_DSINTERVAL", "TO_LABEL",
			"TO_MULTI_BYTE", "TO_NCHAR", "TO_NCLOB", "TO_NUMBER", "TO_RAW", "TO_SINGLE_BYTE", "TO_TIME", "TO_TIMESTAMP",
			"TO_TIMESTAMP_TZ", "TO_TIME_TZ", "TO_YMINTERVAL", "TRANSLATE", "TRIM", "TRUNC", "TZ_OFFSET", "UID",
			"UNISTR", "UPPER", "UROWID ", "USER", "USERENV", "VALUE", "VSIZE", "XOR" };

	static String[] dbms_standard = new String[] { "APPLYING_CROSSEDITION_TRIGGER", "INSTANCE_NUM", "ROLLBACK_SV",
			"CLIENT_IP_ADDRESS", "IS_ALTER_COLUMN", "SAVEPOINT", "COMMIT", "IS_CREATING_NESTED_TABLE", "SERVER_ERROR",
			"COMMIT_CM", "IS_DROP_COLUMN", "SERVER_ERROR_DEPTH", "DATABASE_NAME", "IS_SERVERERROR", "SERVER_ERROR_MSG",
			"DELETING", "LOGIN_USER", "SERVER_ERROR_NUM_PARAMS", "DES_ENCRYPTED_PASSWORD", "ORA_MAX_NAME_LEN_SUPPORTED",
			"SERVER_ERROR_PARAM", "DICTIONARY_OBJ_NAME", "ORIGINAL_SQL_TXT", "SET_TRANSACTION_USE",
			"DICTIONARY_OBJ_NAME_LIST", "PARTITION_POS", "SQL_TXT", "DICTIONARY_OBJ_OWNER", "PRIVILEGE_LIST",
			"SYSEVENT", "DICTIONARY_OBJ_OWNER_LIST", "RAISE_APPLICATION_ERROR", "SYS_GETTRIGGERSTATE",
			"DICTIONARY_OBJ_TYPE", "REVOKEE", "UPDATING", "GRANTEE", "ROLLBACK_NR", "WITH_GRANT_OPTION", "INSERTING" };

	/**
	 * Filters dependentObjects down to user types. It drops built-in and standard names, DUAL,
	 * anything in the SYS schema and DBMS_SQL, and repeated entries, keeping first-seen order.
	 */
	public List<String> getReferencedTypes() {
		List<String> ret = new LinkedList<>();
		l1: for (String t : dependentObjects) {
			for (String b : builtInTypePrefixes) {
				if (t.toUpperCase().equals(b) || t.toUpperCase().startsWith(b + "(")) {
					continue l1;
				}
			}
			for (String b : standard) {
				if (t.toUpperCase().equals(b)) {
					continue l1;
				}
			}
			for (String b : dbms_standard) {
				if (t.toUpperCase().equals(b)) {
					continue l1;
				}
			}
			if (t.toUpperCase().equals("DUAL")) {
				continue;
			}
			// Without a dot, indexOf gives -1, substring(0, -1) throws and prefix stays null,
			// while postfix becomes the whole name. So SYS.DBMS_OUTPUT is dropped by its prefix,
			// and both X.DBMS_SQL and DBMS_SQL are dropped by their postfix.
			int dot = t.indexOf('.');
			String prefix = null;
			try {
				prefix = t.substring(0, dot);
			} catch (Exception e) {
			}
			String postfix = t.substring(dot + 1);
			if ("SYS".equalsIgnoreCase(prefix)) {
				continue;
			}
			if ("DBMS_SQL".equalsIgnoreCase(postfix)) {
				continue;
			}
			if (ret.contains(t))
				continue;
			ret.add(t);
		}
		return ret;
	}

	/**
	 * Returns the start offsets of return matches in ascending order.
	 */
	public static int[] getReturns(String input) {
		Map<Integer, String> map = fragmentAtLocation(input, "return");
		int[] ret = new int[map.size()];
		int pos = 0;
		for (int i : map.keySet())
			ret[pos++] = i;
		return ret;
	}

	/* Masks passwords following IDENTIFIED BY, a slash, or a data pump -enp/-encryptionpassword option */
	public static String reductPwd(String stmt) {
		String ret = stmt;
		try {
			List<LexerToken> src = Lexer.parse(ret);
			ParseNode root = null;
			// Keys run from the highest offset down, so each replacement, which can change the
			// text length, happens after all the later ones and the earlier offsets stay valid.
			Map<Integer, String> map = new TreeMap<>(Collections.reverseOrder());
			boolean sawDP = false;
			boolean sawMinus = false;
			boolean sawPwd = false;
			boolean sawIdentified = false;
			boolean sawBy = false;
			boolean sawSlash = false;
			int pos = -1;
			for (LexerToken t : src) {
				++pos;
				// The token right after identified by or a slash is masked only if the grammar
				// places a password_value leaf at that position. The full parse is done lazily and
				// at most once, only when such a token turns up.
				if (sawBy | sawSlash) {
					sawBy = false;
					sawSlash = false;
					if (root == null) 
						root = SqlEarley.getInstance().parse(src);
					ParseNode leafAtPos = root.leafAtPos(pos);
					if (leafAtPos == null)
						continue;
					if (leafAtPos.contains("password_value")) {
						map.put(t.begin, t.content);						
					} 
					continue;
				}
				// The token right after -enp or -encryptionpassword is masked with no grammar
				// check.
				if (sawPwd) {
					sawMinus = false;
					sawPwd = false;
					map.put(t.begin, t.content);
					continue;
				} 
				if (sawMinus) {
					if ("enp".equalsIgnoreCase(t.content) || "encryptionpassword".equalsIgnoreCase(t.content)) {
						sawPwd = true;
						continue;
					}
					sawMinus = false;
					continue;
				}
				// A minus counts only after a data pump keyword has been seen. sawDP is never
				// cleared, so later minus options anywhere in the text are checked too.
				if (sawDP && "-".equalsIgnoreCase(t.content)) {
					sawMinus = true;
					continue;
				}
				if ("dp".equalsIgnoreCase(t.content) || 
						"dpu".equalsIgnoreCase(t.content) ||
						"dpum".equalsIgnoreCase(t.content) ||
						"dpump".equalsIgnoreCase(t.content) ||
						"datapump".equalsIgnoreCase(t.content)) {
					sawDP = true;
					continue;
				}
				
				// sawIdentified stays set across other tokens until a by arrives, and a by without
				// it clears both flags.
				if ("identified".equalsIgnoreCase(t.content)) {
					sawIdentified = true;
					sawBy = false;
					continue;
				}				
				if ("by".equalsIgnoreCase(t.content)) {
					if (sawIdentified) {
						sawBy = true;
						sawIdentified = false;
						continue;
					}
					sawIdentified = false;
					sawBy = false;
				}
				if ("/".equalsIgnoreCase(t.content)) {
					sawSlash = true;
					continue;
				}
			}
			for (int key : map.keySet()) {
				String pwd = map.get(key);
				// Values starting with an ampersand are substitution variables and are left in
				// place.
				if (pwd.startsWith("&"))
					continue;
				// The password is replaced by a fixed mask built by Service.identln, whatever its
				// length.
				ret = ret.substring(0, key) + Service.identln(6, "", "*") + ret.substring(key + pwd.length());
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	public Map<Integer, String> getObjectReferences() {
		return referencedObjects;
	}
	
	/**
	 * Filled by allTables in first-seen order without repeats.
	 */
	private List<String> 		tables = new LinkedList<>();
	private List<String> 		databases = new LinkedList<>();
	/**
	 * Keeps the first type seen for each object name; names lists the same names in insertion
	 * order.
	 */
	private Map<String, String>	objects = new HashMap<>();
	private LinkedList<String>	names = new LinkedList<>();
	/**
	 * Maintained by add so that one name is not held both with and without its schema.
	 */
	private List<String>		dependentObjects = new LinkedList<>();
	/**
	 * Keyed by the start offset of each reference, so the getter returns references in text order.
	 */
	private	Map<Integer, String> referencedObjects = new TreeMap<>();
	
	/**
	 * Only the first token of the tableFrom node is taken as the table name.
	 */
	public void allTables(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("tableFrom");
		String name = target.getSrc().get(node.from).content;
		if (!tables.contains(name))
			tables.add(name);
		add(name);
	}
	
	/**
	 * Quoted literal tokens have their enclosing quote characters removed from both name and type.
	 * A repeated name keeps its first type.
	 */
	public void objects(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("object_name");
		String name = target.getSrc().get(node.from).content;
		if (name.charAt(0) == '\'') {
			name = name.substring(1, name.length()-1);
		}
		ParseNode t = tuple.get("object_type");
		String type = target.getSrc().get(t.from).content;
		if (type.charAt(0) == '\'') {
			type = type.substring(1, type.length()-1);
		}		
		if (!objects.containsKey(name)) {
			objects.put(name, type);
			names.add(name);
		}
	}
	
	/**
	 * A one-token type followed by a dot and another token is joined into a qualified name, so pkg
	 * . proc becomes pkg.proc. The size check makes sure the token after the dot exists.
	 */
	public void references(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("type");
		String name = node.content(target.getSrc());
		if (node.from+1 == node.to && node.to < target.getSrc().size() - 1) {
			LexerToken dot = target.getSrc().get(node.to);
			if (dot != null) {
				if (".".equals(dot.content)) {
					name = name + "." + target.getSrc().get(node.to+1).content;
				}
			}
		}
		add(name);
	}
	
	/**
	 * Adds a name unless an equal one (compared through Service.handleMixedCase) is already there.
	 * A bare name matching the tail of a qualified entry is dropped, so with HR.EMP held, EMP is
	 * ignored. A qualified name replaces a matching bare entry, so with EMP held, HR.EMP is
	 * appended and EMP removed.
	 */
	private void add(String name) {
		int iName = name.indexOf('.');
		String delete = null, add = name;
		for (String cmp : dependentObjects) {
			int iCmp = cmp.indexOf('.');
			if ((iName < 0 && iCmp < 0) || (0 < iName && 0 < iCmp)) {
				/* Either both names are schema qualified */
				/* Or neither of them is */
				if (Service.handleMixedCase(name).equals(Service.handleMixedCase(cmp))) {
					add = null;
					break;				
				}
			}
			/* name is not schema qualified, cmp is */
			if (iName < 0 && 0 < iCmp) {
				String cmp2 = cmp.substring(iCmp+1);
				if (Service.handleMixedCase(name).equals(Service.handleMixedCase(cmp2))) {
					add = null;
					break;				
				}
			}
			/* name is schema qualified, cmp is not */
			if (iCmp < 0 && 0 < iName) {
				String name2 = name.substring(iName+1);
				if (Service.handleMixedCase(name2).equals(Service.handleMixedCase(cmp))) {
					delete = cmp;
					add = name;
					break;				
				}			
			}
		}
		if (add != null) {
			dependentObjects.add(add);		
		}
		if (delete != null) {
			dependentObjects.remove(delete);
		}		
	}
	
	/**
	 * Names declared locally, which global_names leaves out of referencedObjects.
	 */
	private Set<String> localNames = new TreeSet<>();
	public void local_names(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("object");
		String name = node.content(target.getSrc());
		localNames.add(name);
	}
	
	/**
	 * Records a name unless it equals a local name or starts with one followed by a dot. A second
	 * reference at the same offset overwrites the first.
	 */
	public void global_names(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("object");
		String name = node.content(target.getSrc());
		for (String cmp : localNames) {
			if (name.equals(cmp) || name.startsWith(cmp + ".")) {
				return;
			}
		}
		referencedObjects.put(target.getSrc().get(node.from).begin, name);
	}
	
	public void execute_immediate(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("node");
		String code = target.getSrc().get(node.from).content;
		// The enclosing quote characters of the literal are removed, and the text is recognized on
		// its own. The positions found inside it are shifted by the offset of the literal's first
		// inner character so they refer to the outer text.
		code = code.substring(1, code.length()-1);
		int offset = target.getSrc().get(node.from).begin + 1;
		SqlRecognizer r = new SqlRecognizer(code);
		Map<Integer, String> objects = r.getObjectReferences();
		for (int pos : objects.keySet()) {
			// If the literal begins at offset 100, the inner text starts at 101, so a reference
			// found at inner position 7 is stored at 108.
			this.referencedObjects.put(pos + offset, objects.get(pos));
		}
	}
	
	/**
	 * Adds each database name once, in first-seen order.
	 */
	public void database_names(Parsed target, Map<String, ParseNode> tuple) {
		ParseNode node = tuple.get("name");
		String name = node.content(target.getSrc());
		if (!databases.contains(name))
			databases.add(name);		
	}
}
