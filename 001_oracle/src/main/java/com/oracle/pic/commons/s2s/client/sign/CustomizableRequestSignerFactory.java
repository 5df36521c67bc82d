/*
 * Builds SDK request signers whose signatures are cached and whose signed request target comes
 * from a CachingSignerVersion. Each call checks the provider type, then creates a new
 * CustomizableCachingRequestSigner from one static headers-to-sign map plus this factory's cache
 * size and version.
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
import lombok.NonNull;

/**
 * Get a custom S2S signature scheme
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"type", "cacheSize"})))
public class CustomizableRequestSignerFactory implements RequestSignerFactory {

    @NonNull
    private final CachingSignerVersion type;
    private final int cacheSize;

    // Host is dropped, so the signer never adds or signs a host header, since it adds host only
    // when the required list names it.
    private static final List<String> REQUIRED_HEADERS =
            Constants.GENERIC_HEADERS.stream()
                    .filter(h -> !h.equals("host"))
                    .collect(Collectors.toList());

    // The same list fills all six method slots, so every HTTP method signs the same headers.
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
        // Only a basic provider supplies the key id and private key the signer needs.
        if (!(abstractAuthProvider instanceof BasicAuthenticationDetailsProvider)) {
            throw new IllegalArgumentException("Unsupported auth provider type: " + abstractAuthProvider.getClass().getName());
        }
        BasicAuthenticationDetailsProvider authProvider = (BasicAuthenticationDetailsProvider) abstractAuthProvider;

        // Each call builds a separate signer with its own caches and background refresh thread.
        return new CustomizableCachingRequestSigner(HEADERS, authProvider, cacheSize, type);
    }
}
