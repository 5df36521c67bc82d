/*
 * Signs outgoing requests with service credentials after attaching a fixed OBO token, so the
 * signature covers the token. The filter sets the token header, turns the body into bytes through
 * ClientRequestUtils and copies the headers. It then asks the ServiceAuthenticationClient for
 * signed headers and writes them back onto the request.
 */
package com.oracle.pic.commons.client.authentication;

import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import lombok.NonNull;

/**
 * Sends requests on behalf of a user: attaches the OBO token ("opc-obo-token") and signs the
 * request, token included, with the service's credentials.
 */
public class AttachOboTokenAuthClientFilter implements ClientRequestFilter {

    public static final String OBO_TOKEN_HEADER = "opc-obo-token";

    private final ServiceAuthenticationClient serviceAuthenticationClient;
    private final String oboToken;

    public AttachOboTokenAuthClientFilter(@NonNull ServiceAuthenticationClient serviceAuthenticationClient,
            @NonNull String oboToken) {
        this.serviceAuthenticationClient = serviceAuthenticationClient;
        this.oboToken = oboToken;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // Set first, so the copied headers handed to the signer include it; putSingle replaces any
        // token already on the request.
        requestContext.getHeaders().putSingle(OBO_TOKEN_HEADER, oboToken);
        byte[] body = ClientRequestUtils.getMessageBody(requestContext);
        Map<String, List<String>> headers = new HashMap<>();
        // Each value list is copied into a new map, so nothing the signer does to the map reaches
        // the request.
        requestContext.getStringHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
        Map<String, String> signed;
        try {
            signed = serviceAuthenticationClient.getSignedRequestHeaders(
                    requestContext.getMethod(), requestContext.getUri(), headers, body);
        } catch (AuthServerException e) {
            // Turns the checked auth failure into the IOException the filter contract allows,
            // which aborts the request.
            throw new IOException("Could not sign the request: the auth service is unavailable", e);
        }
        for (Map.Entry<String, String> e : signed.entrySet()) {
            // Signed Host and Content-Length values are not written back; every other signed
            // header replaces any earlier value under that name.
            if (!e.getKey().equalsIgnoreCase(HttpHeaders.HOST) && !e.getKey().equalsIgnoreCase(HttpHeaders.CONTENT_LENGTH)) {
                requestContext.getHeaders().putSingle(e.getKey(), e.getValue());
            }
        }
    }
}
