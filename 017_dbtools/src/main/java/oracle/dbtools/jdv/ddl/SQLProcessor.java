package oracle.dbtools.jdv.ddl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.graphql.GQLParser;
import oracle.dbtools.parser.plsql.SqlEarley;

/** 
 * 
 * Class for processing SQL DDL for GraphQL Duality Views using the dbtools GraphQL Parser for SQL.
 *
 **/
public class SQLProcessor {

	private static final String KEEP_NESTED = "KEEP_NESTED";
	private static final String KEEP = "KEEP";
	private static final String FLEX_COLUMN = "flex_column";
	private static final String JSON_COL_TAGS = "json_col_tags";
	private static final String COLUMN_TAGS_CLAUSE = "column_tags_clause";
	private static final String WHERE_TAGS_CLAUSE_OPTION = "where_tags_clause_option";
	private static final String TABLE_TAGS_CLAUSE = "table_tags_clause";
	public static final String FROM_CLAUSE = "from_clause";
	public static final String OBJECT_TYPE_COLUMN = "COLUMN";
	public static final String TRUE = "true";
	public static final String NESTED = "nested";
	public static final String SINGLETON = "singleton";
	public static final String OBJECT_GEN_CLAUSE = "object_gen_clause";
	public static final String OBJECT_TYPE_TABLE = "TABLE";
	public static final String SUBQUERY = "subquery";
	public static final String QUERY_BLOCK = "query_block";
	public static final String KEY_VALUE_CLAUSE = "key_value_clause";
	public static final String STRING_LITERAL = "string_literal";
	public static final String DUALITY_SUBQUERY = "duality_subquery";
	public static final String SCALAR_SUBQUERY_EXPRESSION = "scalar_subquery_expression";
	public static final String ENTRY = "entry";
	public static final String COMPARISON_CONDITION = "comparison_condition";
	public static final String COLUMN = "column";
	public static final String JSON_COLUMN_REF = "json_column_ref";
	public static final String IDENTIFIER = "identifier";
	public static final String SELECTION_SET = "selectionSet";
	public static final String ARGUMENT = "argument";
	public static final String ARGUMENTS = "arguments";

	public SQLProcessor() {

	}
	
