/*
 * Unchecked argument error for a metadata key with disallowed characters; the message embeds a
 * caller-supplied description of the allowed set.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class InvalidCharsInMetadataKey extends IllegalArgumentException {
    public InvalidCharsInMetadataKey(String resourceId, String key, String validCharsDesc) {
        super(String.format("For %s, invalid chars in metadata key, %s. Allowed valid chars are %s", resourceId, key, validCharsDesc));
    }
}
