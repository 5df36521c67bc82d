package com.oracle.pic.rhino.metadata;

/**
 * Constants for the module.
 */
public class Constants {

    // File system common constants
    public static final String BDTS_HIDDEN_META_ROOT = ".bulk_data_transfer";
    //multi-part threshold and size in mega bytes
    public static final long MULTIPART_THRESHOLD_MB = 1024;
    /**
     * With equal values, a file just over the threshold is still split into two parts.
     */
    public static final long MULTIPART_PART_SIZE_MB = 1024;

}
