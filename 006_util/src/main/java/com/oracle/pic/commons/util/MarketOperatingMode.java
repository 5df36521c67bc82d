package com.oracle.pic.commons.util;

/**
 * Describes purpose of a {@link MarketDetails}.
 */
public enum MarketOperatingMode {
    /**
     * The operating mode stored in a market's details.
     */
    COMMERCIAL,
    GOVERNMENT,
    DEDICATED
}
