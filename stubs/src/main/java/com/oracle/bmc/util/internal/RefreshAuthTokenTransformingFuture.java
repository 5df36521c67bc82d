// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.RefreshAuthTokenTransformingFuture: on a 401, refreshes the
// provider and sends the call once more before transforming.
package com.oracle.bmc.util.internal;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.model.BmcException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ws.rs.core.Response;

/**
 * FROM names the call the future belongs to; what it transforms is always the raw JAX-RS response.
 */
public class RefreshAuthTokenTransformingFuture<FROM, TO> implements Future<TO> {
    private final Future<Response> delegate;
    private final Function<Response, TO> transformer;
    private final RefreshableOnNotAuthenticatedProvider<?> provider;
    private final Supplier<Future<Response>> resend;

    public RefreshAuthTokenTransformingFuture(Future<Response> delegate, Function<Response, TO> transformer,
            RefreshableOnNotAuthenticatedProvider<?> provider, Supplier<Future<Response>> resend) {
        this.delegate = delegate;
        this.transformer = transformer;
        this.provider = provider;
        this.resend = resend;
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) { return delegate.cancel(mayInterruptIfRunning); }

    @Override public boolean isCancelled() { return delegate.isCancelled(); }

    @Override public boolean isDone() { return delegate.isDone(); }

    @Override
    public TO get() throws InterruptedException, ExecutionException {
        try {
            return transformer.apply(delegate.get());
        } catch (ExecutionException e) {
            if (isNotAuthenticated(e)) {
                provider.refresh();
                return transformer.apply(resend.get().get());
            }
            throw e;
        }
    }

    @Override
    public TO get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        try {
            return transformer.apply(delegate.get(timeout, unit));
        } catch (ExecutionException e) {
            if (isNotAuthenticated(e)) {
                provider.refresh();
                return transformer.apply(resend.get().get(timeout, unit));
            }
            throw e;
        }
    }

    private static boolean isNotAuthenticated(ExecutionException e) {
        return e.getCause() instanceof BmcException && ((BmcException) e.getCause()).getStatusCode() == 401;
    }
}
