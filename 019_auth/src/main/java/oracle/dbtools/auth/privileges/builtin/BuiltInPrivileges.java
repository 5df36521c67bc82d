/*
 * Holds only string constants and cannot be instantiated. Each privilege name is this class's
 * package name, a dot and a simple name, so the names stay distinct from same-pattern names in
 * other packages.
 */
package oracle.dbtools.auth.privileges.builtin;

/**
 * The names of the privileges every installation has.
 */
public final class BuiltInPrivileges {
	private BuiltInPrivileges() {
	}

	/** held by any authenticated user */
	public static final String AUTHENTICATED = "oracle.dbtools.auth.privileges.builtin.Authenticated";
	/** reading and changing the configuration */
	public static final String CONFIGURATIONS = "oracle.dbtools.auth.privileges.builtin.Configurations";
	/** developing resource modules */
	public static final String RESOURCE_MODULES = "oracle.dbtools.auth.privileges.builtin.ResourceModules";
	public static final String CONSOLE_ADMIN = "oracle.dbtools.auth.privileges.builtin.ConsoleAdmin";
	public static final String CONSOLE_OPERATOR = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator";
	public static final String CONSOLE_MONITOR = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor";
}
