/*
 * Unchecked argument error for an overlong metadata key; the message states the limit in bytes.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class MetadataKeyTooLong extends IllegalArgumentException {
    public MetadataKeyTooLong(String resourceId, String key, int maxAllowedLenInBytes) {
        super(String.format("For %s, metadata key, %s, is too long. Max allowed length is %d bytes", resourceId, key, maxAllowedLenInBytes));
    }
}