	/**
	 * Parses a JDRV given its defining SQL and creates a nested JDVElements structure.
	 * @param definition The JDRV DDL, where the vidual name may be ommitted.
	 * @param owner An owner may be specified in the database and must agree with one provided in definition.
	 * @param name The JDRV name  may be provided but must agree with one provided in definition.
	 * @return A root JDRVElement object that is the parent of all the tables defined in the JDRV and all their columns.
	 * @throws IOException if it is unable to parse the SQL.
	 */
	public static JDVElement getDVRootDefinition(String definition, String owner, String name) throws IOException{
		Earley earley = null;
		String input = definition;
		String viewName = name;
		if(owner != null && !owner.isEmpty()) {
			viewName = owner +"."+viewName;
		}
		// Bare bodies without a CREATE header get a synthetic header using owner.name, so the
		// parser always sees a full statement; a null name yields the literal text "null" in that
		// header.
		if(!definition.trim().toUpperCase(Locale.ROOT).startsWith("CREATE ")) {
			input = "CREATE EDITIONABLE JSON RELATIONAL DUALITY VIEW "
					+viewName+" as \n" + definition;
		}
		// The presence of "SELECT " anywhere picks the SQL grammar; otherwise the GraphQL grammar
		// is used.
		if(input.toUpperCase(Locale.ROOT).indexOf("SELECT ")>-1){
			earley = SqlEarley.getInstance();
		}else{
			earley = GQLParser.getInstance() ;
		}
		final List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		earley.parse(src, matrix);
		final ParseNode node = earley.forest(src, matrix);
		JDVElement root = null;
		JDVElement current = null;
		boolean rootFound = false;
		Stack<JDVElement> stack = new Stack<>();
		List<String> createTokens = new ArrayList<String>();
		JDVElement el = null;
		boolean unnested = false;
		// Sentinel larger than any realistic token index, so no node counts as inside the root
		// object clause until object_gen_clause is found and this is reset to its end.
		int object_gen_clause_end = 1000000;
		int rootFromIndex = 0;
		Map<String, JDVElement> elementsMap = new HashMap<String, JDVElement>();
		boolean from = false;
		int fromIndex = 0;
		boolean where = false;
		// Descendants are visited in parse order, so entries, subqueries and FROM identifiers
		// arrive in source order and a single pass can build the tree with a stack.
		for(final ParseNode pn : node.descendants()){
			// Only nodes within the root object_gen_clause are treated as entries or nested
			// tables; everything before it is collected as header identifiers.
			if(rootFound && pn.to <= object_gen_clause_end) {
				// UNNEST is remembered until the next subquery opens, then applied to that table
				// and cleared.
				if(pn.contains("'UNNEST'")) {
					unnested = true;
				}
				if(isRealEntry(pn)) {
					el = createColumn(pn);
					if(current != null) {
						current.getElements().add(el);
					}
					// Elements are keyed by the node's string form so getNestedKey can find the
					// entry that encloses a later entry.
					elementsMap.put(pn.toString(), el);
					String nestedKey = getNestedKey(pn, elementsMap);
					if(nestedKey != null) {
						el.setNestedKey(nestedKey);
					}
				}
				// Column details are read only from nodes that end inside the current entry's
				// token span.
				if(el != null && pn.to <= el.getParseTo()) {
					processAlias(el, src, pn);
					processColumnName(el, src, pn);
					processFlexColumn(el, src, pn);
					processColumnTagsClause(el, src, pn);
				}
				if(pn.contains(DUALITY_SUBQUERY) || pn.contains(SCALAR_SUBQUERY_EXPRESSION)) {
					// A subquery lying inside the current entry's span makes that entry itself a
					// table; otherwise a separate table element is added under the current one.
					if(pn.from >= el.getParseFrom() && pn.to <= el.getParseTo()) { // field subquery
						el.setObjectType(OBJECT_TYPE_TABLE);
						stack.push(current);
						current = el;
					} else {
						JDVElement table = createTable(pn);
						current.getElements().add(table);
						stack.push(current);
						current = table;
					}
					if(unnested) {
						current.setUnnested(TRUE);
						unnested = false;
					}
					if(pn.parent != null) {
						ParseNode braket = pn.parent.locate(pn.from-1, pn.from);
						if(braket != null) {
							String cont = getContent(braket, src);
							if(cont.contains("(")) { // singleton vs nested determined by the parenthesis or bracket before the subquery
								current.setRelationship(SINGLETON);
							} else if(cont.contains("[")) {
								current.setRelationship(NESTED);
							}
						}
					}
				}
				// Single-token FROM and WHERE keywords mark the span in which table identifiers
				// and table tags are read.
				if(pn.to - pn.from == 1) {
					if(pn.contains("'FROM'")) {
						from = true;
					} else if (pn.contains("'WHERE'")) {
						where = true;
					}
				}
				if(from && !where) { // Only between FROM and WHERE can we get table object names
					fromIndex = processTableIdentifier(current, src, pn, fromIndex);
					processTableTagsClause(current, src, pn);
				}
			} else {
				if(pn.contains(IDENTIFIER)) {
					String token = getContent(pn, src);
					createTokens.add(token);
				} else {
					if(!rootFound && pn.contains("object_gen_clause")) {
						rootFound = true;
						root = createTable(pn);
						current = root;
						object_gen_clause_end = pn.to;
					}
				}
			}
			
			// The closing single token of a nested table ends it: the parent is restored and
			// FROM/WHERE tracking is reset for that level.
			if(current != null && pn.to - pn.from == 1 && pn.to == current.getParseTo() && current != root) { //up
				current = stack.pop();
				from = false;
				fromIndex = 0;
				where = false;
			} else if (current != null && current == root && pn.from >= current.getParseTo()) {
				if(pn.contains("'FROM'")) {
					from = true;
				}
				rootFromIndex = processTableIdentifier(root, src, pn, rootFromIndex);
				if(from) {
					processTableTagsClause(current, src, pn);
				}
			}
		}
		// Post-processing order matters: properties are synced before entries without a column
		// name are dropped and before key positions are assigned.
		if(root != null) {
			root.synchPropsToVarsForTree();
			removeIntermediateColumns(root);
			setPKColumnsForRoot(root);
		}
		return root;
	}

