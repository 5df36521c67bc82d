/*
 * Resolves a KievGeneric annotation into a GenericEntity nested-entity description. The entity's
 * resolved type is the entity class given here, and the description carries a column name prefix.
 */
package com.oracle.pic.kiev.mapping.type;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;

/**
 * Registers a dynamic generic column resolver for a {@link com.oracle.pic.kiev.mapping.annotations.KievNestedEntity}.
 */
public class EntityTypeReference extends TypeReference<GenericEntity> {
    private final String namePrefix;

    public EntityTypeReference(TypeId id, Class<?> entityClass, String namePrefix) {
        super(id, entityClass);
        this.namePrefix = Preconditions.checkNotNull(namePrefix, "namePrefix must not be null");
    }

    public EntityTypeReference(TypeId id, Class<?> entityClass) {
        // An empty prefix passes the non-null check in the main constructor.
        this(id, entityClass, "");
    }

    @Override
    protected GenericEntity doResolve(KievGeneric generic) {
        return new GenericEntity(generic, namePrefix, concreteType());
    }
}
