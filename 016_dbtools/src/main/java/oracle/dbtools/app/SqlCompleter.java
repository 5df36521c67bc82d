/*
 * Produces completion candidates for partial SQL text at a cursor position. It lexes the input,
 * runs an Earley recognizer to learn which grammar symbols are expected at the cursor's token, and
 * turns those predictions into keywords, columns, tables, packages, procedures, arguments and join
 * conditions. When the text has a syntax error, complete first rewrites it, either collapsing the
 * select list to '*' or splicing in MISSING_ID, ';', ')' or '=1', so that the Arbori completion
 * program can still find query blocks, aliases and local variables. Dictionary lookups go through
 * JDBC: the query builders produce Oracle or MySQL SQL, convert2Dba maps Oracle text through
 * DictionaryViews, and executeQuery cancels each statement after a timeout. The dialect is taken
 * from the connection's product name on the first successful try, and it then steers grammar
 * symbol names, lexer options and SQL, while the compiled program and the synonym cache persist on
 * the instance across calls.
 */
package oracle.dbtools.app;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.arbori.scripting.GlobalMap;
import oracle.arbori.util.DictionaryViews;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.insight.BasicTabCol;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RecognizedRule;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.mysql.MysqlEarley;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.HarvestDoc;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.newscriptrunner.commands.net.NetEntries;
import oracle.dbtools.util.Service;

/**
 * Completes partial SQL and scripts through the complete method.
 * 
 * Uses SqlEarley or MysqlEarley as the parser, a LexerToken list as
 * input (class Lexer) and a Matrix object for the recognition phase
 * of the Earley algorithm. A CompletionList is returned.
 */
public class SqlCompleter extends Completer{
  
  /**
   * Written by lastFunction; complete reads it only when 'arg' is predicted, splitting it at the
   * first dot into package and function.
   */
  public String lastFunctionCallName; // Holds the name of the function when there is a complete function call

  /**
   * ANSI escape sequences: topKWsuggestions puts color0 before the typed part of a keyword and
   * color32 before the rest, and discolor strips all three again.
   */
  protected static final String color32 = "\u001b[32m";
  protected static final String color1 = "\u001b[1m";
  protected static final String color0 = "\u001b[0m";

  /**
   * Grammar for the current call; complete replaces it at the start of every call, and predict,
   * topKWsuggestions and the other helpers read symbols from it, so complete must have run before
   * they are used.
   */
  Earley earley = null;

  /**
   * Index into the lexer token list of the token at the cursor, not a character offset; complete
   * sets it and getProgram passes it to the Arbori program. It is -1 until the first call.
   */
  public int editorOffset = -1;

  /**
   * Demo driver: with one argument it opens a JDBC connection from that URL, otherwise it
   * completes without a dictionary. The '!' marks the cursor; its index becomes pos and the marker
   * is removed. The second timed call reuses per-instance state such as the compiled Arbori
   * program and cached synonym lookups.
   */
  public static void main(String[] args) throws Exception{
    Connection conn = null;

    if( 1 == args.length )
      conn = DriverManager.getConnection(args[0]);

    SqlCompleter c = new SqlCompleter(conn);
    
    // 0           1           2    
    // 123456789012345678901234567890
    String input ="select * from hr.employees e \r\n"
                + "          join hr.departments d on e.department_id = d.department_id;\r\n"
                + "\r\n"
                + "select * from hr.employees where !";
    
    int pos = input.indexOf("!");
    input = input.replace("!","");

    System.out.println("pos=" + pos);
    long t1 = System.currentTimeMillis();
    CompletionList candidates = c.complete(input, pos);
    System.out.println("offset="+c.editorOffset);
    
    System.out.println(candidates.toString());
    long t2 = System.currentTimeMillis();
    System.out.println("Time = "+(t2-t1));
    
    c.complete(input, pos);
    long t3 = System.currentTimeMillis();
    System.out.println("Time again = "+(t3-t2));
  }

  /**
   * Compiled Arbori completion program, built by getProgram on first use and then reused by every
   * later call on this instance.
   */
  IProgram programInstance = null;

  /**
   * Class Constructor
   * @param conn: database connection used for dictionary lookups, may be null
   */
  public SqlCompleter(Connection conn) {
    // Only stores the connection; dialect, grammar and the Arbori program are set up later by
    // complete.
    _conn = conn;
  }
  
  /**
   * Enum with dialect candidates. Oracle is the default
  */  
  public static enum Dialect {ORACLE, MySQL, H2};

  /**
   * Set by complete from the connection metadata; it stays null only when reading that metadata
   * throws, in which case the next call tries again and every dialect test falls to its non-MySQL,
   * non-H2 branch.
   */
  Dialect dialect = null;

  private Connection _conn = null;

  /**
   * Get current connection object
   * @return Connection
   * @throws SQLException
   */
  public Connection getConnection() throws SQLException {
    // Returns the connection given at construction, which may be null; the query methods below
    // then return empty lists.
    return _conn;
  }

  /**
   * Shared by all instances: one DictionaryViews per connection, created on first use by
   * convert2Dba and kept for later queries.
   */
  private static Map<Connection, DictionaryViews> conn2DictView = new HashMap<Connection, DictionaryViews>();
  /**
   * Only Oracle queries go through DictionaryViews.translate; for MySQL, H2 or an undetected
   * dialect the text is returned unchanged.
   */
  private String convert2Dba(String query) throws SQLException {
    if( dialect != Dialect.ORACLE ) {
      return query;
    }
    else {
      DictionaryViews dv = conn2DictView.get(getConnection());
      if( dv == null ) {
        dv = new DictionaryViews(getConnection());  
        conn2DictView.put(getConnection(), dv);
      }

      return dv.translate(query);
    }
  }
  
  // Timeout for DB query
  public static int timeout = 5000;
  /**
   * Each call starts its own thread that sleeps for timeout milliseconds and then calls cancel on
   * the statement, swallowing any exception from sleeping or cancelling. A SQLException from
   * executing turns into a null result, so every caller loops with rs != null before reading rows.
   */
  private ResultSet executeQuery(PreparedStatement stmt) throws SQLException {
    final PreparedStatement s = stmt;
    // Start a thread to cancel the statement after the preconfigured timeout
    // if the query has not finished.
    new Thread(){
      public void run(){
        try {
          Thread.sleep(timeout);
          if( s != null )
            s.cancel();
        } catch (Exception e1) {
        }
      }
    }.start();
    try {
      ResultSet ret = stmt.executeQuery();
      return ret;
    } catch(SQLException e) {
      return null;
    }
  }
  
  /**
   * Create prediction in the Earley algorithm matrix.
   * <p> 
   * Special case when the column expression after the select keyword
   * is a single asterisk and ends at the cursor.
   * 
   * @param pos: Position of the token to predict
   * @param matrix: Earley matrix reference
   * @return Predictions for the symbol
   */
  public Set<Long> predict(int pos, Matrix matrix) {
    // The bare '*' case needs at least two tokens before the cursor; the cell spanning token pos-1
    // to pos holds the rules whose dot moved past one symbol at that token.
    if (1 < pos) {
        Parser.EarleyCell cell = matrix.get(pos-1,pos);
        if (cell != null) {
            for( int i = 0 ; i< cell.size(); i++) {
                if ( cell.getPosition(i) == 1) {
                   int rule = cell.getRule(i);
                   // For select_list with '*' as its first symbol, only FROM (as part of
                   // from_clause) and INTO (as part of into_list) are offered, each as a packed
                   // (symbol, enclosing symbol) pair; any other case uses the grammar's own
                   // prediction.
                   if (earley.rules[rule].head == earley.getSymbol("select_list") &&
                       earley.rules[rule].rhs[0] == earley.getSymbol("'*'"))
                   {
                       Set<Long> predictions = new HashSet<Long>();
                           predictions.add(Service.lPair(earley.getSymbol("'FROM'"), earley.getSymbol("from_clause")));
                           predictions.add(Service.lPair(earley.getSymbol("'INTO'"), earley.getSymbol("into_list")));
                       return predictions;
                   }
                }
            }
        } 
    }
    return earley.predict(pos, matrix);
  }

  /**
   * These helpers return the MySQL grammar's name for each Oracle symbol that complete tests; any
   * other dialect, H2 and null included, gets the Oracle name. This lets one completion routine
   * check predictions against either grammar.
   */
  String condition() {
    if( dialect == Dialect.MySQL ) {
      return "predicate";
    } else 
      return "condition";
  }
  /**
   * Both a condition and a simple comparison map to predicate under MySQL, so there a prediction
   * of one also counts as the other.
   */
  String simple_comparison_condition___1() {
    if( dialect == Dialect.MySQL ) {
      return "predicate";
    }
    else
      return "simple_comparison_condition___1";
  }
  String cmp_op() {
    if( dialect == Dialect.MySQL ) {
      return "comparisonOperator";
    } else {
      return "cmp_op";
    }
  }
  String paren_expr_list() {
    if( dialect == Dialect.MySQL ) {
      return "functionCall";
    }
    else
      return "paren_expr_list";
  }
  String expr() {
    if( dialect == Dialect.MySQL ) {
      return "expression";
    }
    else
      return "expr";
  }
  String stmt() {
    if( dialect == Dialect.MySQL ) {
      return "procedureSqlStatement";
    }
    else
      return "stmt";
  }
  /**
   * Table references in queries and in DML statements both map to tableSource for MySQL.
   */
  String table_reference() {
    if( dialect == Dialect.MySQL ) {
      return "tableSource";
    }
    else
      return "table_reference";
  }
  String dml_table_expression_clause() {
    if( dialect == Dialect.MySQL ) {
      return "tableSource";
    }
    else
      return "dml_table_expression_clause";
  }
  String column() {
    if( dialect == Dialect.MySQL ) {
      return "fullColumnName";
    }
    else {
      return "column";
    }
  }
  String bind_var( ) {
    if( dialect == Dialect.MySQL ) {
      return "mysqlVariable";
    }
    else {
      return "bind_var";
    }
  }
  String constrained_type() {
    if( dialect == Dialect.MySQL ) {
      return "dataType";
    }
    else {
      return "constrained_type";
    }
  }
  
