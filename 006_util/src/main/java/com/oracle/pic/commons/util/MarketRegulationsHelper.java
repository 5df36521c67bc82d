/*
 * Factory helpers for MarketDetails. Each create method builds a new instance with the given name
 * and a fixed operating mode. The test variants copy the shared TEST constants through toBuilder,
 * so every caller gets its own instance rather than the shared constant.
 */
package com.oracle.pic.commons.util;

import com.oracle.pic.commons.markets.MarketDetails;

public final class MarketRegulationsHelper {

    public static final String US_GOVERNMENT_MARKET_NAME = "us";
    public static final String UK_GOVERNMENT_MARKET_NAME = "uk";

    /**
     * Test commercial and test dedicated markets share the name "test" and differ only in mode.
     */
    public static final MarketDetails TEST_MARKET = MarketDetails.builder()
        .mode(MarketOperatingMode.COMMERCIAL)
        .name("test")
        .build();

    public static final MarketDetails TEST_DEDICATED_MARKET = MarketDetails.builder()
        .mode(MarketOperatingMode.DEDICATED)
        .name("test")
        .build();

    public static MarketDetails createCommercial(String name) {
        return MarketDetails.builder()
            .name(name)
            .mode(MarketOperatingMode.COMMERCIAL)
            .build();
    }

    public static MarketDetails createDedicated(String name) {
        return MarketDetails.builder()
                .name(name)
                .mode(MarketOperatingMode.DEDICATED)
                .build();
    }

    public static MarketDetails createGovernment(String name) {
        return MarketDetails.builder()
            .name(name)
            .mode(MarketOperatingMode.GOVERNMENT)
            .build();
    }

    public static MarketDetails createTestCommercial() {
        // toBuilder().build() produces a separate object with the same name and mode as
        // TEST_MARKET.
        return TEST_MARKET.toBuilder().build();
    }

    public static MarketDetails createTestDedicated() {
        return TEST_DEDICATED_MARKET.toBuilder().build();
    }

    private MarketRegulationsHelper() {
    }
}
