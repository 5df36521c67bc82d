/*
 * Identifies a type reference by its owning class and a name, comparing both with equals.
 */
package com.oracle.pic.kiev.mapping.type;

/**
 * An opaque handle identifying a {@link TypeReference} by an owning class and a name.
 */
public class TypeId {
    private final Class<?> clazz;
    private final String name;

    public TypeId(Class<?> clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof TypeId)) return false;
        TypeId that = (TypeId) o;

        return clazz.equals(that.clazz) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Combines both hashes, so two IDs that are equal, which needs a matching class and name,
        // always hash alike.
        return 31 * clazz.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return "[ TypeId: " + clazz.getName() + "/" + name + " ]";
    }
}