  // a higher number means less suggestions
  public static long thresholdWeightFactor = 133640;

  // this many keywords max
  public static int maxKeywordSuggestions=10; 
  
  // and this many rules
  public static int maxRuleSuggestions=3; 

  /**
   * Placeholder identifier spliced into broken input by complete; the query helpers treat a prefix
   * equal to MISSING_ID as empty.
   */
  static final String missingId = "MISSING_ID";

  /**
   * Get a likely near neighborhood of rules, in the Earley chart, the best scoring ones.
   * <p>
   * Post process the raw rules and create a list of at most maxKeywordSuggestions keywords 
   * and maxRuleSuggestions other rules.
   *
   * @see oracle.dbtools.parser.plsql.SyntaxError#topNrules(int, boolean, String)
   * @param err: SyntaxError object to analyze.
   * @param prefix: Highlighted text/selected token (with this prefix)
   * @param src List of lexer tokens to analyze.
   * @return List of suggested rules
   */
  public List<RecognizedRule> topRuleSuggestions(SyntaxError err, LexerToken prefix, List<LexerToken> src) {
    // Up to 100 candidate rules are requested, filtered by the prefix text when a prefix token
    // exists.
    int N = 100;
    List<RecognizedRule> tmp = err.topNrules(N, false, prefix==null?null:prefix.content);
    long cutWeight = -1;
    List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
    int i = 0;
    
    // keywords first
    for (RecognizedRule rr : tmp) {
      // The first rule seen sets the cut: its weight divided by thresholdWeightFactor. For
      // example, a first weight of 267280000 gives a cut of 2000, and the scan ends at the first
      // rule weighing less than that.
      if (cutWeight==-1) {
        cutWeight = rr.weight/thresholdWeightFactor;
      }
      if( rr.weight < cutWeight ) 
        break;
      if ( i >= maxKeywordSuggestions ) 
        break;
      // Only keyword rules are kept in this pass, and i counts only the kept ones, so non-keywords
      // neither use up the limit nor end the scan.
      if (rr.isKeyword()) {
        ret.add(rr); i++;
      }
    }
    
    // {'expr','(','expr',')'} like formatted rules in the end
    cutWeight = -1;
    i = 0;
    // The second pass restarts the cut and count and adds up to maxRuleSuggestions rules of any
    // kind not kept yet. Their head and first right-hand symbol are rewritten in place by
    // sugarcoatSymbol, so the rule objects from topNrules are changed as well.
    for (RecognizedRule rr : tmp) {
      if (cutWeight==-1) {
        cutWeight = rr.weight/thresholdWeightFactor;
      }
      if( rr.weight < cutWeight ) 
        break;
      if ( i >= maxRuleSuggestions ) 
        break;
      if (!ret.contains(rr)) {
        rr.head = sugarcoatSymbol(rr.head);
        rr.rhs[0] = sugarcoatSymbol(rr.rhs[0]);
        ret.add(rr); i++;        
      }
    }
    return ret;  
  }
  
  /**
   * Keyword usage counts keyed by the same packed longs that predict returns; H2 and an undetected
   * dialect get null, which sends topKWsuggestions down its plain path.
   */
  private Map<Long,Integer> getFrequencies() {
    if( dialect == Dialect.ORACLE ) {
      return HarvestDoc.getFrequencies();
    } else  if( dialect == Dialect.MySQL) {
      return MysqlEarley.getFrequencies();
    } else {
     return null;
    }
  }
  
  /**
   * Find top N most commonly occurring keywords in a list.
   * @param suggestions - All keyword predictions from 'predict' call
   * @param prefix - previous LexerToken with keyword prefix
   * @return Top N
   */
  public Set<String> topKWsuggestions(Set<Long> suggestions,LexerToken prefix)
  {
    // Without frequencies, a predicted symbol is taken when it starts with a quote plus the
    // upper-cased prefix and is at least five characters long with its quotes, or is '*' or '-'.
    // Quotes are stripped, repeats are skipped, and the scan ends once more than 50 keywords have
    // been collected. Example: prefix se gives 'SE, which matches 'SELECT' and yields SELECT.
    if (getFrequencies() == null) {
      Set<String> ret = new TreeSet<String>();
      int cnt = 0;
      for(long entry :suggestions )
      {
            String prefixKW="'";
            if (prefix!=null){
              prefixKW+=prefix.content;
            }
            String sym = earley.allSymbols[Service.lX(entry)];
            if (sym.startsWith(prefixKW.toUpperCase())&& ((sym.length()>=5) || "'*'".equals(sym) || "'-'".equals(sym))){
              sym = sym.substring(1,sym.length()-1);
              if( !ret.contains(sym) ) {
                ret.add(sym); 
                if( 50 < ++cnt)
                  break;
              }
            }
      }

      return ret;
    }   

    // Top N most commonly occurring keywords
    Map<Long,Integer> topN = new TreeMap<Long, Integer>();
    int N = 10;
    
    for(long entry :suggestions )
    {
        String prefixKW="'";
        if (prefix!=null){
            prefixKW+=prefix.content;
        }
        String sym = earley.allSymbols[Service.lX(entry)];
        
        // The frequency path also accepts two-letter keywords, since four characters include the
        // quotes.
        if (sym.startsWith(prefixKW.toUpperCase())&& ( sym.length()>=4 || "'*'".equals(sym) || "'-'".equals(sym))){
            String parent = earley.allSymbols[Service.lY(entry)];
            // A keyword is skipped when its enclosing symbol ends in ]" with a '[' after the first
            // character and is longer than the keyword plus two characters.
            if( parent.endsWith("]\"")) {
              if( 0 < parent.indexOf("[") ) {
                if( 2+sym.length() < parent.length() ) {
                  continue;
                }
              }
            }

            // find min in
            long minVar =  -1;
            int minVal = Integer.MAX_VALUE;

            
            for( long s : topN.keySet() ) {
                int tmp = topN.get(s);
                if( tmp < minVal ) {
                    minVar = s;
                    minVal = tmp;
                }
            }
            
            // get frequency of suggested keyword
            long suggestedVar = entry;
            Integer suggestedVal = getFrequencies().get(entry);
            if( suggestedVal == null )
                suggestedVal = 0;

            // Once topN is full, a candidate displaces the current minimum only when it is
            // strictly more frequent, so on a tie the earlier entry stays.
            if (topN.size()==N){
                if (suggestedVal != null && minVal < suggestedVal){
                    topN.remove(minVar);
                    topN.put(suggestedVar, suggestedVal);
                }
            } else{
                topN.put(suggestedVar, suggestedVal);
            } 
        }
    }
    
    // sort by suggestion frequency
    List<Map.Entry<Long, Integer>> myList = new ArrayList<Map.Entry<Long, Integer>>();
    for( Map.Entry<Long, Integer> e : topN.entrySet() ) {
      myList.add(e);
    }
    // Descending frequency, so the loop below takes the most frequent keywords first.
    Collections.sort(myList, new Comparator<Map.Entry<Long, Integer>>() {
        @Override
        public int compare(java.util.Map.Entry a, java.util.Map.Entry b) {
            return ((Integer)b.getValue()).compareTo((Integer)a.getValue());
        }
    });

    // Length of the typed prefix, used to split each keyword into a typed part and an untyped part
    // for coloring.
    int div = 0;
    if (prefix!=null){
        div = prefix.content.length();
    }

    // Return the most frequent keywords, coloring the part not typed yet if enabled
    Set<String> ret = new TreeSet<String>();
     
    // ret is a TreeSet, so the keywords come back in alphabetical order; the frequency order only
    // decides which ones are taken before i passes 10.
    int i = 0;
    for( Map.Entry<Long, Integer> e : myList ) {
            if( 10 < i)
                break;
            // Get the symbol from the map and prep it
            String sugg =  earley.allSymbols[Service.lX(e.getKey())];
            sugg = sugg.substring(1,sugg.length()-1);

            // Check for color and format font
            if ("true".equals(HiddenParameters.parameters.get("coloredComplete"))) {
                String pre = sugg.substring(0,div);
                String post = sugg.substring(div);
                ret.add(color0+pre+color32+post+color0);
            }
            else
                ret.add(sugg);
      i++;
    }

    return ret;
  }
  
  /**
   * Format RULE()s Symbol fields
   * @param s
   * @return modified substring
   */
  public String sugarcoatSymbol(String s) {
    // A quoted symbol loses its first and last character, so "widest qb" becomes widest qb.
    // Otherwise the text from a '[' after the first character is cut, so expr[3,5) becomes expr;
    // any other symbol is returned unchanged.
    if (s.startsWith("\"")) {
      return s.substring(1,s.length()-1);
    } else {
      int pos = s.indexOf('[');
      if( 0 < pos ) {
        return s.substring(0,pos);
      }
      else
        return s;
    }
  }

  /**
   * Print the rules whose head contains the given symbol.
   * @param rules - rules to scan
   * @param symbol - symbol to look for
   */
  private void printRules(Collection<RecognizedRule> rules,String symbol)
  {
    // i counts every rule scanned, so the printed index is the rule's position in the whole
    // collection, not among the matches.
    int i = -1;
    for (RecognizedRule r: rules)
    {
      i++;
      if (r.head.contains(symbol))
      {
        System.out.println("i="+i +"    "+r.toString() + " , weight="+ r.weight);
      }
    }
  }

