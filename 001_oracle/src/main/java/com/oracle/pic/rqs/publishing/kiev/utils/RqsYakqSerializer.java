/*
 * Converts RQS queue messages to and from bytes as a small JSON envelope: a version entry "v" set
 * to 1, plus one entry keyed "idx" for an UpdateResource or "del" for a DeleteResource, whose
 * value is the message itself serialized as a JSON string. Reading checks the version, then
 * decodes whichever message key is present.
 */
package com.oracle.pic.rqs.publishing.kiev.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.pic.rqs.ingestion.model.DeleteResource;
import com.oracle.pic.rqs.ingestion.model.UpdateResource;
import com.oracle.pic.yakq.Serializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializer for RQS topic messages.
 */
public class RqsYakqSerializer implements Serializer<Object> {
    private static final ObjectMapper MAPPER = RestClientFactory.getObjectMapper();

    private static final String VERSION_KEY = "v";
    private static final String INDEX_MESSAGE = "idx";
    private static final String DELETE_MESSAGE = "del";

    @Override
    public byte[] toBytes(Object object) {
        if (object instanceof UpdateResource) {
            return createBlob(INDEX_MESSAGE, object);
        } else if (object instanceof DeleteResource) {
            return createBlob(DELETE_MESSAGE, object);
        } else {
            throw new IllegalArgumentException("Unknown request type: " + object);
        }
    }

    /**
     * The message is written to a string first and then stored as a map value, so it is JSON
     * nested inside JSON; an update becomes {"v":1,"idx":"<escaped update JSON>"}.
     */
    private static byte[] createBlob(String operation, Object msg) {
        Map<String, Object> blob = new HashMap<>();
        blob.put(VERSION_KEY, 1);
        try {
            blob.put(operation, MAPPER.writeValueAsString(msg));
            return MAPPER.writeValueAsBytes(blob);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to create blob", e);
        }
    }

    @Override
    public Object fromBytes(byte[] bytes) {
        return readBlob(bytes);
    }

    private static Object readBlob(byte[] bytes) {
        final Map<String, Object> blob;
        try {
            blob = MAPPER.readValue(bytes, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to deserialize blob", e);
        }
        Integer version = (Integer) blob.get(VERSION_KEY);
        // The null check comes first because comparing a null Integer with 1 would unbox it and
        // throw NullPointerException; a missing version or any version other than 1 is rejected.
        if (version == null || version != 1) {
            throw new IllegalArgumentException("Unsupported blob version: " + version);
        }

        Object message;
        // The index key is tried before the delete key, so an envelope holding both decodes as an
        // UpdateResource; one holding neither falls through to the exception.
        if ((message = readBlob(blob, INDEX_MESSAGE, UpdateResource.class)) != null) {
            return message;
        }
        if ((message = readBlob(blob, DELETE_MESSAGE, DeleteResource.class)) != null) {
            return message;
        }
        throw new IllegalArgumentException("Unknown message found: " + blob);
    }

    private static Object readBlob(Map<String, Object> blob, String key, Class<?> clazz) {
        try {
            String message = (String) blob.get(key);
            // A missing key returns null, so the caller moves on to the next message type instead
            // of failing.
            if (message == null) {
                return null;
            }
            return MAPPER.readValue(message, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to deserialize message", e);
        }
    }

}
