/*
 * Tells Jersey to build an OracleApacheConnector for each client, passing the
 * DynamicSslContextProvider given to the constructor; every connector from one provider instance
 * shares that same DynamicSslContextProvider.
 */
package com.oracle.pic.commons.client.http;

import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Configuration;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.spi.Connector;

/**
 * Connector Provider for the Apache HTTP connector
 */
public class OracleConnectorProvider extends ApacheConnectorProvider {

    DynamicSslContextProvider provider;

    public OracleConnectorProvider(DynamicSslContextProvider provider) {
        this.provider = provider;
    }

    @Override
    public Connector getConnector(final Client client, final Configuration runtimeConfig) {
        return new OracleApacheConnector(provider, client, runtimeConfig);
    }

}
