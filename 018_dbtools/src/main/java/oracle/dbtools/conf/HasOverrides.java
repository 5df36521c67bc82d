package oracle.dbtools.conf;

import java.util.Map;

/**
 * A configuration some of whose values were given apart from its files, e.g. on the command line.
 */
public interface HasOverrides {
	/**
	 * @return the values that override those of the files
	 */
	Map<String, String> overrides();
}
