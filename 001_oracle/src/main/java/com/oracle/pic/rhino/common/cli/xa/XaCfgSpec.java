/*
 * Immutable value made through its Builder; lombok gives each field a private final slot and
 * getter.
 */
package com.oracle.pic.rhino.common.cli.xa;

import java.net.InetSocketAddress;

/**
 * What an appliance profile is created from.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
public class XaCfgSpec {
    String profile;
    InetSocketAddress endpoint;
    String accessToken;
    String serialId;
}
