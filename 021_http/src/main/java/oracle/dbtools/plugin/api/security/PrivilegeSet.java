/*
 * A named group of privileges, looked up by name. It is assembled through its Builder, where each
 * add declares one privilege with its roles, and build finishes the set.
 */
package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A group of privileges declared together.
 */
public interface PrivilegeSet {
	/**
	 * @return the privilege of that name, or <code>null</code> when the set has none
	 */
	Privilege privilege(String name);

	interface Builder {
		/**
		 * Declares a privilege and the roles granted it.
		 */
		Builder add(String name, String... roles);

		PrivilegeSet build();
	}
}
