/*
 * Holds one completion candidate, its text and its category. The category maps to a
 * language-server completion kind number, and toJson emits the text and that number as a JSON
 * object. Two items are equal when both their text and their category match.
 */
package oracle.dbtools.app;

import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

public class CompletionItem implements Jsonable{
  public String entry;
  public Type type;
  public enum  Type{TABLE, VIEW, COLUMN, USER, KEYWORD, TURLNET, SYNONYM, SEQUENCE, PROCEDURE, FUNCTION, PACKAGE, PACKAGE_BODY, INDEX, OTHER_DB_OBJECT, CONDITION, ARGUMENT, PARTIALLY_RECOGNIZED_SYNTAX, JAVA_PACKAGE, JAVA_CLASS, JAVA_METHOD, JAVA_VARIABLE, SNIPPET, FILE}

  public CompletionItem(String entry, Type type){
  	this.entry = entry;
  	this.type = type;
  }

  public String toString(){
  	return entry+ " " + type;
}

  /**
   * Two items match when their entries are equal and their types are either both null or the same
   * constant. The null checks come first so that a null type is never dereferenced.
   */
  public boolean equals(Object obj){
	CompletionItem cmp = (CompletionItem) obj;
	if(!cmp.entry.equals(this.entry)){return false;}
	if((cmp.type == null) && (this.type != null)){return false;}
	if((cmp.type != null) && (this.type == null)){return false;}
	if((cmp.type != null) && (!cmp.type.equals(this.type))){return false;}
	return true;
  }

  /**
   * Several types share one kind number. USER, SYNONYM and every type with no case of its own,
   * such as ARGUMENT or FILE, fall through to 1.
   */
  public int lspCode(){
  	// Items from https://microsoft.github.io/language-server-protocol/specification#completion-items
  	switch(type){
  	  case TABLE:
  	  case VIEW:
  	  case INDEX:
  	  case OTHER_DB_OBJECT:
  	  case JAVA_VARIABLE:
        return 6; // Variable
        
  	  case COLUMN:
  	    return 5; // Field;

        case PROCEDURE:
  	  case FUNCTION:
  	  case JAVA_CLASS:
        return 3; // Function;
        
  	  case JAVA_METHOD:
        return 2; // Method;
        
  	  case JAVA_PACKAGE:
        return 19; // Folder
  	  case PACKAGE:
  	  case  PACKAGE_BODY:
        return 9; // module
        
  	  case KEYWORD:
        return 14; // Keyword;

  	  case SNIPPET:
  	  case CONDITION:
        return 15; // snippets

  	  case USER:
  	  case SYNONYM:
        return 1; // Text
        
  	  default:
        return 1; // Text
  	}
  }
  
  @Override
  public String toJson(){
  	// The entry passes through Util.sugarcoatText before it is quoted, while the kind is written
  	// as a bare number; a COLUMN item gets kind 5.
  	return "{\"label\":\"" + Util.sugarcoatText(entry) + "\",\"kind\":"+lspCode()+"}";
  }
}
