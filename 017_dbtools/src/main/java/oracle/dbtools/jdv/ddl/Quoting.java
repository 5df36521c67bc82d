/*
 * Static helpers for checking and stripping quotes on names; validity checks and unquoting are
 * handed to other utilities.
 */
package oracle.dbtools.jdv.ddl;

import java.util.Locale;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

public interface Quoting {

	static final String SINGLE_QUOTE = "'";

	static public boolean isValidIdentifier(String name) {
		return StorageDesignOracle.isValidIdentifier(name);
	}
	
	
	/**
	 * 
	 * @param name
	 * @return {@code true} if name is into quotes
	 */
  static public boolean isQuoted(String name) {
     if (name == null) return false;
     // name must not be empty, since charAt(0) would throw; a lone double quote counts as quoted.
     if (name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') return true;
     return false;
   }

  static public String unQuote(String name){
    return StringUtils.unQuote(name);
  }
  
  /**
   * 
   * @param name
   * @return {@code true} if name is mixed cased
   */
  static public boolean isMixedCase(String name){
	  // Any character changed by upper-casing makes this true, so emp counts as mixed case while
	  // EMP does not.
	  return name.equals(name.toUpperCase(Locale.ROOT)) ? false : true;
  }



	public static String removeSingleQuotes(String name) {
		// Example: 'abc' gives abc; a lone single quote, or text quoted on one side only, comes
		// back unchanged.
		if (name != null && !name.isEmpty() && name.startsWith(SINGLE_QUOTE) && name.endsWith(SINGLE_QUOTE)
				&& name.length() > 1) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}
  
}
