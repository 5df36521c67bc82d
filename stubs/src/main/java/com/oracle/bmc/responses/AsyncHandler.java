// Stand-in for the cloud SDK 1.x com.oracle.bmc.responses.AsyncHandler: callback of an asynchronous call.
package com.oracle.bmc.responses;

public interface AsyncHandler<REQUEST, RESPONSE> {
    void onSuccess(REQUEST request, RESPONSE response);

    void onError(REQUEST request, Throwable error);
}
