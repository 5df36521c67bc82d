/*
 * Signs outgoing requests with an RSA key read from a PEM file. configure registers an
 * authentication filter that pairs the key id with that key.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;

import javax.ws.rs.client.Client;

import lombok.NonNull;

/**
 * An authentication config which loads the signing key from a file
 */
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = FileBasedAuthenticationConfig.Builder.class)
public class FileBasedAuthenticationConfig implements ClientAuthenticationConfig {
    @JsonProperty
    @NonNull String keyId;

    /**
     * Path to the PEM private key file. Building the config without it, or without keyId, throws a
     * NullPointerException from the Lombok null checks.
     */
    @JsonProperty
    @NonNull String keyFile;

    @Override
    public void configure(Client client) {
        // A new filter and key supplier are created on every configure call.
        client.register(new AuthnClientFilter(keyId, PEMFileRSAPrivateKeySupplier.newInstance(keyFile)));
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
