/*
 * Holds an immutable named constraint with an optional list of role names and authentication
 * challenges, and decides whether a Principal satisfies it. Scope-based principals are checked
 * against the constraint name, and role-based principals against the roles. Equality accepts any
 * PrivilegeConstraint with equal name, challenges and roles. The hash is computed once in the
 * constructor from the final fields.
 */
package oracle.dbtools.auth.privileges;

import java.security.Principal;
import java.util.Arrays;
import java.util.Objects;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.ScopeBasedPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

public class PrivilegeConstraintImpl implements PrivilegeConstraint, ImmutableBean {
    
    public PrivilegeConstraintImpl(String name, Iterable<String> roles, AuthenticationChallenge ... challenges) {
	this.name = name;
	this.roles = roles;
	this.challenges = challenges;
	final int prime = 31;
	int result = 1;
	result = prime * result + Arrays.hashCode(challenges);
	result = prime * result + Objects.hash(name, roles);
	// The hash is cached here because every field is final, so hashCode never has to recompute it.
	this.hashCode = result;
    }
    
    @Override
    public boolean authorized(Principal principal) {
	if (principal != null) {
	    if(principal instanceof ScopeBasedPrincipal) {
		ScopeBasedPrincipal scopeBased = (ScopeBasedPrincipal) principal;
		// A scope-based principal is judged only by holding a scope equal to this name, and the
		// role list is ignored even when it is empty.
		return scopeBased.doesUserHaveScope(name);
	    }
	    if (NullOrEmpty.nullOrEmpty(roles)) {
		// When the role list is null or empty, every non-null principal is authorised.
		return true;
	    }
	    if (principal instanceof RoleBasedPrincipal) {
		RoleBasedPrincipal roleBased = (RoleBasedPrincipal) principal;
		// Any single matching role is enough. For example, with roles A and B and a principal in B
		// only, the first check fails and the second returns true.
		for (String role : roles) {
		    if (roleBased.isUserInRole(role)) {
			return true;
		    }
		}
	    }
	}
	// This is reached for a null principal, for a principal that is not role-based while roles are
	// set, and when no role matches.
	return false;
    }

    @Override
    @Serialize(SerializationPolicy.NEVER)
    public AuthenticationChallenge[] challenges() {
	return challenges;
    }

    @Override
    public boolean equals(AuthorizationConstraint constraint) {
	if (constraint instanceof PrivilegeConstraint) {
	    final PrivilegeConstraint other = (PrivilegeConstraint) constraint;
	    // It compares through the accessors, so an instance of another PrivilegeConstraint
	    // implementation can equal this one.
	    return Objects.equals(name(), other.name()) && Arrays.equals(challenges(), other.challenges())
		    && Iterables.equals(roles(), other.roles());
	}
	return false;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (obj instanceof AuthorizationConstraint) {
	    return equals((AuthorizationConstraint) obj);
	}
	return false;
    }

    @Override
    public int hashCode() {
	return hashCode;
    }

    @Override
    public String name() {
	return name;
    }

    @Override
    public Iterable<String> roles() {
	return roles;
    }

    @Override
    public String toString() {
	final StringBuilder builder = new StringBuilder();
	builder.append(getClass().getSimpleName() + " [name=");
	builder.append(name);
	builder.append(", roles=");
	builder.append(roles);
	builder.append(", challenges=");
	builder.append(Arrays.toString(challenges));
	builder.append("]");
	return builder.toString();
    }

    protected final AuthenticationChallenge[] challenges;
    protected final String name;
    protected final Iterable<String> roles;
    
    private final int hashCode;
    
}
