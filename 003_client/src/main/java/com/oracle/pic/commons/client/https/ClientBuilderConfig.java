package com.oracle.pic.commons.client.https;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.ws.rs.client.ClientBuilder;

/**
 * An interface for the ClientBuilder configuration.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
@JsonSubTypes({})
public interface ClientBuilderConfig {

    /**
     * Configure a given ClientBuilder.
     * Mutates the provided ClientBuilder.
     * @param builder The ClientBuilder to configure
     */
    void configure(ClientBuilder builder);
}