  /**
   * Each input rule is expanded in two ways, by flattening what it has already recognized and by
   * the productions of the symbol after its dot; the TreeSet merges results that RecognizedRule
   * orders as equal.
   */
  private Set<RecognizedRule> inline(Collection<RecognizedRule> input, Matrix matrix, List<LexerToken> src ) {
    Set<RecognizedRule> ret = new TreeSet<RecognizedRule>();
    for( RecognizedRule rr : input ) {
      ret.addAll(inlineRecognized(rr, matrix, src));
      ret.addAll(inlineAtPos(rr, matrix, src));
    }
    return ret;
  }
  
  private List<RecognizedRule> inlineRecognized(RecognizedRule input, Matrix matrix, List<LexerToken> src) {
    List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
    // A rule whose span is empty has recognized nothing to flatten.
    if (input.X==input.Y) {
      return ret;
    }
    // The parse tree for the rule's cell is flattened into its sequence of symbols, which becomes
    // the right-hand side of a new rule built from input.
    Parser.EarleyCell cell = matrix.get(input.X,input.Y);
    ParseNode node = earley.treeForACell(src,matrix,cell,input.X,input.Y);
    LinkedList<String> rhs = node.flatten();
    ret.add(new RecognizedRule(input, rhs.toArray(new String[0]), null));
    return ret;
  }

  private List<RecognizedRule> inlineAtPos(RecognizedRule input, Matrix matrix, List<LexerToken> src) {
    List<RecognizedRule> ret = new LinkedList<RecognizedRule>();
    // Only the symbol right after the dot is expanded; "..." gives nothing.
    String symbol = input.rhs[input.pos];
    if( "...".equals(symbol ) ) {
      return ret;
    }
    
    int code = SqlEarley.getInstance().symbolIndexes.get(symbol);
    Map<Integer, DocURL> railroads = HarvestDoc.getRailroads();
    DocURL tdoc = railroads.get(code);
    // Symbols with a documented railroad diagram, quoted keywords and the listed terminal-like
    // names are kept as they are; any other symbol yields one new rule per production with that
    // head in the SqlEarley grammar, whatever the dialect.
    if( tdoc != null || symbol.charAt(0) == '\'' || "identifier".equals(symbol) || "digits".equals(symbol) || "boolean".equals(symbol) || "path".equals(symbol) || "url".equals(symbol)) {
    } else { 
      // iterate over all productions of the symbol
      Parser.Tuple[] tuples = SqlEarley.getInstance().rules;
      for( int i = 0 ; i< tuples.length; i++) {
        Parser.Tuple candidate = tuples[i];
        if( candidate.head == code ) {
          ret.add(new RecognizedRule(input, input.pos, candidate.rhs, candidate.head));
        }
      }
    }
    return ret;
  }
  
