// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.internal.SimpleWaiterImpl.
package com.oracle.bmc.waiter.internal;

import com.oracle.bmc.waiter.Waiter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SimpleWaiterImpl<REQUEST, RESPONSE> implements Waiter<REQUEST, RESPONSE> {
    private final ExecutorService executorService;
    private final Callable<RESPONSE> callable;
    private final REQUEST request;

    public SimpleWaiterImpl(ExecutorService executorService, Callable<RESPONSE> callable, REQUEST request) {
        this.executorService = executorService;
        this.callable = callable;
        this.request = request;
    }

    @Override
    public RESPONSE execute() throws Exception {
        return callable.call();
    }

    @Override
    public Future<RESPONSE> toFuture() {
        return executorService.submit(callable);
    }

    public REQUEST getRequest() { return request; }
}
