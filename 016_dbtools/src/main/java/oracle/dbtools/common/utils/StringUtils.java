package oracle.dbtools.common.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * collection of static methods for string manipulation.
 */
public final class StringUtils
{
	private static final String DQ = "\""; //$NON-NLS-1$
	
	/**
	 * Prints sample results for manual checking. None of the other methods use it.
	 */
	public static void main(String[] args) {                                                            
		  String s = "           This is a #weird String         ";  //$NON-NLS-1$
		  System.out.println(s);	                                                             
		  System.out.println("ltrim >" + ltrim(s) + "<");                                       //$NON-NLS-1$ //$NON-NLS-2$
		  System.out.println("rtrim >" + rtrim(s) + "<");                                       //$NON-NLS-1$ //$NON-NLS-2$
		  System.out.println("nonalpha >" + getFirstNonAlpha(s) + "<");                         //$NON-NLS-1$ //$NON-NLS-2$
		  System.out.println(initCapSingle("tYPE bODY"));                                   //$NON-NLS-1$
		  System.out.println(initCap("tYPE bODY"));                                         //$NON-NLS-1$
		  System.out.println(initCapSingle("tYPE bODY"));                                   //$NON-NLS-1$
	} 

/**
 * simple stripping of leading spaces
 * @param s
 * @return
 */
	public static String ltrim(String s) {
	    // Uses Character.isWhitespace, so tabs and newlines are stripped as well as spaces. An
	    // all-whitespace string yields "".
	    int i = 0;
	    while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
	        i++;
	    }
	    return s.substring(i);
	}

	/**
	 * simple stripping of trailing spaces
	 * @param s
	 * @return
	 */
	public static String rtrim(String s) {
	    // Starts at the last index. For "" it starts at -1, and substring(0, 0) returns "".
	    int i = s.length()-1;
	    while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
	        i--;
	    }
	    return s.substring(0,i+1);
	}

	/**
	 * returns the first non-alphanumeric char
	 * @param str
	 * @return nonalpha or null if none present (all alpha)
	 */
	public static String getFirstNonAlpha(String str) {
	   int n = str.length();
	   for ( int i = 0; i < n; i++ ) {
	      char c = str.charAt(i);
	      // Space characters are skipped, so "ab cd" returns null, while "  This is a #weird"
	      // returns "#".
	      if ( !Character.isAlphabetic(c) && !Character.isDigit(c) && !Character.isSpaceChar(c)) {
	         return Character.toString(c);
	      }
	   }
	   return null;
	}

    

	/**
	 * Capitalises the first character of each space separated word and lowercases the rest of it.
	 * @param line
     * @return
	 */
	public static String initCap(String line) {
		// Splits on single spaces, and rejoins the words with one space before trimming the
		// result.
		String[] arr = line.split(" ");                                                 //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (String word:arr) {
			word = word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
			sb.append(word + " ");                                                      //$NON-NLS-1$
		}
		return sb.toString().trim();
	}

	/*
	 * Change first character to Initcap
	 * 
	 * Unlikely candidate for re-using INITCAP as this may only capitalise the first character followed by spaces. But 'initcapping' 
	 * the first character of object_type is very specific to *single* word object types like for example 'table'.
	 */
	public static Object initCapSingle(String objectType) {
    	// An empty or one-character string is only uppercased. "tYPE bODY" becomes "Type body".
    	if (objectType.length()>1) {
    		return objectType.toUpperCase().substring(0, 1) + objectType.toLowerCase().substring(1);
    	}
    	else {
    		return objectType.toUpperCase();
    	}
	}
	/**
	 * MLE is a mixed case string (not just caps off all words).
	 * <p>
	 * Replaces any 'mle env', 'Mle env', 'mle module', etc with 'MLE env', 'MLE module'
	 * up to the first double quote.
	 * @param raw
	 * @return
	 */
	public static String correctCapMLE(String raw) {
		// not efficient but...
		if (raw == null || raw.equals("")) {
			return raw;
		}
		
		// Only occurrences starting at or before the first double quote are rewritten, so quoted
		// names keep their case. With no quote, the whole string is scanned.
		int stopAt  = raw.indexOf('"');
		if (stopAt == -1) stopAt  = Integer.MAX_VALUE;
		// The lowercase copy is taken once. Each replacement has the same length as the text it
		// replaces, so offsets found in rawLower stay aligned with raw.
		String rawLower = raw.toLowerCase();
		int index = 0;
		int oldIndex = 0;
		while (index != -1) {
			index = rawLower.indexOf("mle module", oldIndex);
			if (index > stopAt) {
				index = -1;
			}
			if (index != -1) {
			    raw = raw.substring(0, index) + "MLE module" + raw.substring(index + "mle module".length());
			}
			// Resuming one past the match finds later occurrences. When index is -1 the loop ends.
			oldIndex = index + 1;			
		}
		index = 0;
		oldIndex = 0;
		while (index != -1) {
			index = rawLower.indexOf("mle env", oldIndex);
			if (index > stopAt) {
				index = -1;
			}
			if (index != -1) {
			    raw = raw.substring(0, index) + "MLE env" + raw.substring(index + "MLE env".length());
			}
			oldIndex = index + 1;			
		}
		return raw;
	}

	/**
	 * Replaces any recognizable embedded environment variables in <i>text</i>.
	 * <p>
	 * Recognized environment variable forms (and their equivalent VAR):
	 * <ul>
	 * <li>$VAR</li>
	 * <li>${VAR}</li>
	 * <li>%VAR%</li>
	 * </ul>
	 * 
	 * @param text
	 *            The text to replace environment variables in.
	 * @return The given text with all occurrences of the recognized
	 *         environment variables replaced
	 */
	public static String replaceEnvironmentVariables(String text) {
		Map<String, String> envMap = System.getenv();
		// There are three alternatives with one capture group each, so each match sets exactly one
		// group.
		String pattern = "\\$([A-za-z0-9]+)|\\$\\{([A-Za-z0-9_]+)\\}|\\%([A-Za-z0-9_]+)\\%"; //$NON-NLS-1$

		Pattern expr = Pattern.compile(pattern);
		Matcher matcher = expr.matcher(text);

		while (matcher.find()) {
	
                String checker = null;
                // Takes the first non-null group, which holds the variable name.
                for (int i = 1; i <= matcher.groupCount(); i++)
                {
                	
                	checker = matcher.group(i);
                	
                	if (checker != null)
                	{
                		break;
                	}
                }

			String envValue = null;
			if (checker != null) {
				// The lookup uses the uppercased name, so "$path" and "%Path%" both read PATH.
				envValue = envMap.get(checker.toUpperCase());
			}

			// An unknown variable is left in the text as written, because nothing is replaced on
			// this branch.
			if (envValue == null) {
				envValue = ""; //$NON-NLS-1$
			} else {
				// Backslash and dollar are escaped because replaceAll reads them as group
				// references in the replacement. Backslashes go first so the added ones are not
				// doubled again.
				envValue = envValue.replace("\\", "\\\\").replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// Replaces every occurrence of this exact token across the whole text. The matcher
				// keeps scanning the text it was created on.
				Pattern subexpr = Pattern.compile(Pattern.quote(matcher.group(0))); // $NON-NLS-1$
				//only make substitution on env found
				text = subexpr.matcher(text).replaceAll(envValue);
			}

		}

		return text;
	}

	// Strips one pair of surrounding double quotes, if present.
	public static String unQuote(String s) {
		// The length check leaves a lone double quote unchanged. Only one pair is removed, so
		// ""a"" becomes "a".
		if(s != null && !s.isEmpty() && s.startsWith(DQ) && s.endsWith(DQ) && s.length() > 1) {
			return s.substring(1, s.length()-1);
		} else {
			return s;
		}
	}

}