  /**
   * Arbori program compiled from its text at construction; a ScriptException from compiling is
   * rethrown as AssertionError. offset is refreshed by getProgram before each use.
   */
  static class IProgram extends Program {
    private IProgram(Earley earley, String programText) throws IOException { 
      super(earley,null);
      try {
        compile(programText, this.struct);
      } catch( ScriptException e ) {
        throw new AssertionError(e);
      }
    }
    public int offset = -1;
  }

  
  /**
   * Returns a CompletionList whose entries are the candidates and whose pos is the character
   * offset where the text to replace starts. Apart from the early returns, failures are caught: a
   * recoverable SQL error is ignored, any other Throwable is printed, and in both cases the items
   * gathered so far are returned.
   */
  @Override
  public CompletionList complete(String input, int pos) {
    // Safety: Ensure pos is not beyond input length
    if (input.length() < pos)
      pos = input.length();

    // A null connection or any product other than MySQL and H2 gives ORACLE; only an exception
    // leaves the dialect null.
    if( dialect == null ) {
      try {
        Connection conn = getConnection();
        String product = null == conn?null:conn.getMetaData().getDatabaseProductName();
        if( MySQL.equals(product) ) {
          dialect = Dialect.MySQL;
        }
        else if( H2.equals(product) ) {
          dialect = Dialect.H2;
        }
        else {
          dialect = Dialect.ORACLE;
        }
      } catch( Throwable e ) {
        // leave dialect null
      }
    }

    // Create empty result set
    CompletionList ret = new CompletionList();

    // Earley parser algorithm
    earley = SqlEarley.partialRecognizer();
    
    // The Oracle partial recognizer is the default; MySQL swaps in a new MysqlEarley, and if that
    // constructor throws the Oracle grammar stays in use.
    if( dialect == Dialect.MySQL ) {
      try {
        earley = new MysqlEarley();
      } catch( Throwable e ) {
      }
    }
    
    // JavaScript completion candidates
    if( dialect != Dialect.MySQL ) {
      // JavaScript candidates from JSCompleter come first for every dialect except MySQL; any
      // failure there just leaves them out.
      try {
        for (CompletionItem c : (new JSCompleter(earley)).complete(input, pos)){
           ret.add(c);
        }
      } catch( Throwable e ) {
        // JS completions wont happen
      }
    }

    try {
      // The two grammars need different lexer option sets; the second value is used only when
      // MySQL was detected.
      int lexOptions = 63;
      if( dialect == Dialect.MySQL ) {
        lexOptions = 319;
      }
      List<LexerToken> src = Lexer.parse(input,false,lexOptions);
      // nothing to complete without lexer tokens
      if (0 == src.size()) {
        return ret;
      }
      
      // Any exception while finding or checking the cursor token skips the literal check, and
      // completion carries on.
      try {
        // no completion inside a literal
        LexerToken tmp = LexerToken.getTokenAtCharOffset(src, pos);
        if( tmp.posInsideLiteral(pos) ) {
          return ret;          
        }
      } catch(Exception e) {
        // ignore
      }
      // Create a new earley matrix and run the Earley algorithm on the token list
      Matrix matrix = new Matrix(earley);
      // The matrix records which rules were recognized over each token span; predictions at the
      // cursor are read from it later.
      earley.parse(src, matrix);
      
      String[] toRecognize = new String[] {"sql_statements", "select","insert","update","delete","merge"}; // first one is the top one, the normal recognizer recognizes against that one.
      if( dialect == Dialect.MySQL ) {
        toRecognize = new String[]{"sqlStatements"};
      }

      // checkSyntax returns null when the text is recognized; otherwise the error's end is
      // compared below with the end of the select keyword.
      SyntaxError error = SyntaxError.checkSyntax(input, toRecognize , src, earley, matrix, "^^^", "SyntaxError_DetailedMessage");
      
      // use Arbori only on highlighted/selected QB for the main SELECT
      if (error!=null) {
        // Looks for the cursor inside a select list: select becomes the end of the last SELECT
        // before pos, a FROM starting at or before pos cancels it because the cursor is then past
        // that list, and the first FROM after the cursor sets from.
        int select = -1, from = -1;
        for (LexerToken t : src) {
          if( "select".equalsIgnoreCase(t.content) && t.end < pos ) {
            select = t.end;
          }
          if (0 <= select && "from".equalsIgnoreCase(t.content) ) {
            if( pos >= t.begin ) {
              select = -1; continue;
            }
            from = t.begin;
          }
          if( 0 <= select && 0 <= from ) break;
        }
        
        // Example: select e. from hr.employees e with the cursor after e. gives the select-list
        // text " e. ", whose last token is '.', so alias becomes e. The list is then replaced by *
        // and the text becomes select * from hr.employees e with pos 7.
        if (0 <= select && 0 <= from ) {
          String selClause = input.substring(select,from);
          List<LexerToken> selTokens = Lexer.parse(selClause, false, lexOptions);
          if( 1 < selTokens.size() && ".".equals(selTokens.get(selTokens.size()-1).content) ) {
            ret.alias = selTokens.get(selTokens.size()-2).content;
          }
          else if( 2 < selTokens.size() && ".".equals(selTokens.get(selTokens.size()-2).content) ) {
            ret.prefix = selTokens.get(selTokens.size()-1);
            ret.alias = selTokens.get(selTokens.size()-3).content;
          }
          
          // When the error ends at or before the select keyword, text before it is dropped and the
          // rebuilt statement starts with select; either way pos lands on the inserted '*'.
          String prefix = input.substring(0,select);
          if( error.end <= select ) {
            prefix = "select";
            pos = prefix.length()+1;
          }
          else {
            pos = select+1;
          }
          // Tokens and matrix are rebuilt for the rewritten text so that later predictions match
          // it.
          input = prefix + " * " + input.substring(from);

          src = Lexer.parse(input, false, lexOptions );
          matrix = new Matrix(earley);
          earley.parse(src, matrix);
        }
      else {
       // Patch the input at pos so that the partial statement can be parsed
       // for a missed semi colon ...
       editorOffset = LexerToken.char2lex(src, pos, true);
       // cur is the token at the cursor, or null when the cursor is past the last token.
       LexerToken cur = null;
       if( editorOffset < src.size() ) {
        cur = src.get(editorOffset);
       }
       // Predicted symbols are collected by name (Service.lX of each pair) so that the checks
       // below can test grammar symbols as text.
       Set<Long> predicted = predict(editorOffset,matrix);
       Set<String> predictions = new TreeSet<String>();
       for( long key : predicted ) {
         predictions.add(earley.allSymbols[Service.lX(key)]);
       }
       
       // Only the first matching case patches the text, in this order: a missing ';', a missing
       // ')' (inserted as ');'), a comparison operand, then an identifier. Each patch is inserted
       // at pos and the text is lexed again.
       if(predictions.contains("';'") ) {
         String extra = ";";
         
         input = input.substring(0,pos) + extra + input.substring(pos);
         src = Lexer.parse(input, false, lexOptions);
       }
       // for a missed closing bracket ...
       else if(predictions.contains("')'") ) {
         String extra = ");";
         
         input = input.substring(0,pos) + extra + input.substring(pos);
         src = Lexer.parse(input, false, lexOptions);
       }
       else if( predictions.contains(simple_comparison_condition___1()) ){
         String extra = "=1 ";
         if(predictions.contains(condition())){
           extra = " MISSING_ID" + extra;
         }
         input = input.substring(0,pos) + extra + input.substring(pos);
         src = Lexer.parse(input,false,lexOptions);
       } 
       else if (predictions.contains("identifier") && (cur == null || !cur.incomplete() ) ) {

         String extra = " MISSING_ID";
         // A condition predicted two tokens back means the identifier starts an operand, so ' and
         // 1 ' follows it to keep the condition whole; this is skipped when a table reference is
         // expected or fewer than three tokens precede the cursor.
         if( 2 < editorOffset && !predictions.contains(table_reference()) ) {
           Set<Long> predicted2 = predict(editorOffset-2,matrix);
           Set<String> predictions2 = new TreeSet<String>();
           for( long key : predicted2 ) {
             predictions2.add(earley.allSymbols[Service.lX(key)]);
           }
          
           if( predictions2.contains(condition()) ) {
             extra = " MISSING_ID and 1 ";
           }
         }
         input = input.substring(0,pos) + extra + " " + input.substring(pos);
         src = Lexer.parse(input,false,lexOptions);
       }
      }
     }
      
      // Parsed wraps the possibly rewritten input and tokens; the Arbori program and the
      // inline-view helpers work on it, while the predictions below are read from matrix.
      Parsed target = new Parsed(input,src, earley, (String)null);

     
     // Fetch the alias and prefix, if any, following the 
     // index in the lexical list
     editorOffset = LexerToken.char2lex(src, pos);
     
     // The cursor token becomes the prefix only when pos lies after its first character and no
     // further than its end, so a cursor placed right before a token gives no prefix.
     if( editorOffset < src.size() &&
         src.get(editorOffset).begin < pos &&
         pos <= src.get(editorOffset).end ) {
       ret.prefix = src.get(editorOffset);
        }
     
     // an operator token (other than ':', '!' and '^') is not a prefix
     if( null != ret.prefix && Token.OPERATION==ret.prefix.type && !ret.prefix.content.equals(":") && !ret.prefix.content.equals("!") && !ret.prefix.content.equals("^")) {
       // An operator is not text to complete; dropping it moves the prediction point to the token
       // after it.
       ret.prefix = null;
       editorOffset++;
     }
     if( "*".equals(ret.prefix) ) {
       ret.prefix = null;
       editorOffset--;
     }
     
     // the following case applies when a complete table reference is selected for completion.
     // try to extract the alias from a list
     if( null == ret.alias ) {
       // With no alias from the select-list pass: when the token before the cursor token is a dot,
       // the token before that is the alias; failing that, when the dot is two tokens back, the
       // token three back is used.
       if( 0 <= editorOffset-2 && editorOffset < src.size() && ".".equals(src.get(editorOffset-1).content) ) {
         ret.alias = src.get(editorOffset-2).content;
       }
       else if( 0 <= editorOffset-3 && editorOffset < src.size() && ".".equals(src.get(editorOffset-2).content) ) {
         ret.alias = src.get(editorOffset-3).content;
       }
     }
     
     // Statements whose first token begins with desc, ddl, info or ctas (any case) only complete
     // object names.
     if( (4 <= src.get(0).content.length() && src.get(0).content.substring(0,4).equalsIgnoreCase("desc")) ||
         (3 <= src.get(0).content.length() && src.get(0).content.substring(0,3).equalsIgnoreCase("ddl")) ||
         (4 <= src.get(0).content.length() && src.get(0).content.substring(0,4).equalsIgnoreCase("info")) ||
         (4 <= src.get(0).content.length() && src.get(0).content.substring(0,4).equalsIgnoreCase("ctas")) ) {
       String pref = "";
       if( ret.prefix != null ) {
         pref=ret.prefix.content;
         // Only the characters before the cursor count: for the token emp with the cursor after
         // em, pref is em.
         if( pos < ret.prefix.end ) {
           pref = pref.substring(0,pos-ret.prefix.begin);
         }
       }
       String owner = null;
       String obj = pref;
       // In desc hr.emp the second token, followed by a dot, becomes the owner in upper case.
       if( 2 < src.size() && ".".equals(src.get(2).content) ) {
         owner = src.get(1).content.toUpperCase();
       }
       String typePredicate = "object_type in ('TABLE','VIEW','SYNONYM','PACKAGE','PROCEDURE','FUNCTION','TYPE') and";
       // Without a prefix the lookup is limited to the listed object types; with one, every type
       // whose name matches is allowed.
       if( 0 < obj.length() ) {
         typePredicate = "";
       }
       for( CompletionItem sugg : queryObjects(owner, obj.toUpperCase(), typePredicate) ) {
         ret.add(sugg);
       }
       // pos moves back by the prefix length so that the caller replaces the typed part with the
       // chosen name.
       ret.pos = pos - pref.length();
       return ret;
     }

     int div = 0;
     if( null != ret.prefix ) {
       div = ret.prefix.content.length();
     }

     // predicted keeps the packed pairs for topKWsuggestions, while predictions holds just the
     // symbol names for the tests below.
     Set<Long> predicted = predict(editorOffset,matrix);
     Set<String> predictions = new TreeSet<String>();
     for( long key : predicted ) {
       predictions.add(earley.allSymbols[Service.lX(key)]);
     }

     Map<String,String> alias2table = new HashMap<String, String>();
     
     Map<String, MaterializedPredicate> output = null;
     
     // Report on or use variables/arguments in scope
     if( predictions.contains(expr()) || ( predictions.contains("identifier") && predictions.contains(stmt())) || predictions.contains(bind_var()) ) 
     {
       // Fetch variables in scope and add them as local completion suggestions
       if( output == null ) {
         // The Arbori program is evaluated at most once per call; its output is reused by the
         // table and column steps below.
         output = getProgram(earley).eval(target, this);
       }
       // Each localVars tuple's id node points at the token holding a variable name, which is
       // offered as a column item.
       MaterializedPredicate vars = output.get("localVars");
       for( Tuple t : vars.getTuples() ) {
         ParseNode id = (ParseNode) vars.getAttribute(t, "id");
         String name = src.get(id.from).content;
         ret.add(new CompletionItem(name, CompletionItem.Type.COLUMN));
       }
     }

     String filter = "object_type in ('TABLE','VIEW','SYNONYM') and";
     // When no table reference is expected, the Arbori output drives connect targets, %TYPE
     // columns, columns of tables in scope and short table references; otherwise the else branch
     // offers tables, views and synonyms by prefix.
     if (!predictions.contains(table_reference()) && !predictions.contains(dml_table_expression_clause())) {
        // Request product specific predictions - excl. keywords
        if( output == null ) {
          output = getProgram(earley).eval(target, this);
        }
          
        if( dialect != Dialect.MySQL ) {
        // A connect command ends the call here: the token after the command is the host prefix,
        // with the MISSING_ID placeholder and ';' treated as empty, and the matching NetEntries
        // names are returned without ret.pos being assigned.
        MaterializedPredicate connect = output.get("connect");
        Iterator<Tuple> it = connect.getTuples().iterator();
        if( it.hasNext() ) {
          Tuple t = it.next();
          ParseNode command = (ParseNode) connect.getAttribute(t, "command");
          String pref = src.get(command.from+1).content;
          if( "MISSING_ID".equals(pref) ) {
            pref = "";
          }
          if( ";".equals(pref) ) {
            pref = "";
          }
          List<String> hosts = NetEntries.getMatching(pref);
          for( String sugg : hosts ) {
            ret.add(new CompletionItem(sugg, CompletionItem.Type.TURLNET));
          }
          return ret;
        }
        }

        // the filter is used to filter tables introduced in the FROM clause. 
        // If column predictions are made and columns are before table (edge cases) table candidates will not show
        // this can happen if
        // a) table_reference is not predicted
        // b) the first token is identifier
        TreeSet<String> predictions2 = new TreeSet<String>();
        // predictions2 holds what is expected two tokens before the cursor; it catches type
        // declarations and column positions that the cursor's own predictions miss.
        if( predictions.contains("identifier") && 1 < editorOffset  ) {
          Set<Long> predicted2 = predict(editorOffset-2,target.getMatrix());
          for( long key : predicted2 ) {
            predictions2.add(earley.allSymbols[Service.lX(key)]);
          }
        }
        // In a declaration such as v emp. with the cursor after the dot, the token before the dot
        // names the table, and each of its columns is offered with %TYPE appended.
        if( predictions.contains("identifier") && predictions2.contains(constrained_type())) {
          String tbl = null;
          // check the previous token for '.' type %TYPE column completion
          if( 1 < editorOffset && ".".equals(src.get(editorOffset-1).content) ) {
             tbl = src.get(editorOffset-2).content.toUpperCase();
             List<String> cols = queryColumns(null, tbl, null);
             for( String sugg : cols ) {
               ret.add(new CompletionItem(sugg+"%TYPE",CompletionItem.Type.JAVA_CLASS));
             }
          }
        }
        // isJoin is set when JOIN appears among the tokens of the widest query block found by the
        // Arbori program; together with the table count it decides whether columns are qualified.
        boolean isJoin = false;
        MaterializedPredicate widestQb = output.get("\"widest qb\"");
        Iterator<Tuple> it = widestQb.getTuples().iterator();
        if( it.hasNext() ) {
          Tuple t = it.next();
          ParseNode wqb = (ParseNode) widestQb.getAttribute(t, "query_block");
          
          int j = 0;
          for( LexerToken lt : target.getSrc() ) {
            if( j < wqb.from ) {
              j++;
              continue;
            }
            if( wqb.to <= j )
              break;
            if( "JOIN".equalsIgnoreCase(lt.content) ) {
              isJoin = true;
              break;
            }
            j++;
          }
        }
        // Each tuple pairs a table node with its alias node in that query block; when an alias is
        // known, only tuples with a matching alias (ignoring case) are processed.
        MaterializedPredicate tanqb = output.get("\"table_alias in widest qb\"");

        for( Tuple t : tanqb.getTuples() ) {
          ParseNode table = (ParseNode) tanqb.getAttribute(t, "table");
          ParseNode alias = (ParseNode) tanqb.getAttribute(t, "alias");
          if( null != ret.alias ) {
            if (ret.alias.toUpperCase().equals(src.get(alias.from).content.toUpperCase()))
            {
              // loop continuing
            }
            else
              continue;
          }
          // Only single-token tables and aliases go into alias2table, which joinConditions later
          // uses to match columns by table naming conventions.
          if( table.from+1 == table.to && alias.from+1 == alias.to ) {
            alias2table.put(src.get(alias.from).content.toUpperCase(), src.get(table.from).content.toUpperCase());
          }
          
          // if the alias is predicted as a keyword at its position, fall back to the table
          String _alias="'"+src.get(alias.from).content.toUpperCase()+"'";
          // The tokens before the alias are parsed alone; if the alias text is predicted there as
          // a keyword, it is read as that keyword, and the table node is used in place of the
          // alias.
          List<LexerToken> _src = src.subList(0, alias.from);
          Matrix _matrix = new Matrix(earley);
          earley.parse(_src,_matrix);
          Set<Long> _predicted = predict(alias.from,_matrix);
          Set<String> _predictions = new TreeSet<String>();
          for( long key : _predicted ) {
            _predictions.add(earley.allSymbols[Service.lX(key)]);
          }
          if (_predictions.contains(_alias)){
            alias = table;
          }
          
          // begin and end are character offsets spanning the whole table expression, for example
          // hr.employees.
          int begin = src.get(table.from).begin;
          int end = src.get(table.to-1).end;

          
          String owner = null;
          
          // tab starts as the typed prefix but is then replaced by the table text, split at its
          // first dot into owner and name.
          String tab = null;
          if( null != ret.prefix ) {
            tab = ret.prefix.content;
            if( pos < ret.prefix.end ) {
             tab = tab.substring(0,pos-ret.prefix.begin);
            }
          }
          String tableExpr = target.getInput().substring(begin,end);
          if (0 < tableExpr.indexOf('.')){
            owner = tableExpr.substring(0,tableExpr.indexOf('.'));
            tab = tableExpr.substring(tableExpr.indexOf('.')+1);
          }else{
            owner=null;
            tab = tableExpr;
          }
          // When the table serves as its own alias and a dot follows it, the text is an owner
          // being qualified (hr.), so the owner is that text, the name is empty and the prefix is
          // cleared.
          if( table == alias && table.to < src.size() && ".".equals(src.get(table.to).content)) {
            owner = tableExpr;
            tab="";
            ret.prefix=null;
          }
          tab = tab.trim();

          String aliased = src.get(alias.from).content+".";

          // Columns are offered when a column is expected at the cursor or two tokens back.
          if( predictions.contains(column()) || predictions2.contains(column() ) ) {

            String prefix = null;
            // The typed prefix filters the columns only when there is no separate alias or when
            // the cursor follows a dot.
            if( ret.prefix != null && alias == table) {
              prefix = ret.prefix.content;
            }
            if( ret.prefix != null && (0<editorOffset && ".".equals(src.get(editorOffset-1).content)) ) {
              prefix = ret.prefix.content;
            }
            List<String> cols = queryColumns(owner, tab, prefix);
            int cnt = 0;
            // With several tables or a join, qualify the columns with the alias
            for( String sugg : cols ) {
              // With more than one table in the block or a JOIN, each column is qualified as alias
              // plus dot; with a single table the bare names are offered, and an item holding just
              // the alias and dot is added before the first of them.
              if(  1 < tanqb.cardinality() || isJoin ) {
                sugg = aliased+sugg;
                div+=aliased.length();
              }
              else if( 0 == cnt++ ) {
                ret.add(new CompletionItem(aliased, CompletionItem.Type.COLUMN));
              }
              ret.add(new CompletionItem(sugg,CompletionItem.Type.COLUMN));
            }
            // A typed prefix with no alias may also name a sequence, which comes back as
            // name.nextval.
            if( null != prefix && null == ret.alias ) {
              String typePredicate = "object_type in ('SEQUENCE') and";
              for( CompletionItem s : queryObjects(null, prefix.toUpperCase(), typePredicate) ) {
                ret.add(s);
              }
            }
            // Inline view columns are added too: the explicit alias when there is one, otherwise
            // the last token of a one- or three-token expression (c or t.c); the first column of
            // any other shape ends that view's list. A view whose node is null falls back to the
            // inline subquery entry.
            Map<String,ParseNode> inlineViews = BasicTabCol.getInlineViewNodes(target.getRoot(),target.getSrc());
            for( String key : inlineViews.keySet() ) {
              ParseNode candidate = inlineViews.get(key);
              if( null == candidate ) {
                candidate = inlineViews.get("inline subquery");
              }
              ParseNode inlineViewSelectList = BasicTabCol.getSelectList(candidate);
              ArrayList<BasicTabCol.Column> inlineViewColumns = BasicTabCol.extractColumns(inlineViewSelectList, target.getSrc(), false, false);
              for( int i = 0; i < inlineViewColumns.size(); i++ ) {
                BasicTabCol.Column c = inlineViewColumns.get(i);
                String colName = c.alias;
                if ( null == colName ) {
                  ParseNode cExpr = c.colExpr;
                  
                  if ( cExpr != null && (cExpr.to - cExpr.from == 3 || cExpr.to - cExpr.from == 1)) {
                    colName = target.getSrc().get(cExpr.to-1).content;
                  }
                  else
                    break;
                }
                ret.add(new CompletionItem(colName,CompletionItem.Type.COLUMN));
              }
            }
          }

          // Table names are not offered while a where clause or that specific fromClause state is
          // predicted.
          boolean ok = true;        
          for( Iterator<String> pred = predictions.iterator(); pred.hasNext(); ) {
            String symbol = pred.next();
            if( symbol.startsWith("where_clause") || symbol.startsWith("\"fromClause[7,14)\"") ) {
              ok = false;
              break;
            }
          }
          
          if( ok ) {
            // Otherwise tables are offered only when the cursor lies inside a table_reference of
            // at most four tokens, using the owner and name of the current tuple.
            ParseNode tst = target.getRoot().descendant(editorOffset, editorOffset, earley.getSymbol(table_reference()));
            if( null != tst && tst.to <= tst.from+4 ) {
              for( CompletionItem sugg : queryObjects(owner, tab.toUpperCase(), "object_type in ('TABLE','VIEW','SYNONYM') and") ) {
                ret.add(sugg);
              }
            }
          }


        }


     }
     else {
       // A table reference is expected here, so tables, views and synonyms matching the typed part
       // before the cursor are offered.
       String prefix = "";
       if( null != ret.prefix ) {
         prefix = ret.prefix.content;
         if( pos < ret.prefix.end ) {
           prefix = prefix.substring(0,pos-ret.prefix.begin);
         }
       }
       for( CompletionItem sugg : queryObjects(null, prefix, "object_type in ('TABLE','VIEW','SYNONYM') and") ) {
         ret.add(sugg);
       }
     }
     
     // Member routines are wanted when a function call or declaration is expected and a qualifier
     // is known, either as the alias or as the token before a dot.
     boolean isPackaged = false;
     if( 
         ( predictions.contains("function_call") || predictions.contains("decl_id") ) && 
         ( 2 <= editorOffset || null != ret.alias ) ) {
       String dot = src.get(editorOffset-1).content;
       if( "." .equals(dot) || null != ret.alias) {
         isPackaged = true;
         // The qualifier is tried both as a package name and as an owner, so hr. lists routines of
         // a package called HR and standalone routines owned by HR. A predicted condition limits
         // the standalone ones to functions.
         String pkg = null != ret.alias ? ret.alias : src.get(editorOffset-2).content;
         String prefix = "";
         if( null != ret.prefix ) {
           prefix = ret.prefix.content;
           if( pos < ret.prefix.end ) {
             prefix = prefix.substring(0,pos-ret.prefix.begin);
           }
         }
         for( CompletionItem sugg : queryPackageProcedures(null, pkg, prefix, predictions.contains("condition")) ) {
           ret.add(sugg);
         }
         for( CompletionItem sugg : queryPackageProcedures(pkg, null, prefix, predictions.contains("condition")) ) {
           ret.add(sugg);
         }
       }
     }
     
     // Without a qualifier, matching standalone functions (and procedures, unless a condition is
     // expected) are listed; a non-empty prefix also brings in packages and types that could
     // qualify the call.
     if( !isPackaged && predictions.contains("function_call") ) {
       // Take the prefix into consideration
       String prefix = "";
       if (null != ret.prefix ) {
       prefix=ret.prefix.content;
       }
       for( CompletionItem sugg : queryPackageProcedures(null, null, prefix, predictions.contains("condition")) ) {
         ret.add(sugg);
       }
       if( 0 < prefix.length() ) {
         // also match packages and types by prefix
         for( CompletionItem sugg : queryObjects(null, prefix.toUpperCase() ,"object_type in ('PACKAGE','TYPE') and") ) {
           ret.add(sugg);
         }
       }
     }
     
     
     // joinConditions pairs alias-qualified column items that are already in ret into equality
     // conditions.
     if( predictions.contains(condition()) ) {
       for( CompletionItem item: joinConditions(ret.entries, alias2table) ) {
         ret.add(item);
       }
     }
     // Suggest the arguments of the last function call
     if( lastFunctionCallName != null && predictions.contains("arg") ) {
       // Populate local fields
       String pkg = null; // No period
       // The last function call is split at its first dot, so pkg.fn gives package pkg and
       // function fn; without a dot the whole name is the function.
       String fun = null;
       // Populate package and function strings
       if (0 < lastFunctionCallName.indexOf('.')){
         pkg = lastFunctionCallName.substring(0,lastFunctionCallName.indexOf('.'));
         fun = lastFunctionCallName.substring(lastFunctionCallName.indexOf('.')+1);
       }else{
         pkg=null;
         fun = lastFunctionCallName;
       }
       
       String prefix = "";
       if (null != ret.prefix ) {
         prefix=ret.prefix.content;
       }
       // inlineArguments turns the argument texts into whole call signatures instead of single
       // arguments.
       List<String> arglist = queryArguments(pkg, fun, prefix);
       for( String sugg: inlineArguments(arglist) ) {
         ret.add(new CompletionItem(sugg, CompletionItem.Type.ARGUMENT));
       }
     }

     // Keywords are skipped once an alias is known. With a prefix they are always added; without
     // one, only when the keyword set has at most ten entries and nothing else was found.
     if( ret.alias == null ) {
       Set<String> topKWsuggestions = topKWsuggestions(predicted, ret.prefix);
       if (topKWsuggestions.size()<=10 && 0 ==ret.size() || null!=ret.prefix ){
         for( String sugg : topKWsuggestions ) {
           ret.add(new CompletionItem(sugg,CompletionItem.Type.KEYWORD));
         }
       }
       }
     
      // A single entry containing a space, such as one join condition, is returned before ret.pos
      // is set.
      if( 1 == ret.size() && 0 < ret.first().toString().indexOf(' ')) {
        return ret;
      }

      // ret.pos is where the typed prefix starts: pos 20 with prefix emp gives 17.
      int p = pos;
      if( ret.prefix != null ) {
        p = pos - ret.prefix.content.length();
      }

      ret.pos = p;
    } catch(SQLRecoverableException e) {
      // not printed: the query timeout shows as no result
    } catch(Throwable t) {
      t.printStackTrace();
      // leave items in the list
    }
  
  return ret;
}

/**
 * Adds an item only when the symbol after the rule's dot is a quoted keyword, with its quotes
 * removed; any other symbol adds nothing.
 */
public void addSuggestionItem(CompletionList ret, RecognizedRule sugg ) {
  String symbol = sugg.rhs[sugg.pos];
  if( symbol.charAt(0) == '\'' ) {
    ret.add(new CompletionItem(symbol.substring(1,symbol.length()-1),CompletionItem.Type.KEYWORD));
  }
}
  
  
  public static boolean reportedNoJSEngineAvailable = false;

  
/**
 * The program file is chosen by dialect, and the grammar is taken, on the first call only; later
 * calls reuse that compiled program and only refresh its offset and the editorOffset global, so an
 * evaluation sees the current cursor token.
 */
private IProgram getProgram(Earley earley) throws IOException {
  if( programInstance == null ) {
    String file = "completion.prg";
    if( dialect == Dialect.MySQL ) {
      file = "completion_mysql.prg";
    }
    programInstance = new IProgram(earley, Service.readFile(SqlCompleter.class, file));
  }
  programInstance.offset = editorOffset;
  GlobalMap globals = programInstance.getGlobals();
  if( globals != null ) { 
    globals.put("editorOffset", editorOffset); // the editorOffset here the lexer offset, not the charOffset. 
  }
  return programInstance;
}
  
