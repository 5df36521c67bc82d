package com.oracle.pic.commons.clock;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Implementations must begin their output with MAGIC_BYTES_LENGTH magic bytes, because
 * MonotonicInstant.deserialize picks a format by that prefix.
 */
public interface Serializer {

    byte[] serialize(MonotonicInstant instant);

    MonotonicInstant deserialize(byte[] bytes);

    /**
     * Throws if prefix is longer than whole. An empty prefix always matches.
     */
    static boolean arrayIsPrefix(byte[] prefix, byte[] whole) {
        checkArgument(prefix.length <= whole.length, "prefix was longer than whole: %s vs %s",
                prefix.length, whole.length);
        for (int i = 0 ; i < prefix.length ; i++) {
            if (prefix[i] != whole[i])
                return false;
        }
        return true;
    }

    // Number of bytes in the magic byte array that we assume to be at the beginning of every serialized
    // MonotonicInstant.
    static final int MAGIC_BYTES_LENGTH = 4;
}
