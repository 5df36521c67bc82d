/*
 * Combines several client authentication configs into one, so a single deserialized config can
 * apply all of them to a JAX-RS client. The builder and Jackson collect the entries into one list.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.ws.rs.client.Client;

import lombok.NonNull;
import lombok.Singular;

/**
 * Config class to handle when multiple client authentication configs are expected
 */
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = CompositeClientAuthenticationConfig.Builder.class)
public class CompositeClientAuthenticationConfig implements ClientAuthenticationConfig {

    @JsonProperty
    @NonNull
    @Singular
    List<ClientAuthenticationConfig> configs;

    @Override
    public void configure(Client client) {
        // Each entry configures the same client, in list order.
        for (ClientAuthenticationConfig config : configs) {
            config.configure(client);
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
