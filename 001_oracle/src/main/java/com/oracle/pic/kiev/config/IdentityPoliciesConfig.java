package com.oracle.pic.kiev.config;

/**
 * Controls the behavior with respect to identity policies.
 */
public enum IdentityPoliciesConfig {
    /**
     * Constant names are the JSON values; renaming one breaks parsing of stored blobs.
     */
    ENABLED,
    WARN,
    DISABLED
}
