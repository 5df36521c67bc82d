/*
 * Unchecked argument error for a lookup of a metadata key that is absent from a resource.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class MetadataNotFound extends IllegalArgumentException {
    public MetadataNotFound(String resourceId, String key) {
        super(String.format("For %s, metadata for key, %s, not found", resourceId, key));
    }
}