  /**
   * Remove coloring if set and provide for unit test cleaner output.
   * @param cleaned
   * @return cleaned
   */
  public static String discolor(String cleaned) {
    // Removes each escape sequence this class adds, leaving plain text.
    cleaned = cleaned.replace(color0, "");
    cleaned = cleaned.replace(color1, "");
    cleaned = cleaned.replace(color32, "");
    return cleaned;
  }

  /**
   * Limit number of users returned from a dictionary query.
  */
  public static int maxUsers = 20;

  /**
   * Limit number of objects returned from a dictionary query.
   */
  public static int maxObjects = 50;
  
  /**
   * Product names as reported by getDatabaseProductName; complete and the column query builders
   * compare against them.
   */
  static final String MySQL = "MySQL";

  static final String H2 = "H2";

  /**
   * Returns dictionary objects and users whose names match prefix. H2 and a missing connection
   * give an empty list, and a prefix of MISSING_ID or null counts as empty. typesClause must be
   * empty or end in 'and', because it is pasted in front of the owner test.
   */
  public List<CompletionItem> queryObjects(String Owner, String prefix, String typesClause) throws SQLException  {
    if( dialect == Dialect.H2 ) {
      return new LinkedList<CompletionItem>();
    }
    Connection conn = getConnection();
    if( conn == null ) {
      return new LinkedList<CompletionItem>();
    }
    else if( "MISSING_ID" .equals(prefix)) {
      prefix = "";
    }

    if(prefix==null){
      prefix="";
    }

    String query = objectsDictSql(typesClause);

    if( Owner != null ) {
      query = objectsByOwnerDictSql(typesClause);
    }

    // Owner names are upper-cased for Oracle and lower-cased for MySQL.
    String owner = Owner;
    if( owner != null ) {
      owner = Owner.toUpperCase();
      if( dialect == Dialect.MySQL ) {
        owner = Owner.toLowerCase();
      }
    }
    // From three characters on, the plain Oracle query also searches PUBLIC and SYS objects; the
    // owner query has no owner=user text, so there the replace changes nothing.
    if( 3 <= prefix.length() && dialect != Dialect.MySQL ) {
      // with a longer prefix also search PUBLIC and SYS objects
      query = query.replace("owner=user", "owner in ('PUBLIC','SYS',user)");
    }
    PreparedStatement stmt = null;
    stmt = conn.prepareStatement(convert2Dba(query));
    int pos = 1;
    // The leading prefixWildcard is used only from three typed characters on, and underscores are
    // escaped with a backslash to match the ESCAPE clause. Example: emp_ becomes prefixWildcard +
    // EMP\_ + %.
    String leadingWildCard = prefixWildcard;
    if( prefix.length() < 3 )
      leadingWildCard = "";
    // With an owner, the owner and then the pattern are bound; otherwise the pattern is bound once
    // for objects and, outside MySQL, a second time for users.
    if( owner != null ) {
      stmt.setObject(pos++, owner);
    }
    else if( dialect != Dialect.MySQL ) {
      stmt.setObject(pos++, leadingWildCard+prefix.toUpperCase().replace("_", "\\_")+"%");
    }
    stmt.setObject(pos++, leadingWildCard+prefix.toUpperCase().replace("_", "\\_")+"%");
    ResultSet rs = executeQuery(stmt);
    try {
      List<CompletionItem> users = new LinkedList<CompletionItem>();
      List<CompletionItem> ret = new LinkedList<CompletionItem>();
      while( rs != null && rs.next() ) {
        String candidate = rs.getString(1);
        String type = rs.getString(2);
        // Names ending in a dot are the users from the union in objectsDictSql; they are collected
        // apart and appended only when fewer than maxUsers were found.
        if(candidate.endsWith(".") ){
          users.add(new CompletionItem(candidate, CompletionItem.Type.USER));
       } else if( "TABLE".equalsIgnoreCase(type) || "BASE TABLE".equalsIgnoreCase(type) /*MySQL*/ ) {
          addUnique(rs, ret, CompletionItem.Type.TABLE);
       } else if( "VIEW".equalsIgnoreCase(type) ) {
          addUnique(rs, ret, CompletionItem.Type.VIEW);
        }else if("SYNONYM".equalsIgnoreCase(type)){
          addUnique(rs, ret, CompletionItem.Type.SYNONYM);
       } else if( "PROCEDURE".equalsIgnoreCase(type) ) {
          addUnique(rs, ret, CompletionItem.Type.PROCEDURE);
       } else if( "FUNCTION".equalsIgnoreCase(type) ) {
          addUnique(rs, ret, CompletionItem.Type.FUNCTION);
       } else if( "PACKAGE".equalsIgnoreCase(type) ) {
          addUnique(rs, ret, CompletionItem.Type.PACKAGE);
       } else if( "PACKAGE BODY".equalsIgnoreCase(type) ) {
          addUnique(rs, ret, CompletionItem.Type.PACKAGE_BODY);
       } else if( "SEQUENCE".equalsIgnoreCase(type) ) {
          addUnique(candidate+".nextval", ret, CompletionItem.Type.SEQUENCE);
       } else if( "INDEX".equalsIgnoreCase(type) ) {
         addUnique(candidate, ret, CompletionItem.Type.INDEX);
       } else {
          ret.add(new CompletionItem(candidate, CompletionItem.Type.OTHER_DB_OBJECT));
        }
     }
      if(users.size()<maxUsers){
        ret.addAll(users);
      }
      return ret;      
    } finally {        
      // Result set and statement are closed on every exit, and errors from closing are ignored.
      if( rs != null ) {
          try {
            rs.close();
          } catch(Exception e) {
          }
      }
      if( stmt !=  null ) {
        try {
          stmt.close();
        } catch(Exception e) {
        }
      }
    }    
  }
  
