/*
 * Immutable value with no builder; lombok supplies private final fields, getters, equals and an
 * all-argument constructor.
 */
package com.oracle.pic.rhino.common.cli.xa;

import java.net.URL;

/**
 * A saved appliance profile: where the appliance listens, the token and serial id its calls carry, and
 * how long a statistics read may take.
 */
@lombok.Value
public class XaConfig {
    URL applianceUrl;
    String accessToken;
    String xaSerialId;
    int statsReadTimeoutInSec;
}
