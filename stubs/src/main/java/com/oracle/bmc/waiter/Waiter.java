// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.Waiter: a prepared wait, run in the caller's thread or as a future.
package com.oracle.bmc.waiter;

import java.util.concurrent.Future;

public interface Waiter<REQUEST, RESPONSE> {
    RESPONSE execute() throws Exception;

    Future<RESPONSE> toFuture();
}
