/*
 * Turns a BackgroundParser's lexer tokens into LSP semantic tokens. The constructor walks
 * parser.allSrc once and maps each token's type to an index into semanticTokenTypes; for
 * identifiers it also asks the parse tree whether a keyword is expected there. Each token becomes
 * a SimpleToken or MultilineToken built from the previously emitted one. toJson concatenates their
 * strings into a data array. The cached index fields are static, so a lookup made once is shared
 * by all instances.
 */
package oracle.dbtools.lsp.features;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.json.Jsonable;

public class SemanticTokens implements Jsonable { 

  public static String[] semanticTokenTypes = {"namespace", "type", "class", "enum", "interface", "struct",
      "typeParameter", "parameter", "variable", "property", "enumMember", "event", "function", "method", "macro", "keyword", "modifier",
      "comment", "string", "number", "regexp", "operator" };

/**
 * Cached index into semanticTokenTypes, -1 until keyword() first looks it up. The other index
 * fields below follow the same lazy pattern.
 */
public static int keyword=-1;
  int keyword() {
    if (keyword==-1)
      keyword = Arrays.asList(semanticTokenTypes).indexOf("keyword");
    return keyword;
  }

  public static int macro=-1;
  int macro() {
    if (macro==-1)
      macro = Arrays.asList(semanticTokenTypes).indexOf("macro");
    return macro;
  }
 
  public static int variable=-1;
  int variable() {
    if (variable==-1)
      variable = Arrays.asList(semanticTokenTypes).indexOf("variable");
    return variable;
  }
  
  public static int number=-1;
  int number() {
    if (number==-1)
      number = Arrays.asList(semanticTokenTypes).indexOf("number");
    return number;
  }

  public static int string=-1;
  int string() {
    if (string==-1)
      string = Arrays.asList(semanticTokenTypes).indexOf("string");
    return string;
  }

  public static int operator=-1;
  int operator() {
	  if (operator==-1)
		  operator = Arrays.asList(semanticTokenTypes).indexOf("regexp");
	    return operator;
  }

  public static int paren=-1;
  int paren() {
	  if (paren==-1)
		  paren = Arrays.asList(semanticTokenTypes).indexOf("macro");
	    return paren;
  }
  
  public static int comment=-1;
  int comment() {
	  if (comment==-1)
		  comment = Arrays.asList(semanticTokenTypes).indexOf("comment");
	    return comment;
  }
  
  /**
   * Quotes the upper-cased token text (select becomes 'SELECT') and looks it up among the Earley
   * grammar's symbols; a miss means it is not a keyword. With a parse tree, it counts only if the
   * leaf at token index pos contains that symbol code, so a word spelled like a keyword but used
   * as a name is not reported as one. Without a tree, any grammar match counts.
   */
  private boolean isKeyword(int pos, LexerToken token) {
    if (token!=null && token.content!=null) {
      String candidateKeyword="'" +token.content.toUpperCase()+"'";
      Integer code=parser.earley.symbolIndexes.get(candidateKeyword);
      if (code==null) {
        return false;
      } else if (parser.root!=null) {
        ParseNode leaf=parser.root.leafAtPos(pos);
        if (candidateKeyword.equals("'ON'")) {
          candidateKeyword="'ON'";
        }
        return leaf==null?false:leaf.contains(code);
      } else {
        return code==null?false:true;
      }
    } else {
      return false;
    }
  }
  
  public static String[] semanticTokenModifiers = {"declaration", "definition", "readonly", "static", "deprecated",
      "abstract", "async", "modification", "documentation", "defaultLibrary" };
  
  List<SemanticToken> tokens=new LinkedList<SemanticToken>();
  BackgroundParser parser;
  public SemanticTokens(BackgroundParser parser) {
    this.parser=parser;
    int startOffset=0, endOffset=99999999;
    long t1=System.currentTimeMillis();
    int to=0;
    SemanticToken prior=null;
    // i counts tokens as the parser indexes them. Whitespace, skip and comment tokens step it
    // back, so it matches the leaf positions isKeyword queries.
    int i=-1;
    for (LexerToken t:parser.allSrc) {
      i++;
      // The end offset is begin plus text length, except for block comments, which use their end
      // field.
      to=t.begin+t.content.length();
      if (t.type==Token.COMMENT) {
        to=t.end;
      }
      if (endOffset<=t.begin) {
        break;
      }
      // Lines and columns are zero-based. The end line is found from to-1, the token's last
      // character, and endChar is the offset just past it within that line.
      int startLine=parser.charPos2LineNo0(t.begin);
      int startChar=t.begin-parser.lineNo2CharPos0(startLine);
      int endLine=parser.charPos2LineNo0(to-1);
      int endChar=to-parser.lineNo2CharPos0(endLine);
      SemanticToken token=null;
      if (startOffset<=to) {
        switch (t.type) {
        case OPERATION:
          if ("(".equals(t.content) || ")".equals(t.content)) {
          token=new SimpleToken(prior, startLine, startChar, to-t.begin, paren(), 0);
          } else {
            token=new SimpleToken(prior, startLine, startChar, to-t.begin, operator(), 7);
          }
          break;
        case IDENTIFIER:
        case DQUOTED_STRING:
          if (isKeyword(i, t)) {
            token=new SimpleToken(prior, startLine, startChar, to-t.begin, keyword(), 0);
          } else {
        	if (t.content.charAt(0)=='$') {
            token=new SimpleToken(prior, startLine, startChar, to-t.begin, macro(), 0);
        	} else {
              token=new SimpleToken(prior, startLine, startChar, to-t.begin, variable(), 0);	
        	}
          }
          break;
        case DIGITS:
          token=new SimpleToken(prior, startLine, startChar, to-t.begin, number(), 0);
          break;
        case QUOTED_STRING:
          // Quoted strings and block comments may span lines, so they record an end line and
          // column instead of a length.
          token=new MultilineToken(prior, startLine, startChar, endLine, endChar, string(), 0);
          break;
        case LINE_COMMENT:
          i--;
          token=new SimpleToken(prior, startLine, startChar, to-t.begin, comment(), 0);
          break;
        case COMMENT:
          i--;
          token=new MultilineToken(prior, startLine, startChar, endLine, endChar, comment(), 0);
          break;
        case WS:
        case MACRO_SKIP:
        case SQLPLUSLINECONTINUE_SKIP:
          i--;
          break;
		default:
			break;
        }
      } else {
        // before the range of interest
        continue;
      }
      if (token!=null) {
        tokens.add(token);
        prior=token;
      }
    }
    long t2=System.currentTimeMillis();
    long time=t2-t1;
    if (30<time) {
      LSP.Log.info("renderRegion time = "+time);
    }
  }
  
  public String toJson() {
    StringBuilder ret=new StringBuilder("{ \"data\": [ ");
    int i=0;
    for (SemanticToken t:tokens) {
      ret.append(t.toString());
    }
    ret.append(" ] }");
    return ret.toString();
  }

}
