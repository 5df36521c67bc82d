/*
 * Implements the KievNestedEntity annotation at runtime for a field marked with KievGeneric, as
 * produced by EntityTypeReference. Index and nullability delegate to the KievGeneric annotation.
 * The name prefix and resolved entity class are fixed at construction, and all three constructor
 * arguments must be non-null.
 */
package com.oracle.pic.kiev.mapping.type;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;
import com.oracle.pic.kiev.mapping.annotations.KievNestedEntity;

import java.lang.annotation.Annotation;

public final class GenericEntity implements KievNestedEntity {
    private final KievGeneric generic;
    private final String namePrefix;
    private final Class<?> resolvedType;

    GenericEntity(KievGeneric generic, String namePrefix, Class<?> resolvedType) {
        this.generic = Preconditions.checkNotNull(generic, "Field is not annotated with @KievGeneric");
        this.namePrefix = Preconditions.checkNotNull(namePrefix, "namePrefix must not be null");
        this.resolvedType = Preconditions.checkNotNull(resolvedType, "resolvedType must not be null");
    }

    public Class<?> resolvedType() {
        return resolvedType;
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
    public String namePrefix() {
        return namePrefix;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Returns the KievNestedEntity interface rather than this class, as the Annotation
        // contract requires of an implementation.
        return KievNestedEntity.class;
    }
}
