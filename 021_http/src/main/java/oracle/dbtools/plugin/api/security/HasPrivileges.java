package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A source of privileges.
 */
public interface HasPrivileges {
	/**
	 * @return the privilege of that name, or <code>null</code> when this source has none
	 */
	Privilege privilege(String name);
}
