package com.oracle.pic.commons.rid.v1;

/**
 * A map that specifies the specific bits/bytes to store each info.
 */
public class IdCommonV1 {

    /**
     * 192 bits make 24 bytes, and 24 bytes encode to exactly 32 Base64 characters without padding.
     */
    public static final int ID_LENGTH = 32;
    public static final int ENCODE_LENGTH = 192; // Full length in bits


    public static final int VERSION_OFFSET = 0;
    /**
     * Each offset is the previous offset plus the previous width: 0, 4, 36, 68 and 84. Changing
     * any width shifts every field after it.
     */
    public static final int TIMESTAMP_OFFSET = VERSION_OFFSET + 4;
    public static final int REGION_OFFSET = TIMESTAMP_OFFSET + 32;
    public static final int CHECKSUM_OFFSET = REGION_OFFSET + 32;
    public static final int UNUSED_OFFSET = CHECKSUM_OFFSET + 16;

    /**
     * Epoch seconds below this bound pass through the modulo unchanged. The 32-bit timestamp field
     * still caps the value at 2^32-1.
     */
    public static final long TIME_PRECISION = 10000000000L; // epoch seconds are taken modulo this value

    public static final int VERSION_WIDTH = 4;     //4 bits
    public static final int TIMESTAMP_WIDTH = 32;  //32 bits
    public static final int REGION_WIDTH = 32;     //32 bits
    public static final int CHECKSUM_WIDTH = 16;   //16 bits
    /**
     * 192 minus 84 is 108.
     */
    public static final int UNUSED_WIDTH = ENCODE_LENGTH - UNUSED_OFFSET; //108 bits
}
