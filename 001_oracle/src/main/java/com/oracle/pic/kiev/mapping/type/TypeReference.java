/*
 * Holds the ID and concrete type shared by every type reference, and computes the
 * subclass-specific result lazily. resolve calls doResolve on first use and caches the result,
 * while getResolved only reads that cache.
 */
package com.oracle.pic.kiev.mapping.type;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;

/**
 * An abstract base-class for runtime {@link com.oracle.pic.kiev.mapping.annotations.KievGeneric} types.
 *
 * Each reference is identified by a {@link TypeId} and is resolved once; the result is cached.
 */
public abstract class TypeReference<R> {
    private final TypeId id;
    private final Class<?> concreteType;
    private R resolved;

    public TypeReference(TypeId id, Class<?> concreteType) {
        this.id = Preconditions.checkNotNull(id, "TypeId must not be null");
        this.concreteType = Preconditions.checkNotNull(concreteType, "concreteType must not be null");
        this.resolved = null;
    }

    public TypeId id() {
        return id;
    }

    public Class<?> concreteType() {
        return concreteType;
    }

    /**
     * Synchronized so that concurrent first calls resolve once. After a result is cached, the
     * generic argument is ignored. A null result from doResolve is not cached, so the next call
     * retries it.
     */
    public synchronized R resolve(KievGeneric generic) {
        if (resolved != null) {
            return resolved;
        }

        resolved = doResolve(generic);
        return resolved;
    }

    /**
     * Throws IllegalStateException until resolve has produced a non-null result.
     */
    public R getResolved() {
        if (resolved == null) {
            throw new IllegalStateException("TypeReference " + id + " has not yet been resolved");
        }

        return resolved;
    }

    protected abstract R doResolve(KievGeneric generic);
}
