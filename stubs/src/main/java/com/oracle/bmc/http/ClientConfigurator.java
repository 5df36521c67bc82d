// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.ClientConfigurator: hook to customize the JAX-RS client and each request.
package com.oracle.bmc.http;

import com.oracle.bmc.http.internal.WrappedInvocationBuilder;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public interface ClientConfigurator {
    void customizeBuilder(ClientBuilder builder);

    void customizeClient(Client client);

    default void customizeRequest(Object request, WrappedInvocationBuilder ib) {
    }
}
