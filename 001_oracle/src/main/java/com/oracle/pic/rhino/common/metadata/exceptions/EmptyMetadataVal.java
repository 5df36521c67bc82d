/*
 * Unchecked argument error for an empty metadata value, naming both the resource and the key.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class EmptyMetadataVal extends IllegalArgumentException {
    public EmptyMetadataVal(String resourceId, String key) {
        super(String.format("For resource, %s, metadata value is empty for key, %s", resourceId, key));
    }
}
