// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.CompositeClientConfigurator: applies several configurators in order.
package com.oracle.bmc.http;

import com.oracle.bmc.http.internal.WrappedInvocationBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class CompositeClientConfigurator implements ClientConfigurator {
    private final List<ClientConfigurator> configurators;

    public CompositeClientConfigurator(List<ClientConfigurator> configurators) {
        this.configurators = new ArrayList<>(configurators);
    }

    public CompositeClientConfigurator(ClientConfigurator... configurators) {
        this(Arrays.asList(configurators));
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
        configurators.forEach(c -> c.customizeBuilder(builder));
    }

    @Override
    public void customizeClient(Client client) {
        configurators.forEach(c -> c.customizeClient(client));
    }

    @Override
    public void customizeRequest(Object request, WrappedInvocationBuilder ib) {
        configurators.forEach(c -> c.customizeRequest(request, ib));
    }
}
