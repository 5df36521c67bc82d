package oracle.dbtools.plugin.api.security;

/**
 * Turns privileges into authorization constraints.
 */
public interface PrivilegeConstraints {
	/**
	 * @throws IllegalArgumentException when no privilege has that name
	 */
	AuthorizationConstraint constraint(String privilegeName);
}
