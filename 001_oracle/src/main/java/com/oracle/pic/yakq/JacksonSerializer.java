package com.oracle.pic.yakq;

import com.fasterxml.jackson.core.JsonProcessingException;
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
     * The record class passed to the mapper when deserializing.
     */
    private final Class<T> type;

    /**
     * @param type the class of the records this serializer reads back
     */
    public JacksonSerializer(Class<T> type) {
        this.type = type;
    }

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
            return MAPPER.readValue(bytes, type);
        } catch (IOException e) {
            // FailureConsumer turns a read failure thrown here into a NonRetryableException.
            throw new RuntimeException(e);
        }
    }
}
