/*
 * Hook by which a client setup applies its authentication to a JAX-RS Client.
 */
package com.oracle.pic.commons.client.authentication;

import javax.ws.rs.client.Client;

/**
 * How a REST client authenticates its requests: registers what it needs (usually a request
 * filter) on the client.
 */
public interface ClientAuthenticationConfig {

    void configure(Client client);
}
