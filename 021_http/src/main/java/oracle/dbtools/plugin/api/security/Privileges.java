package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * All privileges known to the application.
 */
public interface Privileges {
	/**
	 * @return the privilege of that name, or <code>null</code>
	 */
	Privilege privilege(String name);
}
