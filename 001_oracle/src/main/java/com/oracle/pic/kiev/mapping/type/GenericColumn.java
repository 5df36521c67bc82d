/*
 * Supplies a runtime implementation of the Column annotation, so code that reads @Column values
 * can take a generic column as well. ColumnTypeReference builds it when it resolves a KievGeneric
 * field. Index and nullability are read from the KievGeneric annotation on each call, while type,
 * name, length and concrete type are fixed by the reference.
 */
package com.oracle.pic.kiev.mapping.type;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;

import java.lang.annotation.Annotation;

public final class GenericColumn implements Column {
    private final KievGeneric generic;
    private final ColumnType columnType;
    private final String name;
    private final int length;
    private final Class<?> concreteType;

    GenericColumn(KievGeneric generic, ColumnType columnType, String name, int length, Class<?> concreteType) {
        this.generic = Preconditions.checkNotNull(generic, "Field is not annotated with @KievGeneric");
        this.columnType = Preconditions.checkNotNull(columnType, "columnType must not be null");
        this.name = Preconditions.checkNotNull(name, "Column name must not be null");
        // Length is not validated here; ColumnTypeReference passes Integer.MIN_VALUE when it was
        // given no length.
        this.length = length;
        this.concreteType = concreteType;
    }

    public Class<?> concreteType() {
        return concreteType;
    }

    @Override
    public ColumnType type() {
        return columnType;
    }

    @Override
    public int index() {
        return generic.index();
    }

    @Override
    public boolean nullable() {
        return generic.nullable();
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Column.class;
    }
}
