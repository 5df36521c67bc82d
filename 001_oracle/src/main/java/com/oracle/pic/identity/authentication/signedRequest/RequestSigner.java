/*
 * Declares overloads that sign an HTTP request from a keyId, URI, method, multi-valued headers and
 * an optional body, each returning a map of strings. Each operation has a full form taking an
 * Algorithm and a version string, and a short form without them. It also has a "Casper" variant
 * and deprecated forms that take the body as Optional<byte[]>.
 */
package com.oracle.pic.identity.authentication.signedRequest;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

public interface RequestSigner {

    @Nonnull
    Map<String, String> signRequest(
            @Nonnull String keyId,
            @Nonnull Algorithm algorithm,
            @Nonnull URI uri,
            @Nonnull String method,
            @Nonnull Map<String, List<String>> headers,
            byte[] body,
            @Nonnull String signedRequestVersion);

    /**
     * Leaves the choice of algorithm and version to the implementation.
     */
    @Nonnull
    Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
                                    @Nonnull Map<String, List<String>> headers, byte[] body);


    /**
     * Same parameters as signRequest but under a separate operation, so implementations may sign
     * Casper requests differently.
     */
    @Nonnull
    Map<String, String> signCasperRequest(@Nonnull String keyId,
                                          @Nonnull Algorithm algorithm,
                                          @Nonnull URI uri,
                                          @Nonnull String method,
                                          @Nonnull Map<String, List<String>> headers,
                                          byte[] body,
                                          @Nonnull String signedRequestVersion);

    @Nonnull
    Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
                                          @Nonnull Map<String, List<String>> headers, byte[] body);

    /**
     * Deprecated form where the body is an Optional rather than a nullable array.
     */
    @Deprecated
    @Nonnull
    Map<String, String> signRequest(
            @Nonnull String keyId,
            @Nonnull Algorithm algorithm,
            @Nonnull URI uri,
            @Nonnull String method,
            @Nonnull Map<String, List<String>> headers,
            Optional<byte[]> body,
            @Nonnull String signedRequestVersion);

    @Deprecated
    @Nonnull
    Map<String, String> signRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
            @Nonnull Map<String, List<String>> headers, Optional<byte[]> body);

    @Deprecated
    @Nonnull
    Map<String, String> signCasperRequest(@Nonnull String keyId,
                                          @Nonnull Algorithm algorithm,
                                          @Nonnull URI uri,
                                          @Nonnull String method,
                                          @Nonnull Map<String, List<String>> headers,
                                          Optional<byte[]> body,
                                          @Nonnull String signedRequestVersion);

    /**
     * Deprecated short Casper form with an Optional body.
     */
    @Deprecated
    @Nonnull
    Map<String, String> signCasperRequest(@Nonnull String keyId, @Nonnull URI uri, @Nonnull String method,
                                          @Nonnull Map<String, List<String>> headers, Optional<byte[]> body);

}
