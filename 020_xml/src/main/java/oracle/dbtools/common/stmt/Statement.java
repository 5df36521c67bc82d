package oracle.dbtools.common.stmt;

/**
 * A SQL statement with named bind parameters (<code>:name</code>).
 */
public interface Statement {
	/**
	 * @return whether the statement binds the named parameter
	 */
	boolean usesParameter(String name);
}
