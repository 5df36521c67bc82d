/*
 * Holds no state; it only groups the TypeSystem enum, which names where a parameter's type name
 * comes from.
 */
package oracle.dbtools.rest.resource.modules;

/**
 * Facts about the parameters of resource handlers.
 */
public final class ResourceParameter {
	private ResourceParameter() {
	}

	/**
	 * Where a parameter's type name comes from: a module's XML file or the database.
	 */
	public enum TypeSystem {
		XML, JDBC
	}
}
