/*
 * Immutable input to the signed-request authenticator; Lombok rejects null for every field, so an
 * absent body hash must be Optional.empty().
 */
package com.oracle.pic.identity.authentication;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;

/**
 * A signed request to authenticate: the signature credential (the authorization header after
 * "Signature "), the method, the full request URI, the headers as received and, when the server
 * computed it, the SHA-256 (base64) of the body it received.
 */
@Value
public class SignedRequestAuthenticatorInfo {
    @NonNull
    String credential;
    @NonNull
    String httpMethod;
    @NonNull
    URI requestUri;
    /**
     * Names may come in any case, since the authenticator lower-cases them and keeps each first
     * value.
     */
    @NonNull
    Map<String, List<String>> headers;
    @NonNull
    Optional<String> computedBodySHA256;
}
