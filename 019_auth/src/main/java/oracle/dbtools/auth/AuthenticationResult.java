/*
 * Models the outcome of authenticating a request: a status, a challenge to send back, the
 * principals found and a context map, all fixed once built. Results come from the static factories
 * or from the nested Builder, which collects principals in a deque whose head is the identity and
 * whose later entries are roles or scopes. Builder.build settles the final status from the
 * collected principals and keeps principals and context only for VALID and PUBLIC results.
 * modify() reopens a result as a Builder so callers can add or remove roles, change the identity's
 * domain or party type, or set context, and then build a new result.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyPrincipals;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

public class AuthenticationResult implements Iterable<Principal> {

    public AuthenticationChallenge challenge() {
        return challenge;
    }

    public Map<String, Object> context() {
        return context;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares challenge, context, principals (through Iterables.equals) and status; a null
        // field matches only a null field.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AuthenticationResult other = (AuthenticationResult) obj;
        if (challenge == null) {
            if (other.challenge != null)
                return false;
        } else if (!challenge.equals(other.challenge))
            return false;
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        if (principals == null) {
            if (other.principals != null)
                return false;
        } else if (!Iterables.equals(principals, other.principals))
            return false;
        if (status != other.status)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four fields with the multiplier 31, and a null field contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((challenge == null) ? 0 : challenge.hashCode());
        result = prime * result + ((context == null) ? 0 : context.hashCode());
        result = prime * result + ((principals == null) ? 0 : principals.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    public boolean isPublic() {
        final AuthenticationStatus status = status();
        return AuthenticationStatus.PUBLIC == status;
    }

    public boolean isValid() {
        final AuthenticationStatus status = status();
        return AuthenticationStatus.VALID == status;
    }

    @Override
    public Iterator<Principal> iterator() {
        return principals.iterator();
    }

    /**
     * Starts a Builder from this result's principals, challenge and context. The status is worked
     * out again from the principals, so an INVALID result, which holds no principals, reopens as
     * UNKNOWN.
     */
    public Builder modify() {
        Builder b = new Builder(this);
        return b;
    }

    public AuthenticationStatus status() {
        return status;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthenticationResult [status=");
        builder.append(status);
        builder.append(", principals=");
        builder.append(principals);
        builder.append(", challenge=");
        builder.append(challenge);
        builder.append("]");
        return builder.toString();
    }

    public static AuthenticationResult invalid() {
        return invalid(Challenges.NO_CHALLENGE);
    }

    public static AuthenticationResult invalid(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.INVALID).challenge(challenge).build();
    }    

    public static AuthenticationResult notAuthorized(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.NOT_AUTHORIZED).challenge(challenge).build();
    }    

    public static AuthenticationResult publicResource() {
        // Always returns the same shared instance, which holds only the anonymous principal.
        return AuthenticationResult.PUBLIC;
    }

    public static AuthenticationResult unknown() {
        return unknown(Challenges.NO_CHALLENGE);
    }

    public static AuthenticationResult unknown(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.UNKNOWN).challenge(challenge).build();
    }

    public static AuthenticationResult valid(Iterable<Principal> principals) {
        return new Builder(principals).build();
    }

    public static AuthenticationResult valid(PartyPrincipal principal) {
        return new Builder(principal).build();
    }

    /**
     * Unlike the other factories, this returns a Builder, so the caller can add roles or context
     * and must then call build.
     */
    public static Builder valid(String name) {
        return new Builder(AuthenticationStatus.VALID).add(AuthenticationResult.PRINCIPALS.endUser(name).build());
    }
    
    public PartyType getAuthenticationPartyType() {
    	// Takes the first principal that Iterables.subsequent yields for this result and reports
    	// its party type; if there is none, or it is not a PartyPrincipal, the answer is null.
    	Iterable<Principal> subsequentPrincipals = Iterables.subsequent(this);
    	if(subsequentPrincipals.iterator().hasNext()) {
    		Principal attributePrincipal = subsequentPrincipals.iterator().next();
    		if(attributePrincipal instanceof PartyPrincipal) {
    			PartyPrincipal partyPrincipal = ((PartyPrincipal) attributePrincipal);
    			return partyPrincipal.partyType();
    		}
    	}
    	return null;
    }

    private static AuthenticationStatus status(Collection<Principal> principals, AuthenticationStatus existing) {
        // Sets the precedence of statuses: INVALID and NOT_AUTHORIZED are kept whatever the
        // principals, while PUBLIC, VALID and UNKNOWN fall to UNKNOWN when no principal was
        // collected.
        switch (existing) {
            case INVALID:
                // INVALID trumps all
                return existing;
            case NOT_AUTHORIZED:
                // NOT_AUTHORIZED trumps all but invalid
                return existing;
            case PUBLIC:
            case VALID:
            case UNKNOWN:
            default:
                if (principals.isEmpty()) {
                    // principals will determine if authenticated
                    return AuthenticationStatus.UNKNOWN;
                }
                return existing;
        }
    }

    private AuthenticationResult(AuthenticationStatus status, AuthenticationChallenge challenge, Iterable<Principal> principals,
            Map<String, Object> context) {
        this.status = status;
        this.challenge = challenge;
        this.principals = principals;
        this.context = context;
    }

    private final AuthenticationChallenge challenge;
    private final Map<String, Object> context;
    private final Iterable<Principal> principals;
    private final AuthenticationStatus status;


    private static final PartyPrincipals PRINCIPALS = PartyPrincipals.instance();
    /**
     * Built when the class loads, from the anonymous principal; it stays PUBLIC because add never
     * changes that status.
     */
    private static final AuthenticationResult PUBLIC = new Builder(AuthenticationStatus.PUBLIC)
            .add(PartyPrincipals.anonymous()).build();

    public static class Builder {
        public Builder(Iterable<Principal> principals) {
            this(AuthenticationStatus.VALID);
            // With no principals the status drops to UNKNOWN; otherwise the VALID status set by
            // the delegated constructor stands.
            if (NullOrEmpty.nullOrEmpty(principals)) {
                status = AuthenticationStatus.UNKNOWN;
            } else {
                boolean isFirst = true;
                for (Principal principal : principals) {
                    if (principal instanceof PartyPrincipal) {
                        add((PartyPrincipal) principal);
                    } else {
                        // A plain principal is wrapped as a PartyPrincipal by name: for inputs
                        // alice then admin, alice becomes the end-user identity and admin a ROLE.
                        // isFirst is cleared after every entry, PartyPrincipal or not, so only the
                        // very first element can become the identity.
                        PartyPrincipal p = PartyPrincipals.instance().endUser(principal.getName()).build();
                        // every principal after the first one is a role
                        if( !isFirst)
                            p = p.modify().partyType(PartyType.ROLE).build();
                        add(p);
                    }
                    isFirst = false;
                }
            }

        }
    
        public Builder(PartyPrincipal principal) {
            this(AuthenticationStatus.VALID);

            // Roles are checked before scopes, so a principal implementing both interfaces
            // contributes its roles but not its scopes. In both branches the identity is added
            // first, so it sits at the head of the deque.
            if (principal instanceof HasRolesPrincipal) {
                final PartyPrincipals parties = PartyPrincipals.instance();
                final PartyPrincipal identity = parties.builder(principal).build();

                add(identity);

                final HasRolesPrincipal roles = (HasRolesPrincipal) principal;
                add(roles.roles());
                
            } else if(principal instanceof HasScopesPrincipal) {    
                final PartyPrincipals parties = PartyPrincipals.instance();
                final PartyPrincipal identity = parties.builder(principal).build();
    
                add(identity);
                
                final HasScopesPrincipal scopes = (HasScopesPrincipal) principal;
                addScopes(scopes.scopes());
                      
            } else {
                add(principal);
            }
            
        }

        Builder(AuthenticationResult existing) {
            // Principals go through the Iterable constructor, which also picks the starting
            // status. The context is copied into this Builder's own map, so later changes leave
            // the original result untouched.
            this(existing.principals);
            challenge(existing.challenge);
            context.putAll(existing.context());
        }

        Builder(AuthenticationStatus status) {
            this.status = status;
            context = new LinkedHashMap<String, Object>();
        }

        public Builder add(Iterable<String> roles) {
            for (final String role : roles) {
                add(PartyPrincipals.instance().role(role));
            }
            return this;
        }
        
        public Builder addScopes(Iterable<String> scopes) {
            for (final String scope : scopes) {
                add(PartyPrincipals.instance().scope(scope));
            }
            return this;
        }

        public Builder add(PartyPrincipal principal) {
            principals.add(principal);
            // Any status other than VALID or PUBLIC becomes VALID when a principal arrives, so
            // even a Builder started as INVALID turns VALID; PUBLIC is left as it is.
            final boolean updateStatus = AuthenticationStatus.VALID != status
                    && AuthenticationStatus.PUBLIC != status;
            status = updateStatus ? AuthenticationStatus.VALID : status;
            return this;
        }

        public Builder add(String... roles) {
            return add(Iterables.iterable(roles));
        }

        public AuthenticationResult build() {
            // The status is settled here rather than during add. For a result that is neither
            // VALID nor PUBLIC, principals and context are dropped, so a NOT_AUTHORIZED Builder
            // given only context entries still builds with an empty context. The deque and map are
            // copied, so the built result does not change when the Builder is used again.
            AuthenticationStatus status = AuthenticationResult.status(principals, this.status);
            final boolean hasPrincipals =
                    AuthenticationStatus.VALID == status || AuthenticationStatus.PUBLIC == status;

            return new AuthenticationResult(status, challenge,
                    hasPrincipals ? new ArrayList<Principal>(principals) : Collections.<Principal>emptyList(),
                    hasPrincipals ? new LinkedHashMap<String, Object>(context) : Collections.<String, Object>emptyMap());
        }

        public Builder challenge(AuthenticationChallenge challenge) {
            // A null challenge is stored as NO_CHALLENGE, so the field is never null.
            this.challenge = challenge == null ? Challenges.NO_CHALLENGE : challenge;
            return this;
        }

        public Builder context(String name, Object value) {
            // A null value removes the entry, so the context never holds null values.
            if (value == null) {
                context.remove(name);
            } else {
                context.put(name, value);
            }
            return this;
        }

        public Builder identityDomain(IdentityDomain identityDomain) {
            if (!principals.isEmpty()) {
                // modifyIdentity has already taken the head off, and pushing the rebuilt principal
                // back with addFirst keeps the identity at the head. With no principals, nothing
                // changes.
                principals.addFirst(modifyIdentity().identityDomain(identityDomain).build());
            }
            return this;
        }

        public Builder partyType(PartyType partyType) {
            if (!principals.isEmpty()) {
                principals.addFirst(modifyIdentity().partyType(partyType).build());
            }
            return this;
        }

        /**
         * Only ROLE principals whose name matches exactly, case-sensitively, are removed;
         * principals of any other party type remain even if their names match.
         */
        public Builder remove(Iterable<String> roles) {
            final Iterator<Principal> iter = principals.iterator();
            while (iter.hasNext()) {
                final Principal p = iter.next();
                if (p instanceof PartyPrincipal) {
                    final PartyPrincipal pp = (PartyPrincipal) p;
                    if (pp.partyType() == PartyType.ROLE) {
                        for (final String role : roles) {
                            if (pp.getName().equals(role)) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                }
            }
            return this;
        }

        public Builder remove(String... roles) {
            return remove(Iterables.iterable(roles));
        }

        private PartyPrincipal.Builder modifyIdentity() {
            // removeFirst takes the identity out of the deque and throws NoSuchElementException
            // when the deque is empty. That is why callers check isEmpty first, and they must add
            // the rebuilt principal back.
            final Principal existing = principals.removeFirst();
            final PartyPrincipal.Builder modified = PRINCIPALS.builder(existing);
            return modified;
        }

        private AuthenticationChallenge challenge = Challenges.NO_CHALLENGE;
        private final Map<String, Object> context;
        /**
         * Kept in order with the identity at the head; ArrayDeque rejects null elements.
         */
        private final Deque<Principal> principals = new ArrayDeque<Principal>();
        private AuthenticationStatus status;
    }
}
