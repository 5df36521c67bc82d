/*
 * Registers a client request filter that stamps each outgoing request with an "opc-principal"
 * header holding a fixed principal. The principal is serialized once, inside configure, and the
 * filter's lambda captures that one string, so every request from the configured client sends the
 * same value. Instances come from the nested Builder, and Jackson uses the same Builder through
 * @JsonDeserialize, so a JSON field "principal" is passed to principal(...). The constructor
 * rejects null, so build() throws NullPointerException if principal was never set.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.PrincipalSerializer;
import com.oracle.pic.identity.authentication.PrincipalSerializerFactory;

import java.util.Optional;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestFilter;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds opc-principal header with a static principal
 */
@JsonDeserialize(builder = StaticPrincipalAuthenticationConfig.Builder.class)
public class StaticPrincipalAuthenticationConfig implements ClientAuthenticationConfig {

    private static final Logger log = LoggerFactory.getLogger(StaticPrincipalAuthenticationConfig.class);

    @JsonProperty
    @NonNull
    Principal principal;

    @Override
    public void configure(Client client) {
        PrincipalSerializer principalSerializer = PrincipalSerializerFactory.create();
        Optional<String> serializedPrincipal = principalSerializer.serialize(principal);
        if (serializedPrincipal.isPresent()) {
            // The cast gives the lambda a target type, because Client.register accepts an Object;
            // putSingle replaces any opc-principal value already on the request.
            client.register((ClientRequestFilter) req ->
                    req.getHeaders().putSingle("opc-principal", serializedPrincipal.get())
            );
        } else {
            // No filter is registered on this path, so a principal that cannot be serialized fails
            // the configure call instead of producing requests without the header.
            log.error("Failed to serialize principal '{}'", principal);
            throw new RuntimeException(String.format("Failed to serialize principal '%s'", principal));
        }
    }

    StaticPrincipalAuthenticationConfig(@NonNull Principal principal) {
        if (principal == null) {
            throw new NullPointerException("principal");
        }
        this.principal = principal;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * An empty prefix makes Jackson call principal(...) for the JSON property "principal" rather
     * than looking for a withPrincipal method.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private Principal principal;

        Builder() {
        }

        public Builder principal(Principal principal) {
            this.principal = principal;
            return this;
        }

        public StaticPrincipalAuthenticationConfig build() {
            return new StaticPrincipalAuthenticationConfig(principal);
        }

        @Override
        public String toString() {
            return "StaticPrincipalAuthenticationConfig.Builder(principal=" + principal + ")";
        }
    }
}
