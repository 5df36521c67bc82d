/*
 * Immutable holder for a proxy URI and its credentials, built with its Builder or by Jackson; the
 * JSON names the class in a "type" property, and the all-args constructor is package-private.
 */
package com.oracle.bmc.internal.client.proxy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@lombok.Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
public final class ClientProxyConfig {

    @JsonProperty private final String proxyUri;

    @JsonProperty private final String proxyUsername;

    @JsonProperty private final String proxyPassword;

}