  /**
   * Build prepared statement check against all_objects
   * @param typesClause - from method signature
   * @return SQL query against all_objects ready for binding.
   * @throws SQLException
   */
  public String objectsByOwnerDictSql(String typesClause) throws SQLException{
    // Both forms bind the owner first and then the name pattern. The Oracle form caps rows with
    // rownum below maxObjects and adds typesClause; the MySQL form ignores typesClause.
    if( dialect == Dialect.MySQL ) {
          return 
          "SELECT upper(table_name) object_name,\n"+
          "    table_type\n"+
          "FROM information_schema.tables\n"+
          "WHERE table_schema = ?\n"+
          "AND table_name like ? \n"+
          "ORDER BY table_name";
    }
    else {
          return 
          "select object_name, object_type from all_objects \n"
          +"where "+typesClause+" owner = :1 and object_name like :2 ESCAPE '\\' \n"
          +"and rownum < "+ maxObjects +" order by object_name";
    }
  }  

  /**
   * Build prepared statement check against all_objects
   * @param typesClause - from method signature
   * @return SQL query against all_objects ready for binding.
   * @throws SQLException
   */
  public String objectsDictSql(String typesClause) throws SQLException{
    // The MySQL form writes the connection's catalog into the text as the schema and leaves one
    // bind, the name pattern. The Oracle form unions the user's objects with user names suffixed
    // by '.', binding the pattern twice; that dot suffix is what queryObjects reads as a user.
    if (dialect==Dialect.MySQL){
      Connection conn = getConnection();
      String database = null == conn?null:conn.getCatalog();
      return 
          "SELECT upper(table_name) object_name,\n"+
          "    table_type\n"+
          "FROM information_schema.tables\n"+
          "WHERE table_schema = '"+database+"'\n"+
          "AND table_name like ? \n"+
          "ORDER BY table_name";
    }
    else{
          return
          "select /*distinct*/ object_name, object_type from all_objects \n"
          +"where "+typesClause+" owner=user \n"
          +"and object_name like :1 ESCAPE '\\' and rownum < 50\n"
          +"union all \n"
          +"select username||'.', 'USER' from all_users where username like :2 and rownum <= "+maxUsers+" \n"
          +"order by object_name";
    }
  }

