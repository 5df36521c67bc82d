/*
 * Helper for signing filters: it produces the request body as bytes and swaps the entity for those
 * bytes before signing.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.core.MediaType;

/**
 * Helpers of client request filters.
 */
public final class ClientRequestUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());

    private ClientRequestUtils() {
    }

    /**
     * The bytes of the request body (null without one). An object body is serialized here as JSON
     * and put back as those bytes, so that what is sent is what was signed.
     */
    public static byte[] getMessageBody(ClientRequestContext requestContext) {
        // Null, not an empty array, marks a request that has no body.
        if (!requestContext.hasEntity()) {
            return null;
        }
        Object entity = requestContext.getEntity();
        byte[] bytes;
        // A byte array is used as given, not copied.
        if (entity instanceof byte[]) {
            bytes = (byte[]) entity;
        } else if (entity instanceof String) {
            bytes = ((String) entity).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                // Other objects become JSON; a failure leaves as an unchecked
                // IllegalArgumentException, since the method declares no checked exceptions.
                bytes = MAPPER.writeValueAsBytes(entity);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException("Cannot serialize the request body", e);
            }
        }
        // A body without a media type is sent as application/json, for example a map entity with
        // no type set.
        MediaType type = requestContext.getMediaType() != null ? requestContext.getMediaType()
                : MediaType.APPLICATION_JSON_TYPE;
        requestContext.setEntity(bytes, requestContext.getEntityAnnotations(), type);
        return bytes;
    }
}
