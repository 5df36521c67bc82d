package oracle.dbtools.auth.roles;

import java.util.Collection;

/**
 * One rule of the role mappings.
 */
public interface RoleMappingRule {
	/**
	 * @return the roles the rule gives for a role, empty when it does not apply to it
	 */
	Collection<String> map(String role);
}
