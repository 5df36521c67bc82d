/*
 * Configures a client to send impersonation headers naming an account and a subject. Both values
 * are optional. configure wraps each value in an Optional and hands them to a filter that adds
 * only the headers whose value is present.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Optional;

import javax.ws.rs.client.Client;

/**
 * Adds the impersonated account and subject headers to outgoing requests.
 **/
@JsonDeserialize(builder = ImpersonatingAuthenticationConfig.Builder.class)
public class ImpersonatingAuthenticationConfig implements ClientAuthenticationConfig {

    /**
     * May be null, which means no account header is sent.
     */
    @JsonProperty
    String impersonatingAccount;

    @JsonProperty
    String impersonatingSubject;

    @Override
    public void configure(Client client) {
        // Optional.ofNullable turns a missing value into an empty Optional. The filter then skips
        // that header instead of sending null.
        client.register(
                new ImpersonatingAuthnClientFilter(Optional.ofNullable(impersonatingAccount),
                                                   Optional.ofNullable(impersonatingSubject)));
    }

    /**
     * The constructor is package-private, so outside code builds instances through the builder, as
     * Jackson does.
     */
    @lombok.Builder(builderClassName = "Builder")
    ImpersonatingAuthenticationConfig(String impersonatingAccount, String impersonatingSubject) {
        this.impersonatingAccount = impersonatingAccount;
        this.impersonatingSubject = impersonatingSubject;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
