/*
 * Maps an entity stored inside a field of a parent entity, reusing EntityMapping with the parent's
 * mapper and generic bindings. Names take the parent's prefix followed by the nested name prefix,
 * so parent prefix a_ and namePrefix b_ give a_b_. The mapped class is the field's type, or a
 * generic binding's resolved type.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.KievNestedEntity;
import com.oracle.pic.kiev.mapping.type.GenericEntity;

import java.lang.reflect.Field;

/**
 * Mapping of a nested entity held in a field of its parent entity.
 * Its names are prefixed with the parent's prefix followed by the nested entity's name prefix.
 *
 * @see com.oracle.pic.kiev.mapping.annotations.KievNestedEntity
 */
class NestedEntityMapping<T> extends EntityMapping<T> implements FieldMapping {

    private final Field field;
    private final int fieldIndex;

    private NestedEntityMapping(EntityMapping<?> parent,
                                Class<T> mappedClass, Field field,
                                KievNestedEntity nested) {
        // Nullability comes from the annotation.
        super(mappedClass, parent.prefix() + nested.namePrefix(), parent.kievMapper(), parent.genericBindings(), nested.nullable());

        this.field = Preconditions.checkNotNull(field, "field must not be null");
        Preconditions.checkNotNull(nested, "field is not annotated with @KievNestedEntity");
        fieldIndex = nested.index();
        // Accepts any positive index or exactly Integer.MIN_VALUE; zero and other negatives throw
        // IllegalArgumentException.
        Preconditions.checkArgument(fieldIndex > 0 || fieldIndex == Integer.MIN_VALUE, "@KievNestedEntity index must be > 0");
    }

    static NestedEntityMapping forField(EntityMapping parent, Field field, KievNestedEntity nested) {
        return new NestedEntityMapping(parent, field.getType(), field, nested);
    }

    static NestedEntityMapping forGeneric(EntityMapping parent, Field field, GenericEntity generic) {
        // The mapped class is the binding's resolved type rather than the field's declared type,
        // and the GenericEntity also serves as the nested annotation.
        return new NestedEntityMapping(parent, generic.resolvedType(), field, generic);
    }

    @Override
    public Field field() {
        return field;
    }

    @Override
    public int index() {
        return fieldIndex;
    }
}
