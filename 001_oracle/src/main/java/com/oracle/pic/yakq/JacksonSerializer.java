package com.oracle.pic.yakq;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * An implementation of the serializer interface which serializes records as JSON bytes.
 */
public class JacksonSerializer<T> implements Serializer<T> {

    /**
     * The mapper instance this serializer should use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The type reference passed to the mapper when deserializing.
     */
    private final TypeReference<T> typeRef = new TypeReference<T>() {
    };

    @Override
    public byte[] toBytes(T object) {
        try {
            // Jackson's checked exceptions are rethrown unchecked so the Serializer methods need
            // no throws clause.
            return MAPPER.writeValueAsBytes(object);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T fromBytes(byte[] bytes) {
        try {
            return MAPPER.readValue(bytes, typeRef);
        } catch (IOException e) {
            // FailureConsumer turns a read failure thrown here into a NonRetryableException.
            throw new RuntimeException(e);
        }
    }
}
