/*
 * Adapts a Privilege annotation to the constraint base class, passing the privilege's name, its
 * roles as a fixed-size list and basic authentication as the challenge.
 */
package oracle.dbtools.auth.privileges;

import java.util.Arrays;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The constraint of a privilege: met by a principal holding one of the privilege's roles (any
 * authenticated principal when it has none). A principal that is refused is challenged to
 * authenticate with basic credentials.
 */
public class AnnotationPrivilegeConstraint extends PrivilegeConstraintImpl {
	public AnnotationPrivilegeConstraint(Privilege privilege) {
		super(privilege.name(), Arrays.asList(privilege.roles()), Challenges.BASIC);
	}
}
