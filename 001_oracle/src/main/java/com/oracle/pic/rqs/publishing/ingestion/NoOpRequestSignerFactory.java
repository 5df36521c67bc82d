/*
 * Package-private, so only code in this ingestion package can create it; neither the service nor
 * the provider argument is ever read.
 */
package com.oracle.pic.rqs.publishing.ingestion;

import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;

import java.util.Collections;

/**
 * Makes request signers that add nothing: the RQS ingestion client authenticates through its
 * client configurator (TLS client certificate or bearer token) instead of request signatures.
 */
class NoOpRequestSignerFactory implements RequestSignerFactory {
    @Override
    public RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider provider) {
        // Each signer ignores the URI, method, headers and body and returns an empty map, so
        // signing never adds a header to a request.
        return (uri, httpMethod, headers, body) -> Collections.emptyMap();
    }
}
