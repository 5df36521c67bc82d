// Stand-in for the cloud SDK 1.x com.oracle.bmc.common.RegionalClientBuilder: builder settings shared by all clients of a service.
package com.oracle.bmc.common;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RegionalClientBuilder<B extends RegionalClientBuilder<B, C>, C> {
    protected final Service service;
    protected ClientConfiguration configuration;
    protected ClientConfigurator clientConfigurator;
    protected List<ClientConfigurator> additionalClientConfigurators = new ArrayList<>();
    protected RequestSignerFactory requestSignerFactory;
    protected Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories =
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
    protected String endpoint;

    protected RegionalClientBuilder(Service service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B configuration(ClientConfiguration configuration) {
        this.configuration = configuration;
        return self();
    }

    public B clientConfigurator(ClientConfigurator clientConfigurator) {
        this.clientConfigurator = clientConfigurator;
        return self();
    }

    public B additionalClientConfigurator(ClientConfigurator clientConfigurator) {
        this.additionalClientConfigurators.add(clientConfigurator);
        return self();
    }

    public B requestSignerFactory(RequestSignerFactory requestSignerFactory) {
        this.requestSignerFactory = requestSignerFactory;
        return self();
    }

    public B endpoint(String endpoint) {
        this.endpoint = endpoint;
        return self();
    }

    /** Sets the endpoint to the service's endpoint in that region. */
    public B region(Region region) {
        this.endpoint = region.getEndpoint(service).orNull();
        if (this.endpoint == null) {
            throw new IllegalArgumentException("Endpoint for " + service + " is not known in region " + region);
        }
        return self();
    }

    public B region(String regionId) {
        this.endpoint = Region.formatDefaultRegionEndpoint(service, regionId);
        return self();
    }

    public abstract C build(AbstractAuthenticationDetailsProvider authenticationDetailsProvider);
}
