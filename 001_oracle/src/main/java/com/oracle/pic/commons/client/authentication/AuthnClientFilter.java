/*
 * Signs each request with an RSA key under a fixed key id. When a request has a body, the filter
 * turns it into bytes itself: raw bytes, UTF-8 text or JSON. It replaces the entity with those
 * bytes and hands them to the signer. It then copies the headers, makes sure the content type is
 * among them, gets signed headers from a SignedRequestAuthenticationClient and writes them onto
 * the request.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.oracle.pic.identity.authentication.AuthenticationClient;
import com.oracle.pic.identity.authentication.SignedRequestAuthenticationClient;
import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MediaType;

import lombok.NonNull;

/**
 * Signs each outgoing request with an API key (HTTP signature in the authorization header). A
 * body is serialized here, so that the bytes sent are the bytes signed.
 */
public class AuthnClientFilter implements ClientRequestFilter {

    /**
     * Shared by all instances; the Jdk8 and JavaTime modules let Optional and java.time fields in
     * bodies serialize.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());

    private final String keyId;
    private final SignedRequestAuthenticationClient authenticationClient;

    public AuthnClientFilter(@NonNull String keyId, @NonNull KeySupplier<RSAPrivateKey> keySupplier) {
        this.keyId = keyId;
        // The key supplier goes to the signing client here; the key id is instead passed on every
        // signing call.
        this.authenticationClient = new AuthenticationClient.SignedRequestBuilder(keySupplier).build();
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        Optional<byte[]> body = Optional.empty();
        if (requestContext.hasEntity()) {
            Object entity = requestContext.getEntity();
            byte[] bytes;
            if (entity instanceof byte[]) {
                bytes = (byte[]) entity;
            } else if (entity instanceof String) {
                bytes = ((String) entity).getBytes(StandardCharsets.UTF_8);
            } else {
                // Any other object becomes JSON. A serialization failure is an IOException and
                // leaves the filter as one, unlike in ClientRequestUtils, which wraps it as
                // IllegalArgumentException.
                bytes = MAPPER.writeValueAsBytes(entity);
            }
            MediaType type = requestContext.getMediaType() != null ? requestContext.getMediaType()
                    : MediaType.APPLICATION_JSON_TYPE;
            // Replacing the entity means these exact bytes are written instead of the original
            // object being serialized again.
            requestContext.setEntity(bytes, requestContext.getEntityAnnotations(), type);
            body = Optional.of(bytes);
        }
        URI uri = requestContext.getUri();
        Map<String, List<String>> headers = new HashMap<>();
        requestContext.getStringHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
        // When a media type is known and the copy has no key spelled exactly Content-Type, a
        // lowercase content-type entry is added so the type is part of what gets signed.
        if (requestContext.getMediaType() != null && !headers.containsKey("Content-Type")) {
            headers.put("content-type", List.of(requestContext.getMediaType().toString()));
        }
        Map<String, String> signed = authenticationClient.getSignedRequestHeaders(
                keyId, requestContext.getMethod(), uri, headers, body);
        for (Map.Entry<String, String> e : signed.entrySet()) {
            // the connector sets these two from the connection and the entity
            if (!e.getKey().equalsIgnoreCase("host") && !e.getKey().equalsIgnoreCase("content-length")) {
                requestContext.getHeaders().putSingle(e.getKey(), e.getValue());
            }
        }
    }
}
