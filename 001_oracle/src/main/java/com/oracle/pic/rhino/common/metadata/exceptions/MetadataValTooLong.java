/*
 * Unchecked argument error for an overlong metadata value; its message reports both the given
 * length and the allowed maximum.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class MetadataValTooLong extends IllegalArgumentException {
    public MetadataValTooLong(String resourceId, String key, int actualValLen, int maxAllowedValLen) {
        super(String.format("For %s, metadata value for key, %s, is too long. Passed in value length is %d. Max allowed value length is %d bytes",
                resourceId, key, actualValLen, maxAllowedValLen));
    }
}
