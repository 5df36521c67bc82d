// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ErrorConsumer: hands a failure of an async call to the handler.
package com.oracle.bmc.http.internal;

import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.Consumer;

public class ErrorConsumer<REQUEST, RESPONSE> implements Consumer<Throwable> {
    private final AsyncHandler<REQUEST, RESPONSE> handler;
    private final REQUEST request;

    public ErrorConsumer(AsyncHandler<REQUEST, RESPONSE> handler, REQUEST request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void accept(Throwable t) {
        if (handler != null) {
            handler.onError(request, t);
        }
    }
}
