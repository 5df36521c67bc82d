package oracle.dbtools.app;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.util.Service;
import oracle.jdbc.OracleDriver;

/**
 * Encapsulation of a bindizer algorithm.
 * For a supplied block of PL/SQL code it returns
 * (1) changed PL/SQL code where some literals are replaced
 * with bind variables and
 * (2) the name-value mapping for these binds
 * (literals inside calls like dbms_sql, dbms_output, userenv,
 * xmltype or sys_ functions are left untouched)
 */
public class Literals2Binds{
	
	/**
	 * The prefix which is used for all the bind names created
	 */
	public static final String prefix = "AUXSQLDBIND";

	/**
	 * The candidate plsql code without literals inside.
	 */
	private String sql;
	
	/*
	 * Getter for the sql code.
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * The map of bind names and values.
	 */
	private Map<String, String> binds;

	/*
	 * Getter for the bind name-value map.
	 */
	public Map<String, String> getBinds() {
		return binds;
	}

	/**
	 * Constructor from the code and its bind map.
	 */
	private Literals2Binds(String sql, Map<String,String> binds) {
		this.sql=sql;
		this.binds=binds;
	}

	/**
	 * Constructor of the function with no replacements.
	 */
	static public Literals2Binds Literals2BindsNull(String sql) {		
		return new Literals2Binds(sql,new HashMap<String, String>());
	}

