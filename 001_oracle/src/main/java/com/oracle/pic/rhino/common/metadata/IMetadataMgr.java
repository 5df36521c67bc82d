package com.oracle.pic.rhino.common.metadata;

import com.oracle.pic.rhino.common.metadata.exceptions.EmptyMetadataKey;
import com.oracle.pic.rhino.common.metadata.exceptions.EmptyMetadataVal;
import com.oracle.pic.rhino.common.metadata.exceptions.InvalidCharsInMetadataKey;
import com.oracle.pic.rhino.common.metadata.exceptions.MetadataKeyTooLong;
import com.oracle.pic.rhino.common.metadata.exceptions.MetadataValTooLong;

import java.util.Set;

/**
 * Interface for providing operations on per-resource metadata.
 */
public interface IMetadataMgr {
    /**
     * Sets the metadata for specified key
     * @param key metadata key
     * @param val metadata value
     */
    void setMetadata(String key, byte[] val);

    /**
     * @param key the metadata key
     * @return metadata value for the specified key. Throws a MetadataNotFound exception
     *         if there's no metadata for the specified key
     */
    byte[] getMetadata(String key);

    /**
     * Deletes the metadata for specified key
     * @param key metadata key
     */
    void deleteMetadata(String key);

    /**
     * @return All metadata keys present
     */
    Set<String> listMetadataKeys();

    // Check whether there's a metadata value for specified key
    boolean isMetadataPresent(String key);

    /**
     * Implementations may override this to change the key limit that validateKeyVal enforces. The
     * default is 250 bytes.
     */
    default int getMaxKeyLength() {
        return Constants.MAX_METADATA_KEY_LENGTH;
    }

    /**
     * Checks run in this order and the first failure throws: empty key, empty value, key byte
     * length, value length, key characters. A null key or value throws NullPointerException
     * instead.
     */
    default void validateKeyVal(String key, byte []val, String resourceId) {
        if (key.isEmpty()) {
            throw new EmptyMetadataKey(resourceId);
        }
        if (val.length == 0) {
            throw new EmptyMetadataVal(resourceId, key);
        }
        // getBytes uses the platform default charset, so a non-ASCII character can count as
        // several bytes; "é" is 2 bytes in UTF-8.
        if (key.getBytes().length > getMaxKeyLength()) {
            throw new MetadataKeyTooLong(resourceId, key, getMaxKeyLength());
        }
        // Unlike the key limit, the value limit is fixed here and cannot be overridden.
        if (val.length > Constants.MAX_METADATA_VALUE_LENGTH) {
            throw new MetadataValTooLong(resourceId, key, val.length, Constants.MAX_METADATA_VALUE_LENGTH);
        }
        if(!Constants.VALID_CHARS_IN_METADATA_KEY_REGEX.matcher(key).matches()) {
            throw new InvalidCharsInMetadataKey(resourceId, key, Constants.VALID_CHARS_IN_METADATA_KEY_DESC);
        }
    }
}
