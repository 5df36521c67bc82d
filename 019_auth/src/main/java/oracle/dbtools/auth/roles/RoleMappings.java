package oracle.dbtools.auth.roles;

import java.util.Collection;

/**
 * Gives the roles a principal holds because of the roles it was granted.
 */
public interface RoleMappings {
	/**
	 * @return the roles mapped from the given ones, without the given ones themselves
	 */
	Collection<String> mapRoles(Iterable<String> roles);
}
