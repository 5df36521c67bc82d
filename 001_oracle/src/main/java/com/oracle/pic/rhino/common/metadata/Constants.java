package com.oracle.pic.rhino.common.metadata;

import java.util.regex.Pattern;

/**
 * Constants to use for metadata.
 */
public final class Constants {

    /* This is the metadata path within  resource directories */
    public static final String METADATA_PATH_NAME = "metadata";

    /**
     * The key limit counts bytes of the encoded key, as checked in IMetadataMgr. The value limit
     * is 65536 bytes.
     */
    public static final int MAX_METADATA_KEY_LENGTH = 250;
    public static final int MAX_METADATA_VALUE_LENGTH = 65536;
    public static final int MAX_NUMBER_OF_METADATA_KEYS = 256;

    public static final String VALID_CHARS_IN_METADATA_KEY_DESC = "unicode chars, numbers, dot, hyphen and underscore";
    /**
     * With UNICODE_CHARACTER_CLASS, \w matches letters and digits of any script plus underscore.
     * The anchors make the whole key match.
     */
    public static final Pattern VALID_CHARS_IN_METADATA_KEY_REGEX = Pattern.compile("^[\\w.-]+$", Pattern.UNICODE_CHARACTER_CLASS);

    /* Regex-escaped suffix of temporary metadata files */
    public static final String TMP_SUFFIX = "\\.tmp";
}
