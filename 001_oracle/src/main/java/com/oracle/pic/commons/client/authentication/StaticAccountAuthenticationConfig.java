package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestFilter;

import lombok.NonNull;

/**
 * A naive authentication configuration that inserts custom headers to a client request,
 *
 * 'opc-tenant' header will be set to the specified {@link #tenant}.
 * 'opc-subject' header will be set to the specified {@link #subject}.
 *
 * Example:
 * <pre>
 * {@code
 * tenant: onprem-trusted-tenant
 * subject: onprem-service
 * }
 * </pre>
 */
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = StaticAccountAuthenticationConfig.Builder.class)
public class StaticAccountAuthenticationConfig implements ClientAuthenticationConfig {
    /**
     * Lombok rejects a null tenant or subject when building.
     */
    @JsonProperty
    @NonNull
    String tenant;

    @JsonProperty
    @NonNull
    String subject;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

    }

    @Override
    public void configure(Client client) {
        // Two separate filters; putSingle replaces any value already set for either header on each
        // request.
        client.register((ClientRequestFilter) req -> req.getHeaders().putSingle("opc-tenant", tenant));
        client.register((ClientRequestFilter) req -> req.getHeaders().putSingle("opc-subject", subject));
    }
}
