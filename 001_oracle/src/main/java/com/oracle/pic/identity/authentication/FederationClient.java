/*
 * Declares the calls that obtain tokens from the identity service: a security token for the caller
 * itself, and tokens scoped to a user principal, a service principal and target services. Every
 * call can report an unavailable identity service through a checked exception.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

import java.time.Duration;
import java.util.Set;

import javax.ws.rs.NotAuthorizedException;

/**
 * Gets tokens from the identity service: the caller's own session token, and tokens to act on
 * behalf of (OBO) or as a delegate of another principal.
 */
public interface FederationClient {

    String getSecurityToken() throws AuthServerUnavailableException;

    /**
     * Overload that names one target service instead of a set.
     */
    String getOboToken(Principal userPrincipal, Principal servicePrincipal, String targetServiceName,
            Duration expiration) throws AuthServerUnavailableException;

    String getOboToken(Principal userPrincipal, Principal servicePrincipal, Set<String> targetServiceNames,
            Duration expiration) throws AuthServerUnavailableException;

    /**
     * Delegation tokens are further scoped by delegate groups here, or by matching rules in the
     * next method.
     */
    String getDelegationToken(Principal userPrincipal, Principal servicePrincipal, Set<String> targetServiceNames,
            Set<String> delegateGroups, Duration expiration) throws AuthServerUnavailableException;

    String getDelegationTokenWithMatchingRules(Principal userPrincipal, Principal servicePrincipal,
            Set<String> targetServiceNames, Set<String> matchingRules, Duration expiration)
            throws AuthServerUnavailableException;

    /**
     * Besides the checked exception, it declares JAX-RS's unchecked NotAuthorizedException, which
     * callers are not forced to catch.
     */
    String getDelegationTokenWithInstanceOcid(String delegationToken)
            throws AuthServerUnavailableException, NotAuthorizedException;
}
