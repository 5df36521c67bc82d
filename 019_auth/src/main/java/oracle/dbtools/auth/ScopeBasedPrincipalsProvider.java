/*
 * Converts principals that carry scope names to and from JSON text, and builds them from plain
 * principals. The identity domain is not injected; the constructor fixes it to
 * IdentityDomain.none(), and builders get no further setup. fromString reads user, then the scopes
 * array, then the optional identityDomain, identityService and partyType, keeping scopes that pass
 * isValidScope. toString writes that layout back, and principal(Iterable) splits the first element
 * off as the user.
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
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

@Provides
public class ScopeBasedPrincipalsProvider implements ScopeBasedPrincipals {
	@Inject
	public ScopeBasedPrincipalsProvider() {
		// The domain used to check scopes and user prefixes is IdentityDomain.none() for every
		// instance.
		this.identityDomain = IdentityDomain.none();
	}
	@Override
	public ScopeBasedPrincipal.Builder builder(final Principal principal) {
		final ScopeBasedPrincipal.Builder b = new ScopeBasedPrincipalImpl.Builder(principal);
		return b;
	}
	@Override
	public ScopeBasedPrincipal.Builder builder(String name) {
		return new ScopeBasedPrincipalImpl.Builder(name);
	}
	/* construct from a json string */
	@Override
	public ScopeBasedPrincipal fromString(final String text) {
		final JSONReader json = this.json.jsonReader( text );
		JSONToken token;
		// The leading tokens are consumed without checking their type, so input must start with
		// the object, the "user" name and value, the "scopes" name and the array start, in that
		// order.
		token = json.next(); // StartObject
		// assume the following order of fields:
		token = json.next(); // property user
		token = json.next(); // user value
		String user = token.stringValue();
		
		token = json.next(); //  propertyName scopes
		token = json.next(); // startArray
		List<String> scopes = new ArrayList<>();
		token = json.next(); // first scope
		// The loop ends on END_ARRAY or at end of input. An empty array leaves scopes empty, and a
		// scope rejected by isValidScope is skipped, not kept.
		while( json.hasNext() && JSONToken.Type.END_ARRAY != token.type() ) {
			String scope = token.stringValue();
			// check each scope as we read it
			if (identityDomain.isValidScope(scope)) {
				scopes.add( scope );
			}
			token = json.next(); // next scope or endArray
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
					// An unknown party type name makes Enum valueOf throw
					// IllegalArgumentException.
					partyType = PartyType.valueOf(token.stringValue());
					break;
				default:
					break;
				}

            }
        }
		
        
        // The configured domain is consulted only when the JSON gave no identityDomain. A non-null
        // stripped name then replaces the user, and the configured domain and service fill the
        // gap.
        if (this.identityDomain.hasIdentityDomain() && identityDomain == null) {
        	/* check user name "looks" like an identity domain connection */
        	String name = this.identityDomain.stripPrefixIfPresent( user );
        	if (name != null) {
        		identityDomain = this.identityDomain.domain();
        		identityService = this.identityDomain.service();
        		user = name;
        	}
        }
        
		final ScopeBasedPrincipal principal = new ScopeBasedPrincipalImpl.Builder(user)
				.identityDomain(identityDomain, identityService)
				.partyType(partyType)
				.add( scopes )
				.build();
				
		
		return principal;
	}
	@Override
	public ScopeBasedPrincipal principal(Iterable<Principal> principals) {
		// For [app, read, write] the user is app and the scopes are read and write.
		Principal user = Iterables.first( principals );
		Iterable<Principal> scopes = Iterables.subsequent( principals );
		return principal( user, scopes );
	}
	@Override
	public ScopeBasedPrincipal principal(Principal user, Iterable<Principal> scopes) {
		// A null user throws NullPointerException before building starts.
		Objects.requireNonNull( user );
		ScopeBasedPrincipal.Builder b = builder( user );
		// Each scope principal contributes only its name. A null or empty iterable adds nothing
		// beyond what builder(user) copied.
		if (!NullOrEmpty.nullOrEmpty( scopes )) {
			for( Principal scope : scopes ) {
				b.add( scope.getName() );
			}
		}
		return b.build();
	}
	@Override
	public String toString(final ScopeBasedPrincipal principal) {
		// The cast fails with ClassCastException for principals that do not also implement
		// HasScopesPrincipal.
		final HasScopesPrincipal hasScopes = (HasScopesPrincipal)principal;
		final StringWriter writer = new StringWriter();
		try {
			final JSONWriter json = this.json.jsonWriter(writer);
			json.startObject();
			json.property("user", principal.getName() );
			json.propertyName("scopes");
			json.startArray();
			for( String scope : hasScopes.scopes() ) {
				json.value(scope);
			}
			json.endArray();
			if (principal.identityDomain().hasIdentityDomain()) {
				json.property("identityDomain", principal.identityDomain().domain());
				json.property("identityService", principal.identityDomain().service());
			}
			PartyType partyType = principal.partyType();
			// Only CLIENT_APPLICATION is written, so other party types come back as null when the
			// text is parsed again.
			if (PartyType.CLIENT_APPLICATION == partyType) {
				json.property("partyType", partyType.name());
			}
			json.endObject();
			json.close();
		} catch (IOException e) {
			// The IOException is wrapped unchecked, matching the interface's signature.
			throw new RuntimeException(e);
		}
		return writer.toString();
	}
	
	private final IdentityDomain identityDomain;
	private final JSONStreams json = new JSONStreamsProvider();
}
