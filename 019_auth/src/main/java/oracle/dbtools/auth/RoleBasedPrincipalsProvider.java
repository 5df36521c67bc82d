/*
 * Converts principals that carry role names to and from a JSON text form, and builds them from
 * plain principals. builder() returns builders that carry the injected RoleMappings. fromString
 * reads fields in a fixed order (user, roles, then the optional identityDomain, identityService
 * and partyType) and keeps only roles the injected IdentityDomain accepts. toString writes that
 * same layout, so its output is the input fromString expects. principal(Iterable) treats the first
 * element as the user and the rest as roles.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.StringWriter;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Exposed through dependency injection; both collaborators come from the injecting container and
 * are never reassigned.
 */
@Provides
public class RoleBasedPrincipalsProvider implements RoleBasedPrincipals {
	@Inject
	public RoleBasedPrincipalsProvider(RoleMappings mappings, IdentityDomain identityDomain) {
		this.mappings = mappings;
		this.identityDomain = identityDomain;
	}
	@Override
	public RoleBasedPrincipal.Builder builder(Principal principal) {
		// The builder starts from the given principal and is handed this provider's RoleMappings
		// before it is returned.
		final RoleBasedPrincipal.Builder b = new RoleBasedPrincipalImpl.Builder(principal);
		b.mappings( mappings );
		return b;
	}
	@Override
	public RoleBasedPrincipal.Builder builder(String name) {
		return new RoleBasedPrincipalImpl.Builder(name).mappings( mappings );
	}
	/* construct from a json string */
	@Override
	public RoleBasedPrincipal fromString(final String text) {
		final JSONReader json = this.json.jsonReader( text );
		JSONToken token;
		// Each next() consumes one token, and these leading tokens are read without their type
		// being inspected. The text must therefore follow toString's order: start object, "user"
		// name, user value, "roles" name, start array.
		token = json.next(); // StartObject
		// assume the following order of fields:
		token = json.next(); // property user
		token = json.next(); // user value
		String user = token.stringValue();
		
		token = json.next(); //  propertyName roles
		token = json.next(); // startArray
		List<String> roles = new ArrayList<>();
		token = json.next(); // first role
		// The loop stops at END_ARRAY or at the end of input. For an empty array the first token
		// is already END_ARRAY, so roles stays empty. Roles that isValidRole rejects are dropped:
		// with "bad" rejected, ["admin","bad"] keeps only admin.
		while( json.hasNext() && JSONToken.Type.END_ARRAY != token.type() ) {
			String role = token.stringValue();
			// check each role as we read it
			if (identityDomain.isValidRole(role)) {
				roles.add( role );
			}
			token = json.next(); // next role or endArray
		}
		
		// identity domain details, may be absent
		String identityDomain = null;
		String identityService = null;
		PartyType partyType = null;
		
		// get any additional properties
        while(json.hasNext()) {
            token = json.next();
            if (JSONToken.Type.PROPERTY_NAME == token.type()) {
                String propName = token.propertyName();
                switch (propName) {
				case "identityDomain":
					token = json.next();
					identityDomain = token.stringValue();
					break;
				case "identityService":
					token = json.next();
					identityService = token.stringValue();
					break;
				case "partyType":
					token = json.next();
					// Enum valueOf throws IllegalArgumentException when the text is not a
					// PartyType constant name.
					partyType = PartyType.valueOf(token.stringValue());
					break;
					
				default:
					break;
				}

            }
        }

        // This applies only when a domain is configured and the JSON named none. A non-null result
        // from stripPrefixIfPresent is taken as the bare user name, and the configured domain and
        // service are attached in place of the absent ones.
        if (this.identityDomain.hasIdentityDomain() && identityDomain == null) {
        	/* check user name "looks" like an identity domain connection */
        	String name = this.identityDomain.stripPrefixIfPresent( user );
        	if (name != null) {
        		identityDomain = this.identityDomain.domain();
        		identityService = this.identityDomain.service();
        		user = name;
        	}
        }
        
		// Values still null at this point, such as a missing partyType, are passed to the builder
		// unchanged.
		final RoleBasedPrincipal principal = new RoleBasedPrincipalImpl.Builder(user).
				identityDomain(identityDomain, identityService)
				.partyType(partyType)
				.add( roles )
				.build();
				
		
		return principal;
	}
	@Override
	public RoleBasedPrincipal principal(Iterable<Principal> principals) {
		// The first element is the user and the rest are roles: [alice, admin, dev] gives user
		// alice with roles admin and dev.
		final Principal user = Iterables.first( principals );
		final Iterable<Principal> roles = Iterables.subsequent( principals );
		return principal( user, roles );
	}
	@Override
	public RoleBasedPrincipal principal(Principal user, Iterable<Principal> roles) {
		// A null user fails here with NullPointerException before any builder is made.
		Objects.requireNonNull( user );
		RoleBasedPrincipal.Builder b = builder( user );
		// When roles is null or empty, the result holds only what builder(user) set up. Otherwise
		// each role principal adds its name.
		if (!NullOrEmpty.nullOrEmpty( roles )) {
			for( Principal role : roles ) {
				b.add( role.getName() );
			}
		}
		return b.build();
	}
	@Override
	public String toString(final RoleBasedPrincipal principal) {
		// The cast throws ClassCastException if the principal does not also implement
		// HasRolesPrincipal.
		final HasRolesPrincipal hasRoles = (HasRolesPrincipal)principal;
		final StringWriter writer = new StringWriter();
		try {
			final JSONWriter json = this.json.jsonWriter(writer);
			json.startObject();
			json.property("user", principal.getName() );
			json.propertyName("roles");
			json.startArray();
			for( String role : hasRoles.roles() ) {
				json.value(role);
			}
			json.endArray();
			// Identity domain fields are written only when one is present. partyType is written
			// only for CLIENT_APPLICATION, so any other party type reads back through fromString
			// as null.
			if (principal.identityDomain().hasIdentityDomain()) {
				json.property("identityDomain", principal.identityDomain().domain());
				json.property("identityService", principal.identityDomain().service());
			}
			PartyType partyType = principal.partyType();
			if (PartyType.CLIENT_APPLICATION == partyType) {
				json.property("partyType", partyType.name());
			}
			json.endObject();
			json.close();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, because the method signature declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}
		return writer.toString();
	}
	
	/**
	 * Checks roles during parsing and supplies the domain and service when a user name carries its
	 * prefix.
	 */
	private final IdentityDomain identityDomain;
	/**
	 * Creates the JSON readers and writers used for both directions of conversion.
	 */
	private final JSONStreams json = new JSONStreamsProvider();
	private final RoleMappings mappings;
}
