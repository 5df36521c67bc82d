package oracle.dbtools.common.stmt;

import java.util.List;
import java.util.Map;

/**
 * A SQL statement with named bind parameters (<code>:name</code>).
 */
public interface Statement {
	/**
	 * @return whether the statement binds the named parameter
	 */
	boolean usesParameter(String name);

	/**
	 * @return the statement's text, with its named binds
	 */
	String sql();

	/**
	 * @return the declared types of the parameters, by name
	 */
	Map<String, Class<?>> parameterTypes();

	/**
	 * @return the names of the binds in the order they appear (a name bound twice appears twice)
	 */
	List<String> binds();
}
