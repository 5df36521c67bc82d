/*
 * Immutable holder built with Lombok's builder. build does not call validate, so the code that
 * makes a yakq from these dependencies has to call it.
 */
package com.oracle.pic.yakq;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.MappedDataStore;

import lombok.Builder;
import lombok.Value;

/**
 * What a yakq is made of: its name (which names its buckets), the serializer of its messages and
 * the data store holding them.
 */
@Value
@Builder
public class YakqDependencies<T> {
    private final String name;
    private final Serializer<T> serializer;
    private final MappedDataStore mappedDataStore;

    /**
     * Throws IllegalArgumentException unless every dependency is set and the name is not blank.
     */
    public void validate() {
        // trim() makes a name of only spaces count as blank; the null check comes first, so trim
        // never runs on null.
        Preconditions.checkArgument(name != null && !name.trim().isEmpty(), "yakq name must be set");
        Preconditions.checkArgument(serializer != null, "yakq serializer must be set");
        Preconditions.checkArgument(mappedDataStore != null, "yakq mappedDataStore must be set");
    }
}
