package com.oracle.pic.rhino.cli.utils;

public class Constants {
    static final String DEFAULT_PROFILE = "DEFAULT";
    /**
     * Resolved once, when the class loads, from the running user's home directory, so every path
     * built on it below is fixed for the life of the process.
     */
    private static final String CONFIG_DIR = System.getProperty("user.home") + "/.oci";
    static final String CONFIG_FILE = CONFIG_DIR + "/config";
    public static final String UPLOAD_USER_CONFIG_FILE = CONFIG_DIR + "/config_upload_user";

    // bdtsPrepareScript is the BDTS prepare script
    public static final String BDTS_ROOT = "/opt/oracle/dts";
    public static final String BDTS_PREPARE_SCRIPT = BDTS_ROOT + "/scripts/bdts_prepare.sh";

    static final long MULTIPART_THRESHOLD_MB = 1024; // rhino-cli uses multipart for files larger than this
    static final long MULTIPART_PART_SIZE_MB = 1024; // rhino-cli multipart uploads will upload 1 GiB parts

    // dry-run related constants
    static final String BDTS_LOG_DIR = BDTS_ROOT + "/logs";
    public static final String BDTS_DRY_RUN_FILE_PREFIX = BDTS_LOG_DIR + "/dry_run_";

    /**
     * Prepended to the device label to form the filesystem label, for example "orcdts_" plus "ABC"
     * gives "orcdts_ABC" on the ext4 path; the iSCSI prefix below is used on the XFS path.
     */
    public static final String DEVICE_LABEL_PREFIX_HDD = "orcdts_";
    public static final String DEVICE_LABEL_PREFIX_ISCSI = "dts";
}
