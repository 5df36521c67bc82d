// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.TransformingFuture: a future whose result is transformed when read.
package com.oracle.bmc.util.internal;

import com.google.common.base.Function;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ws.rs.core.Response;

/**
 * FROM names the call the future belongs to; what it transforms is always the raw JAX-RS response.
 */
public class TransformingFuture<FROM, TO> implements Future<TO> {
    private final Future<Response> delegate;
    private final Function<Response, TO> transformer;

    public TransformingFuture(Future<Response> delegate, Function<Response, TO> transformer) {
        this.delegate = delegate;
        this.transformer = transformer;
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) { return delegate.cancel(mayInterruptIfRunning); }

    @Override public boolean isCancelled() { return delegate.isCancelled(); }

    @Override public boolean isDone() { return delegate.isDone(); }

    @Override
    public TO get() throws InterruptedException, ExecutionException {
        return transformer.apply(delegate.get());
    }

    @Override
    public TO get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return transformer.apply(delegate.get(timeout, unit));
    }
}
