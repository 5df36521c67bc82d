// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.RefreshAuthTokenWrappingAsyncHandler: on a first 401, refreshes the
// provider and calls retryCall(); otherwise passes results to the wrapped handler.
package com.oracle.bmc.util.internal;

import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.responses.AsyncHandler;

public abstract class RefreshAuthTokenWrappingAsyncHandler<REQUEST, RESPONSE> implements AsyncHandler<REQUEST, RESPONSE> {
    private final RefreshableOnNotAuthenticatedProvider<?> provider;
    private final AsyncHandler<REQUEST, RESPONSE> delegate;
    private boolean retried;

    public RefreshAuthTokenWrappingAsyncHandler(RefreshableOnNotAuthenticatedProvider<?> provider,
            AsyncHandler<REQUEST, RESPONSE> delegate) {
        this.provider = provider;
        this.delegate = delegate;
    }

    public abstract void retryCall();

    @Override
    public void onSuccess(REQUEST request, RESPONSE response) {
        delegate.onSuccess(request, response);
    }

    @Override
    public synchronized void onError(REQUEST request, Throwable error) {
        if (!retried && error instanceof BmcException && ((BmcException) error).getStatusCode() == 401) {
            retried = true;
            provider.refresh();
            retryCall();
            return;
        }
        delegate.onError(request, error);
    }
}
