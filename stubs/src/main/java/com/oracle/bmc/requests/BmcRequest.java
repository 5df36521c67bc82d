// Stand-in for the cloud SDK 1.x com.oracle.bmc.requests.BmcRequest: base of request objects (invocation callback, retry configuration, body).
package com.oracle.bmc.requests;

import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class BmcRequest<B> {
    private Consumer<Invocation.Builder> invocationCallback;
    private RetryConfiguration retryConfiguration;

    public Consumer<Invocation.Builder> getInvocationCallback() { return invocationCallback; }

    public void setInvocationCallback(Consumer<Invocation.Builder> invocationCallback) {
        this.invocationCallback = invocationCallback;
    }

    public RetryConfiguration getRetryConfiguration() { return retryConfiguration; }

    public void setRetryConfiguration(RetryConfiguration retryConfiguration) {
        this.retryConfiguration = retryConfiguration;
    }

    /** The body sent with the request, if the operation has one. */
    public B getBody$() {
        return null;
    }

    @Override
    public String toString() {
        return "BmcRequest(retryConfiguration=" + retryConfiguration + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BmcRequest && java.util.Objects.equals(retryConfiguration, ((BmcRequest<?>) o).retryConfiguration)
                && java.util.Objects.equals(invocationCallback, ((BmcRequest<?>) o).invocationCallback);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(retryConfiguration, invocationCallback);
    }

    /** Builder of a request type R with body type B. */
    public interface Builder<R extends BmcRequest<B>, B> {
        Builder<R, B> copy(R o);

        R build();

        default Builder<R, B> body$(B body) {
            throw new UnsupportedOperationException("This request has no body");
        }

        default Builder<R, B> invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            throw new UnsupportedOperationException();
        }

        default Builder<R, B> retryConfiguration(RetryConfiguration retryConfiguration) {
            throw new UnsupportedOperationException();
        }
    }
}
