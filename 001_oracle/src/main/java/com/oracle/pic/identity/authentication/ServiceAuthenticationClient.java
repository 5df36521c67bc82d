package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * How a service authenticates its own calls to other services (such as the key service): it
 * signs each request with its service credentials.
 */
public interface ServiceAuthenticationClient {

    /**
     * The headers (authorization and the signed headers filled in) that sign the request.
     *
     * @param body the request body, null for none
     */
    @Nonnull
    Map<String, String> getSignedRequestHeaders(@Nonnull String method, @Nonnull URI uri,
            @Nonnull Map<String, List<String>> headers, byte[] body) throws AuthServerUnavailableException;

    /**
     * A token to call the target service on behalf of the user (through the service principal, if
     * given, whose signed request carried the user's OBO token).
     */
    String getOnBehalfOfToken(@Nonnull Principal userPrincipal, Principal servicePrincipal,
            @Nonnull String targetServiceName) throws AuthServerUnavailableException;
}
