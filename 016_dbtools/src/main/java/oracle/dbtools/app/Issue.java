/*
 * Records a warning at a zero-based line and column, tagged with a rule number and an optional
 * message. Issues order by line, then column, then rule number, so a TreeSet of them is sorted by
 * location in the code.
 */
package oracle.dbtools.app;

import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a warning/error in the input that may be presented to a user,
 * displayed along with the location of the problem code.
 */
public class Issue implements Comparable{
  public int line;
  public int col;
  public String ruleNo;
  public String msg;

  public Issue(int line, int col, String ruleNo, String msg){
    this(line, col, ruleNo);
    this.msg = msg;
  }

  public Issue(int line, int col, String ruleNo){
    this.line = line;
    this.col = col;
    this.ruleNo = ruleNo;
  }
  
  /**
   * Issue A at (3,5) against issue B at (3,2) gives 0 on the line and 3 on the column, so A sorts
   * after B. Two issues with the same position and rule number compare as 0, and a TreeSet keeps
   * only one of them.
   */
  public int compareTo(Object o) {
    Issue cmp = (Issue)o;
    int ret = this.line -cmp.line;
    if(ret != 0){return ret;}
    ret = this.col -cmp.col;
    if(ret != 0){return ret;}
    return this.ruleNo.compareTo(cmp.ruleNo);
  }
  
  public String toString(){
    String ret = "";
    ret += "Warning ("+(this.line+1)+","+(this.col+1)+"): "+ruleNo;
    if(msg != null){ret+=": "+msg;}
    return ret;
  }

	  public String toJson(){
	  return "{ \"line\": "+line+", \"col\": "+col+", \"ruleNo\": \""+ruleNo+"\", \"msg\": \""+msg+"\"}";
	}
  
  /**
   * Walks the input in its own iteration order and keeps the first issue seen for each rule
   * number. For a sorted input, that is the earliest-located issue of each rule.
   */
  public static Set<Issue> filterUnique(Set<Issue> in){
    Set<String> ruleNumbers = new TreeSet<String>();
    Set<Issue> ret = new TreeSet<Issue>();
    for(Issue candidate : in){
      if(! ruleNumbers.contains(candidate.ruleNo)){
        ret.add(candidate);
        ruleNumbers.add(candidate.ruleNo);
      }
    }
    return ret;
  }
}
