package oracle.dbtools.app;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

/**
 * A CodeScan object evaluates arbori queries against a ParseNode AST for
 * an existing piece of code.
 */
public class CodeScan{
  String[] ruleFiles = null;
  public CodeScan(String[] ruleFiles){
    this.ruleFiles = ruleFiles;
  }

  /** Set of rules to ignore.  Use rule numbers like "R001". */
  public Set<String> ruleExclusions = new HashSet<String>(); // rule numbers to ignore, like "R009"

  /**
   * Return a list of arbori query results formatted like warnings, sorted
   * by location in the code being evaluated.
   */
  protected Parsed target = null;
  public Set<oracle.dbtools.app.Issue> report(String input){
    return report(input, false);
  }
  /**
   * Issues are collected in a TreeSet, so they come back ordered by Issue.compareTo (line, column,
   * rule number), and two hits with the same line, column and rule collapse into one.
   */
  public Set<oracle.dbtools.app.Issue> report(String input, boolean timing){
    Set<oracle.dbtools.app.Issue> issues = new TreeSet<oracle.dbtools.app.Issue>();

    try{
      Program.debug = false;
      Program.timing = timing;
      StringBuilder prg = new StringBuilder();
      // All rule files are joined into a single program text and compiled together, so a rule in
      // one file can use predicates defined in another.
      for(int i=0;i<ruleFiles.length;++i){
        prg.append(Program.getContent(ruleFiles[i]));
      }
	  int[] lineMap = Service.lineMap(input);
	  target = new Parsed(input, SqlEarley.getInstance(), "sql_statements");
	  
	  // wrapped code is not scanned
	  for(ParseNode node : target.getRoot().descendants()){
	    if(node.contains("wrap")){
	      return issues;
		} 
	  }
      Program program = new Program(SqlEarley.getInstance(), this);
	  try{
	    program.compile(prg.toString(), this);
	  } catch (ScriptException e){
	    // A rule program that fails to compile becomes an AssertionError, which the catch further
	    // down prints to stderr; the caller then gets an empty set.
	    throw(new AssertionError(e));
	  }
      Map<String,MaterializedPredicate> predicateVectors = program.eval(target, this);
      // Now examine all predicates of format "R000"... into the issue list
      for(String key : predicateVectors.keySet()){
	    // Only predicates named with a quoted "rule: message" form become issues. For example
	    // "\"R009: some text\"" gives rule "R009" with message "some text".
	    if(key.contains(":") && (key.startsWith("\""))){
		  String ruleNo = key.substring(1, key.length() -1);
		  String msg = null;
		  int offset = ruleNo.indexOf(":");
		  if(0 < offset){
		    // The message starts two characters past the colon, which skips the colon and the
		    // single space after it.
		    msg = ruleNo.substring(offset + 2);
			ruleNo = ruleNo.substring(0, offset);
		  }
		  if(ruleExclusions.contains(ruleNo)){continue;}
		  MaterializedPredicate rulePred = predicateVectors.get(key);
		  // look for a column based on the parse tree
		  List<String> cols = new LinkedList<String>();
		  for(int i=0;i<rulePred.arity();++i){
			String col = rulePred.getAttribute(i);
			// Columns whose names contain ^, + or - are skipped when choosing which column locates
			// the issue. If every column is skipped, cols.get(0) throws, and the general catch
			// ends the scan.
			if((!col.contains("^")) && (!col.contains("+")) && (!col.contains("-"))){
			  cols.add(col);
			}
		  }
		  // Prefer "node" to others
		  String attr = cols.get(0);
		  if(cols.contains("node")){
			attr = "node";
		  }
		  for(Tuple t : rulePred.getTuples()){
			// This inner loop does not use i, so each tuple adds the same issue arity times; the
			// TreeSet keeps only one of them.
			for(int i=0;i<rulePred.arity();++i){
			  ParseNode cell = rulePred.getAttribute(t, attr);
			  int pos = target.getSrc().get(cell.from).begin;
			  // position of first token
			  int ln = Service.charPos2LineNo0(lineMap, pos);
			  // Line and column are zero-based. For example, position 25 on a line that starts at
			  // character 20 gives column 5.
			  int col = pos - Service.lineNo2CharPos0(lineMap, ln);
			  // create issue
			  oracle.dbtools.app.Issue issue = new oracle.dbtools.app.Issue(ln, col, ruleNo, msg);
			  issues.add(issue);
			}
		  }
		}
	  }
	}catch(SyntaxError e){
	    // All failures are reported on stderr, and whatever issues were gathered up to that point
	    // are still returned.
	    System.err.println(e.getDetailedMessage());
	}catch(AssertionError e){
	  System.err.println (e.getMessage());
	}catch(Exception e){
	  e.printStackTrace();
    }
    return issues;
  }
}
