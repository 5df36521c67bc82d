package com.oracle.pic.kiev.mapping.impl;

import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.mapping.NullableValue;

import java.util.List;
import java.util.Map;

/**
 * Marshaller to and from column value sets.
 *
 * @param <T> value class
 */
public interface ColumnValueSetWriter<T> {

    /**
     * Column mappings this writer uses between entities and column value sets.
     */
    List<ColumnMapping> columns();

    /**
     * Creates a ColumnValueSet which can be written to the database.
     */
    ColumnValueSet toColumns(T value);

    /**
     * Creates a partial ColumnValueSet which can be written to the database.
     *
     * @param updatedFields A NullableValue describing which fields of the entity were updated.
     */
    ColumnValueSet toColumns(T value, NullableValue updatedFields);

    /**
     * Creates an intermediate representation from a ColumnValueSet
     */
    Map<String, Object> writeIntermediate(ColumnValueSet value);

    /**
     * Creates an intermediate representation from a ColumnValueSet
     */
    Map<String, Object> writeIntermediate(ColumnValueSet value, NullableValue updatedFields);

    /**
     * Builds a ColumnValueSet from an intermediate map rather than from an entity.
     */
    ColumnValueSet toColumns(Map<String, Object> map);
}
