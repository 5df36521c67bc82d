// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.WrappedWebTarget: an immutable JAX-RS WebTarget used to build request URIs.
package com.oracle.bmc.http.internal;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.client.WebTarget;

public class WrappedWebTarget {
    private final WebTarget target;

    public WrappedWebTarget(WebTarget target) {
        this.target = target;
    }

    public WrappedWebTarget path(String path) {
        return new WrappedWebTarget(target.path(path));
    }

    public WrappedWebTarget queryParam(String name, Object... values) {
        return new WrappedWebTarget(target.queryParam(name, values));
    }

    public WrappedWebTarget resolveTemplates(Map<String, Object> values) {
        return new WrappedWebTarget(target.resolveTemplatesFromEncoded(values));
    }

    public WrappedInvocationBuilder request() {
        return new WrappedInvocationBuilder(target.request(), target.getUri());
    }

    public URI getUri() {
        return target.getUri();
    }

    public WebTarget getWebTarget() {
        return target;
    }
}
