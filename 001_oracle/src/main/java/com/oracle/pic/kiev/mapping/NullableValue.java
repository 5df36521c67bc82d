/*
 * Tells apart three states of a field: absent (NOT_PRESENT), present but null (NULL), and present
 * with a value. of() returns the shared NULL instance for a null argument, so every
 * present-but-null wrapper it makes is that one object; value() may only be called when present.
 */
package com.oracle.pic.kiev.mapping;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import java.util.Objects;

/**
 * Wrapper to indicate a possibly null value, or a missing field, if interpreted as Optional.
 */
public class NullableValue<V> {
    public static final NullableValue NOT_PRESENT = new NullableValue(false, null);
    public static final NullableValue NULL = new NullableValue(true, null);

    private final boolean present;
    private final V value;

    private NullableValue(boolean present, V value) {
        // A wrapper that is not present may not carry a value, so NOT_PRESENT can never hold
        // anything.
        checkArgument(present || value == null);
        this.present = present;
        this.value = value;
    }

    public static <V> NullableValue<V> of(V v) {
        if (v == null) {
            return NULL;
        }
        return new NullableValue<V>(true, v);
    }

    public V value() {
        // Reading NOT_PRESENT throws IllegalStateException, while NULL returns null.
        checkState(present, "Cannot get value for NOT_PRESENT");
        return value;
    }

    public boolean isPresent() {
        return present;
    }

    @Override
    public String toString() {
        if (!present) {
            return "NullableValue.NOT_PRESENT";
        }
        if (value == null) {
            return "NullableValue.NULL";
        }
        return "NullableValue["+value.toString()+"]";
    }

    @Override
    public int hashCode() {
        // NOT_PRESENT and NULL both hash from a null value and so collide, but equals still tells
        // them apart by the present flag.
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof NullableValue)) return false;
        NullableValue that = (NullableValue) o;
        if (this.present != that.present) return false;
        return Objects.equals(this.value, that.value);
    }
}
