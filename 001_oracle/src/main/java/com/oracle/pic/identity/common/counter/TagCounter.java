package com.oracle.pic.identity.common.counter;

/**
 * Enum containing keys used for tag counters
 */
public enum TagCounter {

    COST_TRACKING_TAG_COUNT("ctt_count"),
    TAG_NAMESPACE_COUNT("ns_count");

    /**
     * getValue returns this string, not the constant name.
     */
    private final String value;

    TagCounter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
