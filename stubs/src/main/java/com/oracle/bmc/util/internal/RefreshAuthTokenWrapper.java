// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.RefreshAuthTokenWrapper: a future over an async call that, on a 401,
// refreshes the provider and runs the call once more; the handler hears the final outcome.
package com.oracle.bmc.util.internal;

import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.responses.AsyncHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

public abstract class RefreshAuthTokenWrapper<REQUEST, RESPONSE> implements Future<RESPONSE> {
    private final CompletableFuture<RESPONSE> result = new CompletableFuture<>();

    public RefreshAuthTokenWrapper(RefreshableOnNotAuthenticatedProvider<?> provider,
            AsyncHandler<REQUEST, RESPONSE> handler,
            Function<AsyncHandler<REQUEST, RESPONSE>, Future<RESPONSE>> futureSupplier) {
        futureSupplier.apply(new AsyncHandler<REQUEST, RESPONSE>() {
            @Override
            public void onSuccess(REQUEST request, RESPONSE response) {
                finish(handler, request, response, null);
            }

            @Override
            public void onError(REQUEST request, Throwable error) {
                if (error instanceof BmcException && ((BmcException) error).getStatusCode() == 401) {
                    try {
                        provider.refresh();
                        beforeRetryAction();
                    } catch (RuntimeException e) {
                        finish(handler, request, null, e);
                        return;
                    }
                    futureSupplier.apply(new AsyncHandler<REQUEST, RESPONSE>() {
                        @Override
                        public void onSuccess(REQUEST r, RESPONSE response) {
                            finish(handler, r, response, null);
                        }

                        @Override
                        public void onError(REQUEST r, Throwable e) {
                            finish(handler, r, null, e);
                        }
                    });
                } else {
                    finish(handler, request, null, error);
                }
            }
        });
    }

    private void finish(AsyncHandler<REQUEST, RESPONSE> handler, REQUEST request, RESPONSE response, Throwable error) {
        if (error == null) {
            result.complete(response);
            if (handler != null) {
                handler.onSuccess(request, response);
            }
        } else {
            result.completeExceptionally(error);
            if (handler != null) {
                handler.onError(request, error);
            }
        }
    }

    protected abstract void beforeRetryAction();

    @Override public boolean cancel(boolean mayInterruptIfRunning) { return result.cancel(mayInterruptIfRunning); }

    @Override public boolean isCancelled() { return result.isCancelled(); }

    @Override public boolean isDone() { return result.isDone(); }

    @Override
    public RESPONSE get() throws InterruptedException, ExecutionException {
        return result.get();
    }

    @Override
    public RESPONSE get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return result.get(timeout, unit);
    }
}
