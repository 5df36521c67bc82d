/*
 * Builds SDK request signers that sign the same headers as the customizable factory, the generic
 * headers without host, but hands them to CachingRequestSigner with a cache size and path prefixes
 * in place of a version object.
 */
package com.oracle.pic.commons.s2s.client.sign;

import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.internal.Constants;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok orders constructor parameters by the order the instance fields are declared, so these
 * names must stay in step with that order.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"cacheSize", "pathPrefixesToCache"})))
public class KaasRequestSignerFactory implements RequestSignerFactory {

    private static final Logger log = LoggerFactory.getLogger(KaasRequestSignerFactory.class);

    /**
     * Size of the signature cache.
     */
    private final int cacheSize;

    /**
     * Path prefixes whose request signatures are cached (optional).
     */
    private final List<String> pathPrefixesToCache;

    // Host is left out of the headers to sign.
    private static final List<String> REQUIRED_HEADERS =
            Constants.GENERIC_HEADERS.stream()
                    .filter(h -> !h.equals("host"))
                    .collect(Collectors.toList());

    // One list for all six method slots gives every method the same signed headers.
    static final Map<String, List<String>> HEADERS = Constants.createHeadersToSignMap(
            REQUIRED_HEADERS,
            REQUIRED_HEADERS,
            REQUIRED_HEADERS,
            REQUIRED_HEADERS,
            REQUIRED_HEADERS,
            REQUIRED_HEADERS
    );

    /**
     * Creates a RequestSigner.
     *
     * @param service the service the signer is used for
     * @param abstractAuthProvider the abstract authentication provider
     * @return a RequestSigner
     */
    @Override
    public RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider abstractAuthProvider) {
        // Other provider types are rejected, as the signer needs a basic provider.
        if (!(abstractAuthProvider instanceof BasicAuthenticationDetailsProvider)) {
            throw new IllegalArgumentException("Unsupported auth provider type: " + abstractAuthProvider.getClass().getName());
        }
        BasicAuthenticationDetailsProvider authProvider = (BasicAuthenticationDetailsProvider) abstractAuthProvider;

        // The prefixes are passed on as given, so a null list reaches the signer unchanged.
        return new CachingRequestSigner(HEADERS, authProvider, cacheSize, pathPrefixesToCache);
    }
}
