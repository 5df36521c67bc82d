/*
 * Immutable pair of a market name and its mode; toBuilder copies an instance so single fields can
 * be changed.
 */
package com.oracle.pic.commons.markets;

import com.oracle.pic.commons.util.MarketOperatingMode;

import lombok.Builder;
import lombok.Value;

/**
 * The market a realm serves: its name and how it operates (commercial, government, dedicated...).
 */
@Value
@Builder(toBuilder = true)
public class MarketDetails {
    String name;
    MarketOperatingMode mode;
}
