/*
 * Stateless mapper shared by every column kind without special handling: it turns one column value
 * into a one-entry map through Jackson and supplies no custom serializer or deserializer.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

class DefaultColumnMapper<T> implements ColumnTypeMapper<T> {

    // serializes to/from intermediary
    private static final ObjectMapper DEFAULT_OBJECT_MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private static final DefaultColumnMapper<Object> INSTANCE = new DefaultColumnMapper<>();

    private DefaultColumnMapper() {
    }

    @SuppressWarnings("unchecked")
    static <T> ColumnTypeMapper<T> instance() {
        return (ColumnTypeMapper<T>) INSTANCE;
    }

    /**
     * convertValue serializes the map and reads it back as a plain Map, so the value comes out in
     * JSON-compatible form; with the enabled feature, floating-point numbers are read back as
     * BigDecimal, and a null value stays mapped to null.
     */
    @Override
    public Map<String, Object> writeIntermediate(String columnName, T value) {
        Map<String, T> asMap = new HashMap<>();
        asMap.put(columnName, value);
        return DEFAULT_OBJECT_MAPPER.convertValue(asMap, Map.class);
    }

    @Override
    public JsonDeserializer<T> deserializer() {
        return null;
    }

    @Override
    public JsonSerializer<T> serializer() {
        return null;
    }

}
