/*
 * Once registered on a JAX-RS client, this filter puts the configured token into the Authorization
 * header of every outgoing request.
 */
package com.oracle.pic.commons.client.http.auth;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import lombok.NonNull;

/**
 * This filters all client requests and adds an "Authorization: Bearer {token}" header to each.
 */
public class BearerTokenClientFilter implements ClientRequestFilter {

    private static final String BEARER_TOKEN_PREFIX = "Bearer";

    @NonNull
    private final String bearerToken;

    @Override
    public void filter(ClientRequestContext requestContext) {
        // For token abc the header value becomes "Bearer abc", with one space between scheme and
        // token.
        String formattedBearerToken = String.format("%s %s", BEARER_TOKEN_PREFIX, bearerToken);
        // putSingle replaces any Authorization value already on the request instead of adding a
        // second one.
        requestContext.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, formattedBearerToken);
    }

    @ConstructorProperties("bearerToken")
    public BearerTokenClientFilter(@NonNull String bearerToken) {
        this.bearerToken = bearerToken;
    }
}
