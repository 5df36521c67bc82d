// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.RestClientFactoryBuilder.
package com.oracle.bmc.http.internal;

import com.oracle.bmc.http.ClientConfigurator;

import java.util.ArrayList;
import java.util.List;

public class RestClientFactoryBuilder {
    private ClientConfigurator clientConfigurator;
    private List<ClientConfigurator> additionalClientConfigurators = new ArrayList<>();

    public static RestClientFactoryBuilder builder() {
        return new RestClientFactoryBuilder();
    }

    public RestClientFactoryBuilder clientConfigurator(ClientConfigurator clientConfigurator) {
        this.clientConfigurator = clientConfigurator;
        return this;
    }

    public RestClientFactoryBuilder additionalClientConfigurators(List<ClientConfigurator> configurators) {
        this.additionalClientConfigurators = configurators == null ? new ArrayList<>() : new ArrayList<>(configurators);
        return this;
    }

    public RestClientFactory build() {
        return new RestClientFactory(clientConfigurator, additionalClientConfigurators);
    }
}
