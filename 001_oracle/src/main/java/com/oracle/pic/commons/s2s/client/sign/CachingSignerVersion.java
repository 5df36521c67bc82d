package com.oracle.pic.commons.s2s.client.sign;

import java.net.URI;
import java.util.Map;

import lombok.NonNull;

/**
 * Signer version specific for CachingRequestSigner
 */
public interface CachingSignerVersion {

    /**
     * Return a token representing the request target. This string is added to the headers in the construction of
     * stringToSign.
     *
     * @param uri            The request uri.
     * @param requestHeaders The request headers
     * @return The request target.
     */
    String requestTarget(@NonNull URI uri, @NonNull Map<String, String> requestHeaders);

    /**
     * Update the request headers to the final version of the signer.
     *
     * @param requestHeaders The headers to update before sending.
     */
    default void updateHeaders(Map<String, String> requestHeaders) {

    }
}
