package com.oracle.pic.commons.s2s;

public class Constants {

    /**
     * Separate header names, so the v2 header has to be set and read under its own name.
     */
    public static final String KIEV_CACHED = "x-kiev-cached";

    public static final String KIEV_CACHED_V2 = "x-kiev-cached-v2";

    /**
     * Path param key for the compartment id.
     */
    public static final String COMPARTMENT_ID_PATH_PARAM = "compartmentId";

    /**
     * Path param key used for the datastore name in data plane API requests.
     */
    public static final String DP_STORE_NAME_PATH_PARAM = "storeName";

    /**
     * Path param key used for the kiev name in control plane API requests.
     */
    public static final String CP_STORE_NAME_PATH_PARAM = "kievName";

    /**
     * Resource name, distinct from the path param keys above.
     */
    public static final String KAAS_RESOURCE = "kiev-data-stores";
}
