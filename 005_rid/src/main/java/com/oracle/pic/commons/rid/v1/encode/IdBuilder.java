package com.oracle.pic.commons.rid.v1.encode;

import com.oracle.pic.commons.rid.RidMetadata;

public class IdBuilder {
    /**
     * generate a callStackID based on information inside ridMetaData
     *
     * @throws IllegalArgumentException if given version is not supported
     */
    public static String build(RidMetadata data) throws IllegalArgumentException {
        // V1 is the only version that can be built. Every other version throws.
        switch (data.getVersion()) {
            case V1: {
                String encodedId = new IdBuilderV1().build(data);
                return encodedId;
            }
            default:
                throw new IllegalArgumentException("Unsupported version number: " + data.getVersion());
        }
    }
}
