/*
 * Builds a Dropwizard HTTP connector factory that copies the listed socket, buffer, thread and
 * header settings of an existing one but listens on another port. ApiWhiteListHelper adds the
 * result to the server's application connectors, giving internal APIs a second port that behaves
 * like the public connector.
 */
package com.oracle.pic.identity.common.service;

import com.google.common.base.Preconditions;

import io.dropwizard.jetty.HttpConnectorFactory;

/**
 * Helper class to create connector factories for internal apis
 */
public class InternalApiConnectorFactory {

    /**
     * Returns a new HTTP ConnectorFactory with the same properties as the source factory but with a different port
     *
     * @param connectorFactory the source factory
     * @param port             the port listened
     */
    public static HttpConnectorFactory http(HttpConnectorFactory connectorFactory, int port) {
        // A null source fails here with NullPointerException, before any new factory is created.
        Preconditions.checkNotNull(connectorFactory);
        // Settings not copied below keep the new factory's own defaults, so a new
        // HttpConnectorFactory property must be added here to carry over.
        HttpConnectorFactory httpConnectorFactory = new HttpConnectorFactory();
        // The port is the only value not taken from the source; it is used as given, with no range
        // check.
        httpConnectorFactory.setPort(port);
        httpConnectorFactory.setBindHost(connectorFactory.getBindHost());
        httpConnectorFactory.setHeaderCacheSize(connectorFactory.getHeaderCacheSize());
        httpConnectorFactory.setOutputBufferSize(connectorFactory.getOutputBufferSize());
        httpConnectorFactory.setMaxRequestHeaderSize(connectorFactory.getMaxRequestHeaderSize());
        httpConnectorFactory.setMaxResponseHeaderSize(connectorFactory.getMaxResponseHeaderSize());
        httpConnectorFactory.setInputBufferSize(connectorFactory.getInputBufferSize());
        httpConnectorFactory.setIdleTimeout(connectorFactory.getIdleTimeout());
        httpConnectorFactory.setMinBufferPoolSize(connectorFactory.getMinBufferPoolSize());
        httpConnectorFactory.setBufferPoolIncrement(connectorFactory.getBufferPoolIncrement());
        httpConnectorFactory.setMaxBufferPoolSize(connectorFactory.getMaxBufferPoolSize());
        httpConnectorFactory.setAcceptorThreads(connectorFactory.getAcceptorThreads());
        httpConnectorFactory.setSelectorThreads(connectorFactory.getSelectorThreads());
        httpConnectorFactory.setAcceptQueueSize(connectorFactory.getAcceptQueueSize());
        httpConnectorFactory.setReuseAddress(connectorFactory.isReuseAddress());
        httpConnectorFactory.setSoLingerTime(connectorFactory.getSoLingerTime());
        httpConnectorFactory.setUseServerHeader(connectorFactory.isUseServerHeader());
        httpConnectorFactory.setUseDateHeader(connectorFactory.isUseDateHeader());
        httpConnectorFactory.setUseForwardedHeaders(connectorFactory.isUseForwardedHeaders());
        return httpConnectorFactory;
    }
}
