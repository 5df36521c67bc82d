package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;

import java.util.Map;

/**
 * Mapper from a column value to a Kiev column value set.
 *
 * @param <T> concrete value type
 */
interface ColumnTypeMapper<T> {
    /**
     * Maps one column value to intermediate map entries keyed by the column name.
     */
    Map<String, Object> writeIntermediate(String key, T value);

    JsonDeserializer<T> deserializer();

    JsonSerializer<T> serializer();

}
