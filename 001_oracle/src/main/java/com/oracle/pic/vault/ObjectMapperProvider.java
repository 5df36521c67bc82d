/*
 * JAX-RS provider that hands the same mapper to every type that asks, whatever class is passed in.
 */
package com.oracle.pic.vault;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * The JSON mapper of the vault clients: replies may carry keys the models do not know, which are
 * skipped.
 */
@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {
    /**
     * One static mapper shared by all threads; it is configured once here and not changed
     * afterwards.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return MAPPER;
    }
}