  /**
   * Returns the column names of one table, the owner being optional; a missing connection gives an
   * empty list. On Oracle the table is first resolved through getTable, so a synonym is replaced
   * by its target table and owner.
   */
  protected List<String> queryColumns(String Owner, String Table, String prefix) throws SQLException {
    Connection conn = getConnection();
    if( conn == null ) {
      return new LinkedList<String>();
    }
    
    String owner = Owner;
    if( owner != null ) {
      owner = Owner.toUpperCase();
      if( dialect == Dialect.MySQL ) {
        owner = Owner.toLowerCase();
      }
    }
    String table = Table;
    if( table != null ) {
      table = Table.toUpperCase();
      if( dialect == Dialect.MySQL ) {
        table = Table.toLowerCase();
      }
      else {
        // Example: a synonym EMP resolving to HR.EMPLOYEES sets owner HR and table EMPLOYEES,
        // which also switches to the owner query below.
        String synTab = getTable(owner, table);
        if( null != synTab){
          table = synTab;
          int pos = synTab.indexOf('.');
          if( 0 < pos ) {
            owner = synTab.substring(0, pos);
            table = synTab.substring(pos+1);
          }
        }
      }
    }
    
    if( "MISSING_ID" .equals( prefix ) )
      prefix = "";
    if( prefix == null)
      prefix = "";

    String query = columnsDictSql();
    if( owner != null ) {
      query = columnsByOwnerDictSql();
    }

    int pos = 1;

    // Binds in order: the owner when known, the table, then the pattern, with prefixWildcard in
    // front from three typed characters on.
    PreparedStatement stmt = conn.prepareStatement(convert2Dba(query));
    if( owner != null ) {
      stmt.setObject(pos++, owner);
    }
    stmt.setObject(pos++, table);
    if( 3 <= prefix.length() ) {
      stmt.setObject(pos++, prefixWildcard+prefix.toUpperCase()+"%");
    }
    else {
      stmt.setObject(pos++, prefix.toUpperCase()+"%");
    }
    ResultSet rs = executeQuery(stmt);
    try {
      List<String> ret = new LinkedList<String>();
      while( rs != null && rs.next() ) {
        ret.add(rs.getString(1));
      }
      return ret;      
    } finally {        
      if( rs != null ) {
          try {
            rs.close();
          } catch(Exception e) {
          }
      }
      if( stmt !=  null ) {
        try {
          stmt.close();
        } catch(Exception e) {
        }
      }
    }
  }

  /**
   * Picks its form from the connection's product name rather than from dialect. Values are bound
   * as owner, table name, then column pattern.
   */
  public String columnsByOwnerDictSql() throws SQLException{
    Connection conn = getConnection();
    String product = null == conn?null:conn.getMetaData().getDatabaseProductName();
    if( MySQL.equals(product) ) {
      return  "SELECT upper(column_name) column_name\n"
      +"FROM information_schema.columns\n"
      +"WHERE table_schema = ? AND table_name = ? AND column_name like ? \n"
      +"ORDER BY column_name";
    }
    else
      return
      "select column_name from all_tab_columns where owner = :1 and table_name = :2 \n"
      +"and column_name like :2 and rownum < 50 order by column_name\n";
  }
  
  /**
   * Without an owner, Oracle searches tables of the user, PUBLIC and SYS; MySQL writes the catalog
   * into the text and binds table and pattern.
   */
  public String columnsDictSql() throws SQLException {
    Connection conn = getConnection();
    String product = null == conn?null:conn.getMetaData().getDatabaseProductName();
    if( MySQL.equals(product) ) {
      String database = null == conn?null:conn.getCatalog();
      return  "SELECT upper(column_name) column_name\n"
      +"FROM information_schema.columns\n"
      +"WHERE table_schema = '"+database +"'\n"
      +"AND table_name = ? AND column_name like ? \n"
      +"ORDER BY column_name";
    }
    else
    return
    "select column_name from all_tab_columns where table_name = :1 and owner in ('PUBLIC','SYS',user) \n"
    +"and column_name like :2 and rownum < 50 order by column_name\n";
  }

  // helper: minimum prefix length for user entered prefix
  private final int minPrefLen = 3;

  /**
   * Lists the member routines of a package or, with no package, standalone routines, by rewriting
   * one query template. Without a package it selects object_name, drops the procedure-name test,
   * matches object_name with like, and tests for functions plus procedures unless functionsOnly.
   * Example: no owner, no package and prefix ab give owner = user and one bind, AB%.
   */
  private List<CompletionItem> queryPackageProcedures(String owner, String pkg, String prefix, boolean functionsOnly) throws SQLException {
    if( dialect == Dialect.H2 ) {
      return new LinkedList<CompletionItem>();
    }

    if( "MISSING_ID" .equals( prefix ) ) {
      prefix = "";
    }
    if( prefix == null) {
      prefix = "";
    }
    
    // A package name that is a synonym is replaced by its target, and the target's owner becomes
    // owner.
    if( pkg != null ) {
      String synTab = getTable(owner, pkg.toUpperCase());
      if( null != synTab){
        pkg = synTab;
        int pos1 = synTab.indexOf('.');
        if( 0 < pos1 ) {
          owner = synTab.substring(0, pos1);
          pkg = synTab.substring(pos1+1);
        }
      }
    }

    // With a package name all its procedures are listed, filtered by the prefix;
    // without one standalone procedures and functions are listed
    String query =
    "select procedure_name from sys.all_procedures \n"
    +"where owner in ('PUBLIC','SYS', USER) and object_name = :1 \n"
    +"and procedure_name like :2 and object_type = 'PACKAGE' \n"
    +"and rownum < 50 order by procedure_name\n";

    if( pkg == null ) {
      query = query.replace("procedure_name from", "object_name from");
      query = query.replace("and procedure_name like :2", "");
      query = query.replace("object_name = :1","object_name like :1");
      query = query.replace("object_type = 'PACKAGE'", "object_type in ("+(!functionsOnly?"'PROCEDURE',":"")+"'FUNCTION')");
    }

    // With an owner, the owner test becomes a placeholder and the existing ones are renumbered;
    // values are bound in the order owner, package, pattern.
    if( owner != null ) {
      query = query.replace("owner in ('PUBLIC','SYS', USER)", "owner = :1");
      query = query.replace(":2", ":3");
      query = query.replace(":1", ":2");
    }

    // Short prefixes without a package limit the search to the user's own routines.
    if( pkg == null && prefix.length() < minPrefLen ) {
      query = query.replace("owner in ('PUBLIC','SYS', USER)", "owner = user");
    }

    Connection conn = getConnection();
    if( conn == null ) {
      return new LinkedList<CompletionItem>();
    }
    PreparedStatement stmt = conn.prepareStatement(convert2Dba(query));
    int pos = 1;
    if( owner != null ) {
      stmt.setObject(pos++, owner.toUpperCase());
    }
    if( pkg != null ) {
      stmt.setObject(pos++, pkg.toUpperCase());
    }
    if( minPrefLen <= prefix.length() ) {
      stmt.setObject(pos++, prefixWildcard+prefix.toUpperCase()+"%");
    }
    else {
      stmt.setObject(pos++, prefix.toUpperCase()+"%");
    }
    ResultSet rs = executeQuery(stmt);
    try {
      List<CompletionItem> ret = new LinkedList<CompletionItem>();
      while( rs != null && rs.next() ) {
        addUnique(rs, ret, CompletionItem.Type.PROCEDURE);
      }
      return ret;      
    } finally {        
        if( rs != null ) {
          try {
            rs.close();
          } catch(Exception e) {
          }
        }
        if( stmt !=  null ) {
        try {
          stmt.close();
        } catch(Exception e) {
        }
        }
    }    
  }