	/**
	 * The core function of the bind aid.
	 * It looks for literals in the input plsql block which not excluded
	 * by simple rules, and creates named bind variables for them.
	 * 
	 * @param origSql The input plsql block
	 * @return The Literals2Binds record with the modified plsql block and
	 * the related binds map.
	 */
	static public Literals2Binds bindAid(String origSql) {
		
		// get sqlBind occurrences from pattern
		ArrayList<String> existingBinds = Parser.getInstance().getBindNames(origSql);
		// Only purely numeric bind names count: with existing :3 and :x, maxBind is 3 and new
		// binds are numbered from 4.
		int maxBind = 0;
		for (String eb : existingBinds) {
			try {
				int candidate = Integer.parseInt(eb);
				if (maxBind < candidate) {
					maxBind = candidate;
				}
			} catch (NumberFormatException e) {
				// Named binds such as :x cannot collide with the prefixed names, so they are
				// ignored.
				;
			}
		}
		
		List<LexerToken> src = Lexer.parse(origSql);
		String sql = origSql;
		Map<String, String> tmp = new HashMap<String, String>();
		try {
			// This is a static flag, so setting it here affects every Program user, not just this
			// run.
			Program.debug = false;
			String recognitionPrg = Service.readFile(Literals2Binds.class, "literals2binds.prg");
			Map<String, MaterializedPredicate> predicateVectors = new SqlProgram(recognitionPrg).run(origSql);
			// Any tuple in "exceptions" means the block is returned unchanged with an empty bind
			// map.
			MaterializedPredicate pragmas = predicateVectors.get("exceptions");
			if (0 < pragmas.cardinality()) {
				// unsupported constructs leave the code unchanged
				return new Literals2Binds(sql, tmp);
			}
			// The predicate names include their literal double quotes.
			MaterializedPredicate symbols = predicateVectors.get("\"procedureCall\"");
			// TreeMap keeps calls ordered by start offset in the source text.
			Map<Integer, String> pCall = new TreeMap<Integer, String>();
			boolean skip = false;
			for (Tuple t : symbols.getTuples()) {
				ParseNode pc = (ParseNode) symbols.getAttribute(t, "procedureCall");
				LexerToken f = src.get(pc.from);
				// pc.to is exclusive, so the last token of the node is at to-1.
				LexerToken last = src.get(pc.to-1);
				pCall.put(f.begin, origSql.substring(f.begin, last.end));
			}
			symbols = predicateVectors.get("\"arg\"");
			// Arguments must be visited in ascending offset order, because adjust only accounts
			// for replacements made to the left.
			Map<Integer, String> args = new TreeMap<Integer, String>();
			for (Tuple t : symbols.getTuples()) {
				ParseNode pc = (ParseNode) symbols.getAttribute(t, "arg");
				LexerToken f = src.get(pc.from);
				LexerToken last = src.get(pc.to-1);
				//exclude q' quoted literals
				if (f.content.startsWith("q'")) {
					// A single q' literal anywhere stops all replacement, not just that one.
					skip = true;
					break;
				}
				args.put(f.begin, origSql.substring(f.begin, last.end));
			}
			//q' prefix found take whole thing as is
			if (skip) {
				return new Literals2Binds(sql,tmp);
			}
			int pos = maxBind;
			int adjust = 0;
			for (Integer argPos : args.keySet()) {
				int key = argPos;
				skip = false;
				for (Integer callPos : pCall.keySet()) {
					int pKey = callPos;
					String call = pCall.get(pKey).toLowerCase();
					// Strict bounds mean a literal at the call's first character is not treated as
					// inside it.
					if ((pKey < key && key < pKey + call.length()) //inside call
						 && (call.startsWith("dbms_sql") //exclude dbms predefined calls from binding
							|| call.startsWith("dbms_output")
							|| call.startsWith("userenv")
							|| call.startsWith("xmltype")
							|| call.startsWith("sys_")
							)
						) {
						skip = true;
					}
				}
				// A literal inside any excluded call is skipped, even when it is also inside a
				// nested call.
				if (skip) continue;
				//valid literal so create a bind variable name and value
				pos++;
				// pos is incremented before the embedded-quote check, so a skipped literal still
				// uses up a number and names can have gaps.
				String literal = args.get(key); //original literal from pSQL
				// A one-character literal has no inner part to check.
				if (1 < literal.length()) {
					// Checks only the characters between the first and last, so 'it''s' is left in
					// place.
					if (0 <= literal.substring(1, literal.length()-1).indexOf('\'')) {
						//literals with embedded quotes are left as is
						continue;					
					}
				}
				boolean isStr = false; 
				// Anything not quoted on both ends, such as 1.2, is bound through TO_NUMBER.
				if (literal.startsWith("'") && literal.endsWith("'")) {
					isStr = true;
				}
				String bind = "TO_NUMBER(:" + prefix + pos + ")";
				if (isStr) {
					//string literals are bound as character values
					bind = "TO_CHAR(:" + prefix + pos + ")";
				}
				// key is an offset in origSql, so adjust shifts it into the already edited sql.
				sql = sql.substring(0,key + adjust) + bind + sql.substring(key + literal.length() + adjust);
				// Replacing 1.2 (3 chars) with TO_NUMBER(:AUXSQLDBIND1) (24 chars) adds 21 to
				// every later offset.
				adjust += bind.length() - literal.length(); //adjustment from different length string replacements
				if (isStr) {
					// The stored value has no surrounding quotes, because it is bound as a plain
					// string.
					literal = literal.substring(1, literal.length()-1);
				}
				// Map keys carry no leading colon.
				tmp.put(prefix + pos, literal);
			}
		} catch (SyntaxError e) {
			throw e;
		} catch (AssertionError e) {
			// Replacements made before the error stay in the returned sql and map.
			System.err.println(e.getMessage());	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// returning here also swallows any rethrown or unexpected throwable
			return new Literals2Binds(sql,tmp);
		}
	}
	
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder(sql+"\n");
		// HashMap gives no defined order, so bind lines may print in any order.
		for (String bind : binds.keySet()) {
			ret.append(bind + "->" + binds.get(bind)+"\n");
		}
		return ret.toString();
	}
	
  /**
   * connstr is a JDBC connection URL
   * @param connstr
   * @param plsqlBlock 
   * @throws Exception
   */
	public static void test(String plsqlBlock, String connstr) throws Exception {
        DriverManager.registerDriver(new OracleDriver());
		Connection c = DriverManager.getConnection(connstr);

		CallableStatement cs = null;
		try {
			Statement s = c.createStatement();
			s.execute("alter session set \"_optimizer_distinct_agg_transform\"=FALSE");
			// The output buffer must be enabled before the block runs, or getDBMSOUTPUT has
			// nothing to read.
			cs = c.prepareCall("begin dbms_output.enable("+
							 (1000000)+				   
						  "); end;");
			cs.execute();
		}
		finally {
			if (cs!=null) {
				try {
					cs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		Literals2Binds bp = Literals2Binds.bindAid(plsqlBlock);
		System.out.println(bp.toString());
		// The rewritten block is prepared, not the original, so the placeholders must be bound
		// next.
		cs = c.prepareCall(bp.getSql());

		Map<String, String> bindsMap = bp.getBinds(); 
        int pos = 1;
		// Bind in ascending number order, which is the order the placeholders appear in the sql.
		for (int n = 0; pos <= bindsMap.size(); n++) {
			String value = bindsMap.get(prefix + n);
			if (value != null) {
				cs.setString(pos++, value); 
			}
		}
        try {
            	cs.execute();            		
        		System.out.println("No Exception");
            	SQLWarning sw = null;
            	for (sw = cs.getWarnings(); sw != null ; sw = sw.getNextWarning()) {
            	   String w=sw.getMessage();
            	   System.out.println("ZZ: " + w);            	
            	}
            	System.out.println("OP: " + Literals2Binds.getDBMSOUTPUT(c));
        } 
        finally {
        	if (cs!=null) {
        		cs.close();
        	}
        	if (c!=null) {
                c.close();
        	}
        }
	}

    /**
     * Creates a string from the output of DBMS_OUTPUT.
     *
     * Lines are fetched in chunks until dbms_output reports
     * that no more lines are available.
     */
    public static String getDBMSOUTPUT(Connection c) throws Exception {

        StringBuilder sb = new StringBuilder();

        CallableStatement stmt = null;
        try {
            // Bind positions by first appearance: 1 :maxbytes, 2 :done, 3 :buffer, 4 :line.
            stmt = c.prepareCall(
                "declare\n" +
                "l_line varchar2(32767);\n" +
                "l_done number;\n" +
                "l_buffer varchar2(32767) := '';\n" + 
                "l_lengthbuffer number := 0;\n" +
                "l_lengthline number := 0;\n" +
                "begin \n" +
                "loop \n" +
                "	dbms_output.get_line( l_line, l_done ); \n" +
                "	if (l_buffer is null) then \n" +
                "	  l_lengthbuffer := 0; \n" +
                "	else \n" +
                "	  l_lengthbuffer := length(l_buffer); \n" +
                "	end if; \n" +
                "	if (l_line is null) then \n" +
                "	  l_lengthline := 0; \n" +
                "	else \n" +
                "	  l_lengthline := length(l_line); \n" +
                "	end if; \n" +
                "exit when l_lengthbuffer + l_lengthline > :maxbytes OR l_lengthbuffer + l_lengthline > 32767 OR l_done = 1; \n" +
                "l_buffer := l_buffer || l_line || chr(10); \n" +
                "end loop; \n" +
                ":done := l_done; \n" +
                ":buffer := l_buffer; \n" +
                ":line := l_line; \n" + 
                "end;"
            );

            boolean useLargeBuffer = true;

            if (useLargeBuffer) {
                // Indexes follow the placeholder order in the block, not the order of the
                // assignments.
                stmt.registerOutParameter(2, Types.INTEGER);
                stmt.registerOutParameter(3, Types.VARCHAR);
                stmt.registerOutParameter(4, Types.VARCHAR);
            } else {
                stmt.registerOutParameter(2, Types.INTEGER);
                stmt.registerOutParameter(3, Types.VARCHAR);
            }

            do {
                // Each call collects at most about 1000 chars, e.g. with 990 buffered, a 20-char
                // line ends the loop.
                stmt.setInt(1, 1000);
                stmt.executeUpdate();              
                if (useLargeBuffer) {
                	String got = stmt.getString(3);
                	if (got!=null) {
                		sb.append(got);
                	}
                	// The line that ended the loop is not yet in :buffer, so it is appended here
                	// separately.
                	got = stmt.getString(4);
                	if (got!=null) {
                		sb.append(got+"\n");
                	} else {
                		sb.append("\n");                		
                	}
                } else {
                    sb.append(stmt.getString(3));
                }
            } while (stmt.getInt(2) != 1);
        } finally {
            if (stmt != null)
                stmt.close();
        }
        return sb.toString();
    }

	public static void main(String[] args) throws Exception {

		String[] inputs = new String[]{
				""+
				"declare\n"+        
				"    procedure tst(in_nn in number)\n"+
				"    is begin\n"+
				"        dbms_output.put_line('in_nn = ' || to_char(in_nn));\n"+
				"    end tst;\n"+
				"begin\n"+
				"    tst(1.2);\n"+
				"end;"
				,
				""+
				"with   \n"+
				"tab ( parent, child ) as (   \n"+
				"  select null, 1 from dual union all   \n"+
				"  select 1, 2 from dual   \n"+
				")   \n"+
				"select ltrim(sys_connect_by_path(child, '/'), '/') as path   \n"+
				"from tab   \n"+
				"start with parent is null   \n"+
				"connect by prior child = parent"
				,
				""+
				"declare \n"+
				"  x integer; \n"+
				"begin \n"+
				"  select 1 into x from dual where ABS(11)=11; \n"+
				"end;"
				,

				""+
				"begin dbms_output.put_line('x');dbms_output.put_line('HELLO'||systimestamp); end;"
				,

				""+
				"declare\n"+
				"   c_xparam constant varchar2(30) := NVL('^XPARAM','');\n"+
				"   c_test constant varchar2(30) := to_char('^PARAM');\n"+
				"   c_param_enq constant varchar2(30) := \n"+
				"dbms_assert.enquote_name('^PARAM',false);\n"+
				"   c_xyz constant varchar2(30) := NVL('^3', '');\n"+
				"begin\n"+
				"    -- check if param is being displayed in audit log\n"+
				"    if '^PARAM' is null then\n"+
				"        raise_application_error(-20203, 'ERROR: Cannot create ORDS_PUBLIC_USER due to missing value for password');\n"+
				"    end if;\n"+
				"end;\n"+
				"\n"				
				,
				""+
				"begin\r\n"+
				"     return;\r\n"+
				"     exception when others then\r\n"+
				"     dbms_output.put_line('Exception: ' || SQLCODE || SQLERRM);\r\n"+
				"     end;\r\n"+
				""
				,
				""+
				"declare\r\n"+
				"  pragma autonomous_transaction;\r\n"+
				"begin\r\n"+
				"  ords.enable_schema\r\n"+
				"    (p_enabled             => true\r\n"+
				"    ,p_schema              => 'test'\r\n"+
				"    ,p_url_mapping_type    => 'BASE_PATH'\r\n"+
				"    ,p_url_mapping_pattern => 'test'\r\n"+
				"    ,p_auto_rest_auth      => false)\r\n"+
				"  ;\r\n"+
				"  commit;\r\n"+
				"end;"
				,
				""+
				"declare\r\n"+
				"cursor c_test(p_prm varchar2) is\r\n"+
				"select\r\n"+
				"decode(p_prm, 1, dummy, 1) ,count(distinct dummy)\r\n"+
				"from dual\r\n"+
				"group by decode(p_prm, 1, dummy, '1');\r\n"+
				"begin\r\n"+
				"open c_test(1);\r\n"+
				"close c_test;\r\n"+
				"end;\r\n"
				,
		};
		
		for (int i=0;i < inputs.length; i++) {
			System.out.println(">>>>>>>>> "+ i);
			// args[0] must be a JDBC connection URL; each sample block runs on a fresh connection.
			test(inputs[i], args[0]); 
		}

	}

}
