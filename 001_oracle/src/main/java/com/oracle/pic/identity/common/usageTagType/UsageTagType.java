/*
 * Gives each usage tag type a fixed numeric code: DEFAULT is 0, COST_TRACKING_TAG is 1.
 */
package com.oracle.pic.identity.common.usageTagType;

public enum UsageTagType {
    DEFAULT(0),
    COST_TRACKING_TAG(1);

    private final long value;

    UsageTagType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
