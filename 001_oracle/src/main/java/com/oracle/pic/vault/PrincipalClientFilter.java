/*
 * Signs each outgoing JAX-RS request with the OCI request signer and writes the signed headers
 * back onto the request. For every request, filter builds a signer from the provider given at
 * construction and signs the URI, method, string headers and entity. It then drops content-length
 * from the signed headers unless its value is "0", and copies the rest onto the request.
 */
package com.oracle.pic.vault;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.DefaultRequestSigner;
import com.oracle.bmc.http.signing.RequestSigner;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * This is a Jersey ClientRequestFilter which signs Request as a Principal
 * It uses the BasicAuthenticationDetailsProvider for Signing requests
 */
@Slf4j
public class PrincipalClientFilter implements ClientRequestFilter {

    @VisibleForTesting
    public static final String CONTENT_LENGTH_HEADER = "content-length";

    private final BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider;

    /**
     * Creates an instance of this filter.
     * @param basicAuthenticationDetailsProvider used to sign the requests
     */
    public PrincipalClientFilter(@NonNull BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider) {
        this.basicAuthenticationDetailsProvider = basicAuthenticationDetailsProvider;
    }

    @Override
    public void filter(@NonNull ClientRequestContext clientRequestContext) throws IOException {
        // A new signer is made on every call and nothing is cached between requests, so each
        // request is signed on its own.
        RequestSigner requestSigner = DefaultRequestSigner.createRequestSigner(basicAuthenticationDetailsProvider);
        Map<String, String> signedHeaders = requestSigner.signRequest(clientRequestContext.getUri(),
                clientRequestContext.getMethod(),
                clientRequestContext.getStringHeaders(),
                clientRequestContext.getEntity());

        // This runs before the copy below, so a removed content-length is not written back from
        // the signed map.
        removeContentLengthHeaderIfNotZero(signedHeaders);

        // putSingle replaces any value already held under the same name instead of adding one, so
        // each signed header ends up with exactly one value.
        signedHeaders.forEach(clientRequestContext.getHeaders()::putSingle);
    }

    /**
     * Removes the content-length header from the signed headers unless its value is 0.
     */
    @VisibleForTesting
    public void removeContentLengthHeaderIfNotZero(@NonNull Map<String, String> map) {
        // containsKey uses the map's own key matching; with a plain hash map only the lower-case
        // name given in the constant is found.
        if (map.containsKey(CONTENT_LENGTH_HEADER)) {
            String value = map.get(CONTENT_LENGTH_HEADER);
            // The value is trimmed before the check, so " 0 " is kept while "42" is removed.
            if (!value.trim().equals("0")) {
                map.remove(CONTENT_LENGTH_HEADER);
                log.info("removed content-length header from header map {}", map.toString());
            }
        }
    }
}
