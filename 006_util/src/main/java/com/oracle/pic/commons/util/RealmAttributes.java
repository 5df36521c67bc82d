/*
 * Holds five read-only realm attributes, set through a fluent Builder and fixed once build() runs.
 * The deprecated presets are Builders rather than instances and are derived from one another:
 * TEST_DISCONNECTED builds TEST and copies it with disconnected true, so it has test true and
 * disconnected true, while ONSR has test false and disconnected true, and GOVERNMENT carries the
 * same values as PUBLIC.
 */
package com.oracle.pic.commons.util;

import com.oracle.pic.commons.markets.MarketDetails;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Holder class for realm attributes
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode
@ToString
public final class RealmAttributes {
    @Deprecated
    public static final Builder TEST = builder().test(true);
    @Deprecated
    public static final Builder TEST_DISCONNECTED = TEST.build().toBuilder().disconnected(true);
    @Deprecated
    public static final Builder PUBLIC = builder().disconnected(false);
    @Deprecated
    public static final Builder GOVERNMENT = PUBLIC.build().toBuilder();
    @Deprecated
    public static final Builder ONSR = PUBLIC.build().toBuilder().disconnected(true);

    @Getter
    private final boolean test;

    @Getter
    private final boolean disconnected;

    @Getter
    private final String firstRegion;

    @Getter
    private final String secondRegion;

    @Getter
    private final MarketDetails market;


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Makes a new Builder with every field copied, so changes to the returned Builder do not alter
     * this instance.
     */
    public Builder toBuilder() {
        return new Builder()
            .test(test)
            .disconnected(disconnected)
            .firstRegion(firstRegion)
            .secondRegion(secondRegion)
            .market(market);
    }

    /**
     * Lombok makes fluent setters named after each field that return this Builder, so calls chain
     * as test(true).disconnected(false).
     */
    @Setter
    @Accessors(chain = true, fluent = true)
    @ToString
    public static class Builder {
        private boolean test;
        private boolean disconnected;
        private String firstRegion;
        private String secondRegion;
        private MarketDetails market;

        /**
         * Package-private, so outside code gets a Builder only from builder() or toBuilder().
         */
        Builder() {
        }

        /**
         * Fields never set keep their defaults: false for the flags, null for the regions and
         * market.
         */
        public RealmAttributes build() {
            return new RealmAttributes(test, disconnected, firstRegion, secondRegion, market);
        }
    }
}
