/*
 * Turns a duality-view definition, either GraphQL text or SQL containing SELECT, into a JDVElement
 * tree. The input is lexed and parsed with the chosen Earley grammar. getDVRootDefinition then
 * walks the parse forest, using processField and its directive helpers to fill each element from
 * child parse nodes, and a stack to track which table is open. Every helper reads token text
 * through getContent with the token list that was parsed, so parse nodes and tokens must come from
 * the same call. Afterwards reconstructNested folds nested tables back into their parent as tagged
 * columns.
 */
package oracle.dbtools.jdv.ddl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

public class GQLProcessor {
	
	public static final String IDENTIFIER = "identifier";
	public static final String SELECTION_SET = "selectionSet";
	public static final String ARGUMENT = "argument";
	public static final String ARGUMENTS = "arguments";
		
	/**
	 * Parses input DDL and returns root element of JDVElement tree structure
	 * @param input DDL script
	 * @return root element
	 * @throws IOException
	 */
	public static JDVElement getDVRootDefinition(String input) throws IOException {

		Earley earley = null;
		// The check is on the upper-cased text, so any occurrence of SELECT followed by a space,
		// even inside a string or identifier, sends the input to the SQL grammar; everything else
		// goes to the GraphQL grammar.
		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
			
		} else {
			earley = GQLParser.getInstance();
		}
		// parse input
		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		// parse fills the matrix and forest then reads it against the same token list, so these
		// calls must keep this order and share src.
		earley.parse(src, matrix);
		ParseNode node = earley.forest(src, matrix);
		
		JDVElement root = null;
		JDVElement current = null;
		boolean rootFound = false;
		// Holds the enclosing tables of the one being filled; current is the innermost open table
		// and root stays at the bottom.
		Stack<JDVElement> stack = new Stack<JDVElement>();
		
		List<String> createTockens = new ArrayList<String>(); // DDL statement beginning before first table
		
		// walk through GraphQL tree and construct JDVElement structure
		for (ParseNode n : node.descendants()) {
			boolean isTable = false;
			
			if (n.contains("gqlField")) {
				// Until the first field with a selection set is seen, plain fields are treated as
				// leading text and only their identifiers are collected.
				if (!rootFound && !isTableField(n)) {
					// pick up tokens before "{"
					// these represent DDL script before graphql script starts.
					if (n.contains(IDENTIFIER)) {
						String token = getContent(n, src);
						createTockens.add(token);
					}
				} else {
					rootFound = true;
					JDVElement el = new JDVElement();
					processField(el, src, n);
					isTable = el.isTable();

					// A table field opens a new level: the first becomes root, and later ones are
					// attached to the current table and become current themselves, with the parent
					// saved on the stack.
					if (isTable) {
						if (root == null) {
							root = el;
							current = el;
						} else {
							if (null != current) {
								current.getElements().add(el);
							}
							// runs recursion
							stack.push(current);
							current = el;
						}
					} else {
						// add column element to the current element
						if (null != current) {
							current.getElements().add(el);
						}
					}
				}
			} else {
				if (!rootFound && n.contains(IDENTIFIER)) {
					String token = getContent(n, src);
					createTockens.add(token);
				}
			}
			
			// check if gqlField ends
			// unwind recursion
			if (current!= null && n.to - n.from == 1  && n.to == current.getParseTo()) {
				if (current != root) current = stack.pop();
			}
		}
		
