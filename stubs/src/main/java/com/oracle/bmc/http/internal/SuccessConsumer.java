// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.SuccessConsumer: transforms the response of an async call and hands it to the handler.
package com.oracle.bmc.http.internal;

import com.google.common.base.Function;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.core.Response;

public class SuccessConsumer<REQUEST, RESPONSE> implements Consumer<Response> {
    private final AsyncHandler<REQUEST, RESPONSE> handler;
    private final Function<Response, RESPONSE> transformer;
    private final REQUEST request;

    public SuccessConsumer(AsyncHandler<REQUEST, RESPONSE> handler, Function<Response, RESPONSE> transformer, REQUEST request) {
        this.handler = handler;
        this.transformer = transformer;
        this.request = request;
    }

    @Override
    public void accept(Response response) {
        if (handler == null) {
            return;
        }
        RESPONSE result;
        try {
            result = transformer.apply(response);
        } catch (RuntimeException e) {
            handler.onError(request, e);
            return;
        }
        handler.onSuccess(request, result);
    }
}