  protected List<String> queryArguments(String pkg, String function, String prefix) throws SQLException{
    if( dialect == Dialect.H2 ) {
      return new LinkedList<String>();
    }

    if( "MISSING_ID" .equals( prefix  ) ) {
      prefix = "";
    }
    if( prefix == null ) {
      prefix = "";
    }
    
    String query = 
      "SELECT  a.owner||'.'||a.package_name||'.'||a.object_name||'.'||a.overload object_name, \n"
      +" a.argument_name||'=>'||substr(a.argument_name,1,1)||'/*'||a.data_type||' '||a.defaulted||'*/' argument, a.position position \n"
      +"FROM all_arguments a \n"
      +"WHERE rownum <=50 and    argument_name is not null \n";

    if( pkg != null ) {
      query += "and package_name = :1 and object_name = :2  and argument_name like :3 \n"
      +"order by position \n";
    }
    else {
      query += "and  object_name = :1 and owner in ('PUBLIC','SYS',user) \n"
      +" and argument_name like :2 order by position";
    }

    Connection conn = getConnection();
    if( conn == null ) {
      return new LinkedList<String>();
    }
    PreparedStatement stmt = conn.prepareStatement(convert2Dba(query));
    int pos = 1;
    if( pkg  != null ) {
      stmt.setObject(pos++, pkg.toUpperCase());
    }
    stmt.setObject(pos++, function.toUpperCase());
    if(3<=prefix.length()){
      stmt.setObject(pos++, prefixWildcard+prefix.toUpperCase()+"%");
    }
    else{
      stmt.setObject(pos++, prefix.toUpperCase()+"%");
    }
    ResultSet rs = executeQuery(stmt);
    try {
      List<String> ret = new LinkedList<String>();
      while( rs != null && rs.next() ) {
        String a = rs.getString(2);
        if( !ret.contains(a) )
          ret.add(a);
      }
      return ret;
    } finally {
      if( rs != null ) {
        try {
          rs.close();
        } catch(Exception e) {
        }
      }
      if( stmt !=  null ) {
        try {
          stmt.close();
        } catch(Exception e) {
        }
      }
    }
  }


  private List<String> inlineArguments(List<String> arguments){
  List<String> ret=new LinkedList<String>();
  StringBuilder fullArgs = new StringBuilder();
  StringBuilder shortArgs = new StringBuilder();
  for(String arg:arguments){
    boolean isDefault = 0<arg.indexOf(" Y*/");
    arg = arg.replace(" Y*/", "*/");
    arg = arg.replace(" N*/", "*/");
    if( fullArgs.length() > 0 ) {
      fullArgs.append(",");
    }
    fullArgs.append(arg);
    if( !isDefault ) {
      if( shortArgs.length() > 0 ) {
        shortArgs.append(",");
      }
      shortArgs.append(arg);
    }
  }

  if( fullArgs.length() != shortArgs.length() ) {
    ret.add("/*min sig:*/"+shortArgs.toString());
    ret.add("/*full sig:*/"+fullArgs.toString());
  }
  else
    ret.add(fullArgs.toString());
  return ret;
  }


 /**
  * Reads the name from the first column; names not ending in a dot go through
  * Service.addDoubleQuote first.
  */
 private void addUnique(ResultSet rs, List<CompletionItem> ret, CompletionItem.Type type) throws SQLException {
   String candidate = rs.getString(1);
   if(!candidate.endsWith(".")){
   candidate = Service.addDoubleQuote(candidate);
   }
   addUnique(candidate, ret, type);
 }

 /**
  * Wraps name and type in a CompletionItem and appends it to ret.
  */
 private void addUnique(String name, List<CompletionItem> ret, CompletionItem.Type type) {
  CompletionItem item = new CompletionItem(name,type);
  if( !ret.contains(item) ) {
  }
  ret.add(item);
 }

 /**
  * Pairs each qualified COLUMN item with every other dotted item whose name sorts lower, so each
  * pair is seen once, and adds first = second as a CONDITION when colNamesMatch accepts it. It
  * returns as soon as the count passes 50. Example: e.DEPARTMENT_ID and d.DEPARTMENT_ID give
  * e.DEPARTMENT_ID = d.DEPARTMENT_ID.
  */
 private List<CompletionItem> joinConditions(List<CompletionItem> items, Map<String, String> alias2table) {
  List<CompletionItem> ret = new LinkedList<CompletionItem>();
  // pair qualified column items
  int cnt = 0;
  for( CompletionItem first : items ) {
    String firstName = first.entry;
    int fi = firstName.indexOf('.');
    if( fi <= 0 || !CompletionItem.Type.COLUMN.equals(first.type) ) {
      continue;
    }
    for( CompletionItem second : items ) {
      String secondName = second.entry;
      int si = secondName.indexOf('.');
      if( si <= 0 || firstName.compareTo(secondName) <= 0 ) {
        continue;
      }
      if( !CompletionItem.Type.COLUMN.equals(first.type) || !colNamesMatch(firstName, secondName, alias2table) ) {
        continue;
      }
      ret.add(new CompletionItem(firstName+" = "+secondName, CompletionItem.Type.CONDITION));
      cnt++;
      if( 50 < cnt ) {
        return ret;
      }
    }
  }
  return ret;
 }

 /**
  * Equal names after the first dot match outright, ignoring case. Otherwise both aliases must map
  * to tables, and a pair must be X with X_ID or X_NAME where X starts with its table's name, or
  * two _ID or two _NAME names that each share a five-letter piece with their table. Example: d for
  * DEPT and e for EMP, with e.DEPT_ID against d.DEPT, match.
  */
 private boolean colNamesMatch(String firstCol, String secondCol, Map<String, String> alias2table) {
  int fi = firstCol.indexOf('.');
  if( fi < 0 ) {
    return false;
  }
  int si = secondCol.indexOf('.');
  if( si < 0 ) {
    return false;
  }
  String firstNAME = firstCol.substring(fi+1).toUpperCase();
  String secondNAME = secondCol.substring(si+1).toUpperCase();
  if(firstNAME == null){
    return false;
  }
  if( !firstNAME.equals(secondNAME) ) {
    // otherwise match by naming conventions derived from the aliased tables
    String tmp1 =alias2table.get(firstCol.substring(0,fi).toUpperCase());
    if( tmp1 == null ) {
      return false;
    }
    String firstTABLE = tmp1.toUpperCase();
    String tmp2 = alias2table.get(secondCol.substring(0,si).toUpperCase());
     if( tmp2  == null ) {
      return false;
    }
    String secondTABLE = tmp2.toUpperCase();
    if( !(firstNAME.startsWith(firstTABLE) && secondNAME.equals(firstNAME+"_ID")) &&
        !(firstNAME.startsWith(firstTABLE) && secondNAME.equals(firstNAME+"_NAME")) &&
        !(secondNAME.startsWith(secondTABLE) && firstNAME.equals(secondNAME+"_ID")) &&
        !(secondNAME.startsWith(secondTABLE) && firstNAME.equals(secondNAME+"_NAME")) &&
        !(tabColNamesMatch(firstNAME, firstTABLE) && firstNAME.endsWith("_ID") && tabColNamesMatch(secondNAME, secondTABLE) && secondNAME.endsWith("_ID")) &&
        !(tabColNamesMatch(firstNAME, firstTABLE) && firstNAME.endsWith("_NAME") && tabColNamesMatch(secondNAME, secondTABLE) && secondNAME.endsWith("_NAME")) ) {
      return false;
    }
  }
  return true;
  }

  /**
   * Helper method: Avoids substring error condition when strings compared are
   * less than 5 characters long.
   * @param column - Name to compare
   * @param table - Name to match
   * @return True if a 5 character substring of the table occurs in the column
   */
  private boolean tabColNamesMatch(String column, String table) {
    // Names under five characters never match. The windows start at 0 and stop before
    // table.length()-5; for EMPLOYEES they are EMPLO, MPLOY, PLOYE and LOYEE, so EMPLOYEE_ID
    // matches through EMPLO.
    String tab;
    if( table.length()<5 || column.length()<5 ) {
      return false;
    }
    for( int i = 0; i < table.length()-5; i++ ) {
      tab = table.substring(i,i+5);
      if( column.contains(tab) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sentinel stored in synonymCache for names that resolved to nothing, so that a miss is not
   * looked up again.
   */
  private final String NOTASYNONYM = "NOTASYNONYM";
  // Cache of synonym lookups
  private Map<String,String> synonymCache = new HashMap<String, String>();

  /**
   * Resolves a synonym to table_owner.table_name through all_synonyms, searching the user's and
   * PUBLIC synonyms unless an owner is given. Hits and misses are cached per owner and name for
   * the life of the instance; a SQLException returns null without caching, so a later call queries
   * again. The name is compared as passed, and callers upper-case it first.
   */
  private String getTable(String owner, String synonym) {
    if( synonymCache.containsKey(fullName(synonym,owner)) ) {
      String ret = synonymCache.get(fullName(synonym,owner));
      if( NOTASYNONYM.equals(ret) ) {
        return null;
      }
      return ret;
    }

    String ownerInClause = "owner in (user,'PUBLIC')";
    if( owner != null ) {
      ownerInClause = "owner = ?";
    }
    PreparedStatement stmt = null;
    try {
      Connection conn = getConnection();
      if( null == conn ) {
        return null;
      }
      stmt = conn.prepareStatement(
        "select table_owner, table_name from all_synonyms \n"+
        "where "+ownerInClause+" and synonym_name=? \n");
      int pos = 1;
      if( owner != null ) {
        stmt.setObject(pos++, Service.handleMixedCase(owner));
      }
      stmt.setObject(pos, synonym);
      ResultSet rs = executeQuery(stmt);
      if( rs != null && rs.next() ) {
        String ret = rs.getString("table_owner")+"."+rs.getString("table_name");
        synonymCache.put(fullName(synonym, owner), ret);
        return ret; 
      }
    } catch(SQLException e) {
      return null;
    } finally {
      if( stmt != null ) {
        try {
          stmt.close();
        } catch (SQLException e) {
        }
      }
    }
    synonymCache.put(fullName(synonym,owner), NOTASYNONYM);
    return null;
  }

  /**
   * Cache key: the synonym alone, or owner.synonym when an owner is given.
   */
  private String fullName(String synonym, String owner) {
    if(owner == null)
      return synonym;
    return owner+"."+synonym;
 
  }

  /**
   * Takes the name node from the tuple and stores the source text from its first to its last
   * token, such as pkg.fn, for argument completion in complete.
   */
  public void lastFunction(Parsed target, Map<String, ParseNode> tuple) {
    ParseNode node = tuple.get("name");
    String name = target.getInput().substring(
      target.getSrc().get(node.from).begin, 
      target.getSrc().get(node.to-1).end);
    lastFunctionCallName = name;
      
  }
}