		// If no field with a selection set was found, root stays null and null is returned.
		if (root != null) {
			root.synchPropsToVarsForTree();
			reconstructNested(root);
		}
		return root;
	}
	
	/**
	 * Substitutes nested table with table elements that have NEST/UNNEST clause
	 * Table elements are moved to it's parent    
	 * @param root
	 */
	static void reconstructNested(JDVElement root) {
		
		// Iterates over a copy because changeNested inserts into, and this loop removes from, the
		// live list.
		ArrayList<JDVElement> source = new ArrayList<JDVElement>(root.getElements());
		for (JDVElement el: source) {
			if (el.isTable()) { 
				if (el.isNested()) {
					// Only a nested table naming the same table and owner as its parent is
					// dissolved; a nested table over another table is left in place and not
					// descended into.
					if (equalTables(el, root)) {
						changeNested(root, el);
						root.getElements().remove(el);
					}
				}
				else {
					reconstructNested(el);
				}
			}
		}
	}
	
	static void changeNested(JDVElement parent, JDVElement el) {
		
		List<JDVElement> list = parent.getElements();
		
		// Position of the nested table; columns are inserted here, pushing the table right.
		// Example: nested table at index 2 with columns a, b: b goes to 2, then a goes to 2,
		// giving a, b, then the table at 4, which the caller removes.
		int ind = list.indexOf(el);
		
		// The nested table's JSON key is stamped on each moved column so the group can be
		// recognised later.
		String nested_key = el.getJson_key_name();
		
		// reverse order because every insert goes to the same position
		for (int i = el.getElements().size()-1; i >= 0; i--) {
			JDVElement column = el.getElements().get(i);  
			column.setNestedKey(nested_key);
			list.add(ind, column);
		}
	}
	
	static boolean equalTables(JDVElement t1, JDVElement t2) {
		// t1's table name must be non-null; owners match when both are null or when t1's owner
		// equals t2's.
		if (t1.isTable() && t2.isTable() && t1.getTable_name().equals(t2.getTable_name())
			&& (t1.getTable_owner() == null && t2.getTable_owner() == null
			|| t1.getTable_owner() != null && t1.getTable_owner().equals(t2.getTable_owner()))) return true;
		return false;
	}
		
	static boolean isTableField (ParseNode pn) {
		for (ParseNode n : pn.children()) {
			// Only direct children are checked.
			if (n.contains(SELECTION_SET)) return true;
		}
		return false;
	}
	
	static void processField(JDVElement el, List<LexerToken> src, ParseNode pn) {
		
		// process "simple" gqlField.
		// Either processes directive and sets boolean flags
		// OR
		// parses table name with schema and alias
				
		boolean table = isTableField(pn);
		el.setObjectType(table? "TABLE" : "COLUMN");

		// A field that is a single identifier node with no children takes its name straight from
		// its own token.
		if (pn.children().size() == 0 && pn.contains(IDENTIFIER)) { 
			String name =  getContent(pn, src);
			if (table) {
				el.setTable_name(name);
			} else {
				el.setColumn_name(name);
			}
		}
		int ind = 0;
		for (ParseNode n : pn.children()) {
			// The selection set ends the header; its token range is recorded so
			// getDVRootDefinition can tell where this table closes, and children after it are not
			// examined.
			if (n.contains(SELECTION_SET)) {
				el.setParseFrom(n.from);
				el.setParseTo(n.to);
				break;
			}
			// Aliases are not counted, so a leading alias does not change which identifier is
			// taken as the name.
			if (n.contains("alias")) {
				processAlias(el, src, n);
				continue;
			}
			
			ind++;
			
			if (n.contains(IDENTIFIER)) {
				String name = getContent(n, src);
				// An identifier at count 1 names the element; a later identifier means a qualified
				// name, so the name held so far becomes the owner. Example: hr at count 1,
				// employees later: owner hr, table name employees.
				if (ind == 1) {
					if (table) {
						el.setTable_name(name);
					} else {
						el.setColumn_name(name);
					}
				} else {
					el.setTable_owner(el.getTable_name());
					el.setTable_name(name);
				}
			}
			
			if (n.contains("directive")) {
				processDirective(el, src, n);
			}else if (n.contains("directives")) {
				processDirectives(el, src, n);
			}
		}
		
	}
	
	static void processAlias(JDVElement el, List<LexerToken> src, ParseNode pn) {
		
		for (ParseNode n: pn.children()) {
			if (n.contains(IDENTIFIER)) {
				String name =  getContent(n, src);
				// With several identifiers, the last one becomes the JSON key.
				el.setJson_key_name(name);
			}
		}
	}
	
	static void processDirectives(JDVElement el, List<LexerToken> src, ParseNode pn) {
		
		for (ParseNode n : pn.children()) {
			if (n.contains("directive")) {
				processDirective(el, src, n);
			}
			else if (n.contains(IDENTIFIER)) { 
				String clause =  getContent(n, src);
				setSimpleClause(el, clause);
			}
			else if (n.children().size() > 0) {
				// Other non-leaf children are searched recursively for directives and identifiers.
				processDirectives(el, src, n);
			}
		}
	}
	
	// Process one directive : FLEX, LINK, WHERE or a simple clause
	static void processDirective(JDVElement el, List<LexerToken> src, ParseNode n) {
		
		for (ParseNode pn : n.children()) {
			if (pn.contains(IDENTIFIER)) {
				String clause =  getContent(pn, src);
								
				if ("FLEX".equalsIgnoreCase(clause)) {
					// Each handler receives the whole directive node, not the name node, because
					// the arguments are siblings of the name.
					processFlexClause(el, src, n);
				} else if ("LINK".equalsIgnoreCase(clause)) {
					processLinkClause(el, src, n);				
				} else if ("WHERE".equalsIgnoreCase(clause)) {
					processWhereClause(el, src, n);				
				} else {
					setSimpleClause(el, clause);
				}
			}
		}
	}   	
		
	private static void processFlexClause(JDVElement el, List<LexerToken> src, ParseNode pn) {

		el.setIs_flex_col("true");
		// get resolution
		for (ParseNode n: pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v: n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node: v.children()) {
							if (node.contains("value")) {
								String value = getContent(node, src);
								// Each value found is upper-cased and stored; with several, the
								// last one is kept.
								el.setConflictResolutionOnFlex(value.toUpperCase(Locale.ROOT));
							}
						}
					}
				}
			}	
		}
	}
	
	private static void processWhereClause(JDVElement el, List<LexerToken> src, ParseNode pn) {

	// get filter
	for (ParseNode n: pn.children()) {
		if (n.contains(ARGUMENTS)) {
			for (ParseNode v: n.children()) {
				if (v.contains(ARGUMENT)) {
					for (ParseNode node: v.children()) {
						if (node.contains("value")) {
							String value = getContent(node, src);
							// Quotes around the SQL filter text are removed before it is stored.
							el.setTableFilter(Quoting.unQuote(value));
						}
					}
				}
			}
		}	
	}
}

	private static void processLinkClause(JDVElement el, List<LexerToken> src, ParseNode pn) {

		String fromTo = null; //from | to
		
		// get FK columns
		String fkColumns = null;
		for (ParseNode n: pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v: n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node: v.children()) {
							// The argument's name, from or to, decides which foreign-key property
							// receives the columns.
							if (node.contains(IDENTIFIER)) {
								String value = getContent(node, src);
								fromTo = value;
							}
							if (node.contains("arrayValue") || node.contains("value")) {
								// Column identifiers are looked for up to two levels below the
								// value and joined with commas in the order met. Example: if
								// dept_id and loc_id are found under a to argument, fkColumns
								// becomes dept_id,loc_id.
								for (ParseNode nn : node.children()) {
									if (nn.contains(IDENTIFIER)) {
										String value = getContent(nn, src);
										if (fkColumns == null) {
											fkColumns = value;
										} else {
											fkColumns = fkColumns + "," + value;
										}
									}
									else if (nn.children().size() > 0) {
										for (ParseNode t : nn.children()) {
											if (t.contains(IDENTIFIER)) {
												String value = getContent(t, src);
												if (fkColumns == null) {
													fkColumns = value;
												} else {
													fkColumns = fkColumns + "," + value;
												}
											}
										}											
									}
								}
							}
						}
					}
				}
			}	
		}
		
		// Any other argument name, or none, leaves both foreign-key properties untouched and the
		// collected columns are dropped.
		if (fromTo != null) {
			if ("to".equalsIgnoreCase(fromTo)) {
				el.setFkColumns(fkColumns);
			} else if ("from".equalsIgnoreCase(fromTo)) {
				el.setOther_FkColumns(fkColumns);
			}
		}
	}
	
	// sets the flag matching a simple clause identifier
	public static void setSimpleClause(JDVElement el, String clause) {
		
		// Upper-casing with the root locale makes matching case-insensitive and independent of the
		// default locale.
		String test = clause.toUpperCase(Locale.ROOT);
		
		// Each pair sets one flag to the string true or false; NEST and UNNEST can only set true,
		// and unknown clauses are ignored.
		switch (test) {			
			case "CHECK":   			
			case "NOCHECK":
				el.setCheck("CHECK".equals(test)? "true" : "false");
				break;
									
			case "INSERT":
			case "NOINSERT":       
				el.setAllow_insert("INSERT".equals(test)? "true" : "false");
				break;
						
			case "UPDATE":
			case "NOUPDATE":
				el.setAllow_update("UPDATE".equals(test)? "true" : "false");
				break;
	
			case "DELETE":			
			case "NODELETE":
				el.setAllow_delete("DELETE".equals(test)? "true" : "false");
				break;
	
			case "UNNEST":
				el.setUnnested("true");
				break;
				
			case "NEST":
				el.setNested("true");
				break;
	
			default:     
				break;
    	}
	}
	
	public static ParseNode parseInput(String input) throws IOException {
		
		Earley earley = null;
		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
		} else {
			earley = GQLParser.getInstance();
		}
		// parse input
		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		// The matrix is filled by a parse call here, as in getDVRootDefinition and
		// printParsed.
		earley.parse(src, matrix);
		// Only the forest is returned, not the token list that getContent needs, so a caller
		// wanting node text must lex the same input again.
		return earley.forest(src, matrix);		
	}
	
	public static void printParsed(String input) throws IOException {
		
		Earley earley = null;
		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
		} else {
			earley = GQLParser.getInstance();
		}
		// parse input
		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix((Parser) earley);
		earley.parse(src, matrix);
		ParseNode node = earley.forest(src, matrix);
		// Prints each descendant on its own line, with identifiers followed by their text.
		for (ParseNode n: node.descendants()) {
			printNode(n, src);			
		}
	}
	
	static void printNode(ParseNode n, List<LexerToken> src) {
		
		String desc = n.toString();
		String cont = getContent(n, src);
	
		desc = desc + "";
			
		if (n.contains(IDENTIFIER)) {
			desc = desc + " - " + cont; 

		}
		System.out.print("\n" + desc);
		
	}

	
/**
 * @param pn	
 * @param src
 * @return the content represented by the parse node.
 */
	public static String getContent(ParseNode pn, List<LexerToken> src) {
		
		StringBuilder sb = new StringBuilder();
		
		// If the node's range runs past the token list, an error line is printed and the text
		// gathered so far is returned instead of an exception.
		try {
			// A one-token node returns that token's text exactly; longer spans put a newline after
			// every token, so tokens a and b give a, newline, b, newline.
			if (pn.to - pn.from == 1) {
				return src.get(pn.from).content;
			}
			
			for (int i = pn.from; i < pn.to; i++){
				sb.append(src.get(i).content + "\n");
			}
			
		} catch (IndexOutOfBoundsException e) {
			System.err.println("src out of sync with parse tree?");
		}
		
		return sb.toString();
	}

	public static void main(String[] args) {
	}

}
