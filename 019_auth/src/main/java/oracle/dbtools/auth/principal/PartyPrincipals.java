/*
 * Hands out PartyPrincipal builders and ready-made principals, each built from a
 * PartyPrincipalImpl.Builder seeded with a name or an existing Principal. The clientApplication,
 * role and scope methods all start from endUser and then override the party type, so endUser is
 * the single place where name-based builders are made. A shared singleton and an anonymous
 * principal are held in static fields for code that does not use injection.
 */
package oracle.dbtools.auth.principal;

import jakarta.inject.Inject;

import java.security.Principal;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Global and convenient method for creating instances of PartyPrincipal
 * 
 *
 */
@Provides
public class PartyPrincipals {
    @Inject PartyPrincipals() {};
  
    public PartyPrincipal.Builder builder(Principal existing) {
	// The builder starts from an existing Principal instead of a bare name.
	return new PartyPrincipalImpl.Builder(existing);
    }
    
    public PartyPrincipal.Builder clientApplication(String name) {
	// Returns the builder unbuilt, so callers can keep setting fields before calling build.
	return endUser(name).partyType(PartyType.CLIENT_APPLICATION);
    }

    public PartyPrincipal.Builder endUser(String name) {
	return new PartyPrincipalImpl.Builder(name);
    }

    public PartyPrincipal role(String name) {
	// Unlike the builder methods, role and scope return a finished principal.
	return endUser(name).partyType(PartyType.ROLE).build();
    }

    public PartyPrincipal scope(String name) {
	return endUser(name).partyType(PartyType.SCOPE).build();
    }
    
    public static PartyPrincipal anonymous() { return ANONYMOUS; }
    
    public static PartyPrincipals instance() {
	return _INSTANCE;
    }
    
    /**
     * This must stay declared before ANONYMOUS, because static fields are set in textual order and
     * ANONYMOUS calls endUser on this instance during class initialisation.
     */
    private static final PartyPrincipals _INSTANCE = new PartyPrincipals();
    private static final PartyPrincipal ANONYMOUS = _INSTANCE.endUser("anonymous").partyType(PartyType.ANONYMOUS).build();
}