	/**
	 * If pn is an identifier, sets the table name, alias, owner, etc. on the table object.
	 * @param table A table object.
	 * @param src A lexer token list from the parser
	 * @param pn The current parsenode.
	 * @return The current count of identifiers while parsing the from clause.
	 */
	static int processTableIdentifier(JDVElement table, List<LexerToken> src, ParseNode pn, int identifierIndex) {
		int ind = identifierIndex;
		// Identifiers are counted in order: first is the table name, second the alias, or the table
		// when it follows a dot (the first was then the schema), e.g. "hr.emp e" gives owner hr,
		// table emp, alias e.
		if(pn.contains(IDENTIFIER)
				&& !hasParentWithTerm(pn, COMPARISON_CONDITION)) { // Identifiers inside comparison conditions are not table names.
			ind++;
			String name = getContent(pn, src);
			if(ind == 1) { 
				table.setTable_name(name);
			} else if(ind == 2 && pn.from > 0 && ".".equals(src.get(pn.from - 1).content)) { // schema.table
				table.setTable_owner(table.getTable_name());
				table.setTable_name(name);
			} else if(ind == 2) {
				table.setTableAlias(name);
			} else if(ind == 3 && table.getTable_owner() != null) { // alias after schema.table
				table.setTableAlias(name);
			} else {// if ind is > 2, then table must be a schema.table because table_name was the schema.
				table.setTable_owner(table.getTable_name());
				table.setTable_name(table.getTableAlias());
				table.setTableAlias(name);
			}
		}
		return ind;
	}
	
