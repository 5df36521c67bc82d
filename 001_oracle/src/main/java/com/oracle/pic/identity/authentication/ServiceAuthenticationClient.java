package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

import java.net.URI;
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
            @Nonnull Map<String, String> headers, byte[] body) throws AuthServerUnavailableException;
}
