// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.bearer.BearerTokenClientFilter: adds "Authorization: Bearer <token>".
package com.oracle.bmc.auth.bearer;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

public class BearerTokenClientFilter implements ClientRequestFilter {
    private final String bearerToken;

    public BearerTokenClientFilter(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    @Override
    public void filter(ClientRequestContext requestContext) {
        requestContext.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, "Bearer " + bearerToken);
    }
}
