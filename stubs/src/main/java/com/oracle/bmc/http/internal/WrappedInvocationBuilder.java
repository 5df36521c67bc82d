// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.WrappedInvocationBuilder: the request being built (URI, headers)
// over a JAX-RS Invocation.Builder; RestClient signs and sends it.
package com.oracle.bmc.http.internal;

import java.net.URI;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

public class WrappedInvocationBuilder {
    private final Invocation.Builder builder;
    private final URI requestUri;
    private final MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();

    public WrappedInvocationBuilder(Invocation.Builder builder, URI requestUri) {
        this.builder = builder;
        this.requestUri = requestUri;
    }

    /** Sets (replaces) a header; a null value removes it. */
    public WrappedInvocationBuilder header(String name, Object value) {
        headers.remove(name);
        if (value != null) {
            headers.add(name, value);
        }
        return this;
    }

    public WrappedInvocationBuilder accept(String... mediaTypes) {
        headers.remove(HttpHeaders.ACCEPT);
        for (String m : mediaTypes) {
            headers.add(HttpHeaders.ACCEPT, m);
        }
        return this;
    }

    public URI getRequestUri() {
        return requestUri;
    }

    public MultivaluedMap<String, Object> getHeaders() {
        return headers;
    }

    public Invocation.Builder getInvocationBuilder() {
        return builder;
    }
}