	/**
	 * If pn is an table_tags_clause, sets the tags not involving the where option on table object.
	 * @param el A table object.
	 * @param src A lexer token list from the parser
	 * @param pn The current parsenode.
	 */
	static void processTableTagsClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if(el != null 
				&& pn.contains(TABLE_TAGS_CLAUSE)
				&& !hasParentWithTerm(pn, WHERE_TAGS_CLAUSE_OPTION)) {
			// Every json_obj_tags descendant is applied, so later tags may overwrite earlier
			// settings.
			for(final ParseNode n : pn.descendants()) {
				if(n.contains("json_obj_tags")) {
					String clause = getContent(n, src);
					if(clause != null) {
						GQLProcessor.setSimpleClause(el, clause);
					}
				}
			}
		}
	}

	/**
	 * If pn is an column_tags_clause, sets the tags not involving the string entries and key value clause on column object.
	 * @param el A column object.
	 * @param src A lexer token list from the parser
	 * @param pn The current parsenode.
	 */
	static void processColumnTagsClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if(el != null 
				&& pn.contains(COLUMN_TAGS_CLAUSE)) {
			for(final ParseNode n : pn.descendants()) {
				// Stops at the first nested entry or key-value clause so tags of inner columns are
				// not applied to this column.
				if(n.contains(ENTRY) || n.contains(KEY_VALUE_CLAUSE)) {
					return;
				} else if (n.contains(JSON_COL_TAGS)) {
					String clause = getContent(n, src);
					if(clause != null) {
						GQLProcessor.setSimpleClause(el, clause);
					}
				} 
			}
		}
	}

	/**
	 * If pn is an reserved FLEX keyword, sets the descriminator on the column object.
	 * @param el A column
	 * @param src A lexer token list from the parser
	 * @param pn The current parsenode.
	 */
	static void processFlexColumn(JDVElement el, List<LexerToken> src, ParseNode pn) {
		//If el is flex column, set descrim
		if(el != null 
				&& pn.contains("'FLEX'")
				&& hasParentWithTerm(pn, FLEX_COLUMN)) {
			el.setIs_flex_col(TRUE);
			ParseNode flex = getParentWithTerm(pn, FLEX_COLUMN);
			// The discriminator is read two tokens after FLEX, giving for example KEEP for "FLEX
			// KEEP"; a bare KEEP is stored as KEEP_NESTED.
			ParseNode descrim = flex.locate(pn.from+2,pn.from+3);
			if(descrim != null) {
				String cont = getContent(descrim, src);
				if(cont != null) {
					cont = cont.toUpperCase(Locale.ROOT);
					if(KEEP.equals(cont)) {
						cont = KEEP_NESTED;
					}
					el.setConflictResolutionOnFlex(cont);
				}
			}
		}
	}

	/**
	 * Looks up the parent hierarchy to find the next clause up whereby your value is used as a nested key,
	 * and if found returns that value.
	 * If the path upwards is nested without the pattern, then there is no nested_key to return.
	 * @param pn The parsenode for a bit of the JDRV DDL tree.
	 * @param elementsMap Map from parsenodes to JDVElements to facilitate lookup.
	 * @return the key to use in mapping into the document structure 
	 */
	static String getNestedKey(ParseNode pn, Map<String, JDVElement> elementsMap) {
		// Walks upward: reaching a subquery boundary means the element is not nested, while
		// reaching an enclosing entry returns that entry's JSON key.
		ParseNode parent = pn.parent();
		if(parent != null) {
			if(parent.contains(DUALITY_SUBQUERY) || parent.contains(SCALAR_SUBQUERY_EXPRESSION)
					||	parent.contains(QUERY_BLOCK) || parent.contains(SUBQUERY)) {
				return null;
			} else if(parent.contains(ENTRY) || parent.contains(KEY_VALUE_CLAUSE)) {
				JDVElement el = elementsMap.get(parent.toString());
				if(el != null) {
					return el.getJson_key_name();
				}
			} else {
				return getNestedKey(parent, elementsMap);
			}
		}
		return null;
	}
	
	/**
	 * Tests whether pn represents example of key_value_clause or entry, excluding nodes that are also
	 * a subquery, query_block, duality_subquery or scalar_subquery_expression.
	 * @param pn Parse node to test
	 * @return true if represents a JSON key value pair which may be nested or compound
	 */
	static boolean isRealEntry(ParseNode pn) {
		return (pn.contains(ENTRY) || pn.contains(KEY_VALUE_CLAUSE))
					&& !(pn.contains(DUALITY_SUBQUERY) || pn.contains(SCALAR_SUBQUERY_EXPRESSION)
					||	pn.contains(QUERY_BLOCK) || pn.contains(SUBQUERY));
	}

	/**
	 * Create a new JDVElement table from a parse node.
	 * @param pn parse node representing the scalar_subquery_expression 
	 * @return table object corresponding to the SQL found at the parse node.
	 */
	static JDVElement createTable(ParseNode pn){
		JDVElement el = new JDVElement();
		el.setObjectType(OBJECT_TYPE_TABLE);
		el.setParseFrom(pn.from);
		el.setParseTo(pn.to);
		return el;
	}

	/**
	 * Create a new JDVElement column from a parse node.
	 * @param pn parse node representing the entry, column, or identifier
	 * @return column object corresponding to the DDL SQL found at the parse node.
	 */
	static JDVElement createColumn(ParseNode pn){
		JDVElement el = new JDVElement();
		el.setObjectType(OBJECT_TYPE_COLUMN);
		el.setParseFrom(pn.from);
		el.setParseTo(pn.to);
		return el;
	}
	
	/**
	 * Removes, at every level, column elements that never received a column name, such as entries
	 * used only to group nested keys; it iterates over a copy so removal is safe during iteration.
	 */
	static void removeIntermediateColumns(JDVElement root) {
		ArrayList<JDVElement> source = new ArrayList<>(root.getElements());
		for(JDVElement el : source) {
			if(el.isTable()) {
				removeIntermediateColumns(el);
			} else if (el.isColumn()) {
				if(el.getColumn_name() == null) {
					root.getElements().remove(el);
				}
			}
		}
	}
	
	/**
	 * Columns whose alias or nested key is _id get key positions 1, 2, … in element order; the
	 * joined name list is built but not stored.
	 */
	static void setPKColumnsForRoot(JDVElement root) {
		ArrayList<JDVElement> source = new ArrayList<>(root.getElements());
		int ind = 1;
		String pkColumns = "";
		for(JDVElement el : source) {
			if(el.isColumn() && ("_id".equals(el.getJsonAlias()) || "_id".equals(el.getNestedKey()))) {
				el.setPrimary_key_pos(String.valueOf(ind));
				if(ind > 1) {
					pkColumns += ("," + el.getColumn_name()) ; 
				} else {
					pkColumns = el.getColumn_name() ;
				}
				ind++;
			}
		}
	}
	
	/**
	 * Inserts el's children at el's position in reverse, so they end up in original order before
	 * el, each tagged with el's JSON key.
	 */
	static void changeNested(JDVElement parent, JDVElement el) {
		List<JDVElement> list = parent.getElements();
		int ind = list.indexOf(el);
		String nested_key = el.getJson_key_name();
		int len = el.getElements().size();
		for(int i= len - 1; i >=0; i--) {
			JDVElement column = el.getElements().get(i);
			column.setNestedKey(nested_key);
			list.add(ind, column);
		}
	}
	
	/**
	 * Table names must be non-null on t1; owners compare as equal when both are null.
	 */
	static boolean equalTables(JDVElement t1, JDVElement t2) {
		if(t1.isTable() && t2.isTable()
				&& t1.getTable_name().equals(t2.getTable_name()) 
				&& (t1.getTable_owner() == null ? t2.getTable_owner() == null : t1.getTable_owner().equals(t2.getTable_owner()))) {
			return true;
		}
		return false;
	}
	
	static boolean isTableField(ParseNode pn) {
		for(ParseNode n : pn.children()) {
			if(n.contains(SCALAR_SUBQUERY_EXPRESSION) || n.contains(DUALITY_SUBQUERY)) {
				return true;
			}
		}
		return false;
	}
	
	static void processAlias(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if(el != null && pn.contains(STRING_LITERAL)) {
			String name = getContent(pn, src);
			if(name != null) {
				el.setJson_key_name(Quoting.removeSingleQuotes(name));
			}
		}
	}

	static void processColumnName(JDVElement el, List<LexerToken> src, ParseNode pn) {
		// With qualified references the first identifier is taken as the table alias and any later
		// one as the column name.
		if(el != null && isEntryColumn(pn)) {
			int ind = 0;
			for(ParseNode n : pn.descendants()) {
				if(n.contains(IDENTIFIER)) {
					ind++;
					String name = getContent(n, src);
					if(ind == 1) {
						el.setTableAlias(name);
					} else {
						el.setColumn_name(name);
					}
				}
			}
		}
	}

	/**
	 * A column qualifies only inside an entry, outside comparison conditions, and when it is not a
	 * JSON keyword node.
	 */
	static boolean isEntryColumn(ParseNode pn) {
		return pn.contains(JSON_COLUMN_REF)
				|| (pn.contains(COLUMN)
				&& !pn.contains("'JSON'")
				&& !hasParentWithTerm(pn, COMPARISON_CONDITION)
				&& hasParentWithTerm(pn, ENTRY));
	}

	static boolean hasParentWithTerm(ParseNode pn, String term) {
		ParseNode parent = pn.parent();
		if(parent != null) {
			if(parent.contains(term)) {
				return true;
			} else {
				return hasParentWithTerm(parent, term);
			}
		}
		return false;
	}

	static ParseNode getParentWithTerm(ParseNode pn, String term) {
		ParseNode parent = pn.parent();
		if(parent != null) {
			if(parent.contains(term)) {
				return parent;
			} else {
				return getParentWithTerm(parent, term);
			}
		}
		return null;
	}

	/**
	 * Given the DDL, parse the DDL using the Dbtools parser returning the parse tree node for the root of the parse.
	 * Used for debugging.
	 * @param input DDL for the JDRV
	 * @return parse node of root of tree correspond to the parse irrespective of parsing errors.
	 * @throws IOException if parsing fails for I/O reasons.
	 */
	public static ParseNode parseInput(String input) throws IOException {
		Earley earley = null;
		if(input.toUpperCase(Locale.ROOT).indexOf("SELECT ")>-1){
			earley = SqlEarley.getInstance();
		}else{
			earley = GQLParser.getInstance() ;
		}
		final List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		earley.parse(src, matrix);
		return earley.forest(src, matrix);
	}

	/**
	 * Given the DDL print all parse tree nodes for the first tree in the forest.
	 * Available for use in debugging without having to write a main routine and importing JAR.
	 * @param input DDL for the JDRV
	 * @throws IOException if parsing fails for I/O reasons.
	 */
	public static void printParsed(String input) throws IOException {
		Earley earley = null;
		if(input.toUpperCase(Locale.ROOT).indexOf("SELECT ")>-1){
			earley = SqlEarley.getInstance();
		}else{
			earley = GQLParser.getInstance() ;
		}
		final List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		earley.parse(src, matrix);
		final ParseNode node = earley.forest(src, matrix);
		for(final ParseNode n : node.descendants()){
			// prints all nodes in the parse forest
			printNode(n, src);
		}
	}

	/**
	 * Print the elements of the parse node (term, from and to) and also if an indentifier the token.
	 * Available for use in debugging without having to write a main routine and importing JAR.
	 * @param n the parse node to print
	 * @param src all the anlyzed tokens from the Lexer
	 */
	static void printNode(ParseNode n, List<LexerToken> src) {
		String desc = n.toString();
		String cont = getContent(n, src);
		desc = ""+desc;
		if(n.contains(IDENTIFIER)) {
		 desc += (" - "+cont);
		}
		System.out.print("\n"+desc);
	}

	/**
	 * Return the text corresponding to the span of the parse node.
	 * @param pn The parse node
	 * @param src All the lexer token from the parse
	 * @return The text corresponding to the parse node.
	 */
	public static String getContent(ParseNode pn, List<LexerToken> src) {
		StringBuilder sb = new StringBuilder();
		try {
			// A single token is returned as is; longer spans have each token followed by a
			// newline, so the text is not the original spacing.
			if(pn.to - pn.from == 1) {
				return src.get(pn.from).content;
			}
			for(int i = pn.from; i < pn.to; i++) {
				sb.append(src.get(i).content+"\n");
			}
		} catch (IndexOutOfBoundsException e) {
			System.err.println("src out of sync with parse tree?");
		}
		return sb.toString();
	}

	public static void main(String[] args) {
	}
}
