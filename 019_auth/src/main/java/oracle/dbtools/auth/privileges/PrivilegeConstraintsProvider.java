/*
 * Turns a privilege name into an AuthorizationConstraint by looking it up in the injected
 * Privileges and wrapping the result in an AnnotationPrivilegeConstraint.
 */
package oracle.dbtools.auth.privileges;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.security.Privileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class PrivilegeConstraintsProvider implements PrivilegeConstraints {
    
    @Inject
    public PrivilegeConstraintsProvider(Privileges privileges) {
	this.privileges = privileges;
    }
    
    @Override
    public AuthorizationConstraint constraint(String privilegeName) {
	final Privilege privilege = privileges.privilege(privilegeName);
	if (privilege == null) {
	    // An unknown name is an error rather than a null result, and the message is the name that
	    // was asked for.
	    throw new IllegalArgumentException(privilegeName);
	}
	return new AnnotationPrivilegeConstraint(privilege);
    }
    
    private final Privileges privileges;
}
