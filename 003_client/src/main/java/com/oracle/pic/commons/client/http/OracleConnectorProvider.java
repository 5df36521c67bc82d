/*
 * Gives Jersey the Apache-based OracleApacheConnector in place of the stock connector, and hands
 * it the DynamicSslContextProvider passed in at construction.
 */
package com.oracle.pic.commons.client.http;

import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Configuration;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.spi.Connector;

public class OracleConnectorProvider extends ApacheConnectorProvider {

    DynamicSslContextProvider provider;

    public OracleConnectorProvider(DynamicSslContextProvider provider) {
        this.provider = provider;
    }

    @Override
    public Connector getConnector(Client client, Configuration runtimeConfig) {
        // A new connector is built on each call, and all of them share the one provider.
        return new OracleApacheConnector(provider, client, runtimeConfig);
    }
}
