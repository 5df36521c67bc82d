/*
 * Unchecked argument error for an empty metadata key, naming the resource in its message.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class EmptyMetadataKey extends IllegalArgumentException {
    public EmptyMetadataKey(String resourceId) {
        super(String.format("For resource, %s, setting a empty metadata key is not allowed", resourceId));
    }
}
