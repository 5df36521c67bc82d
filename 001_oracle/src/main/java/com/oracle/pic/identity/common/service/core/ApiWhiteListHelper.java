package com.oracle.pic.identity.common.service.core;

import com.oracle.pic.identity.common.service.InternalApiConnectorFactory;

import io.dropwizard.jetty.ConnectorFactory;
import io.dropwizard.jetty.HttpConnectorFactory;
import io.dropwizard.server.DefaultServerFactory;

import java.util.List;
import java.util.Optional;

/**
 * Only the first HttpConnectorFactory in the list is used as the template. In Dropwizard,
 * HttpsConnectorFactory extends HttpConnectorFactory, so an HTTPS connector can be picked, but the
 * copy is always plain HTTP.
 */
public class ApiWhiteListHelper {

    /**
     * Add the internal HTTP connector for internal apis at configured port.
     *
     * @param defaultServerFactory the server factory whose application connectors are extended
     * @param internalApiPort      the port for internal apis
     */
    public static void addInternalApiConnectorFactory(DefaultServerFactory defaultServerFactory, int internalApiPort) {

        // A null factory, an empty connector list, or one with no HTTP connector adds nothing, and
        // no error is raised.
        if (defaultServerFactory != null) {
            List<ConnectorFactory> connectorFactories = defaultServerFactory.getApplicationConnectors();
            if (connectorFactories.size() > 0) {
                Optional<ConnectorFactory> connectorFactory = connectorFactories.stream()
                        .filter(c -> c instanceof HttpConnectorFactory).findFirst();
                if (connectorFactory.isPresent()) {
                    final HttpConnectorFactory httpConnectorFactory = (HttpConnectorFactory) connectorFactory.get();
                    // Appends to the factory's own connector list in place.
                    defaultServerFactory.getApplicationConnectors()
                            .add(InternalApiConnectorFactory.http(httpConnectorFactory, internalApiPort));
                }
            }
        }
    }

}
