// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.BmcGenericWaiter: polls a call until a condition holds or the strategy stops it.
package com.oracle.bmc.waiter;

import com.oracle.bmc.model.BmcException;

import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class BmcGenericWaiter {
    private final TerminationStrategy terminationStrategy;
    private final DelayStrategy delayStrategy;

    public BmcGenericWaiter(TerminationStrategy terminationStrategy, DelayStrategy delayStrategy) {
        this.terminationStrategy = terminationStrategy;
        this.delayStrategy = delayStrategy;
    }

    /**
     * @param treatNotFoundAsStop a 404 counts as reaching the target (waiting for deletion); the callable then returns null
     */
    public <REQ, RESP> Callable<RESP> toCallable(Supplier<REQ> requestSupplier, Function<REQ, RESP> call,
            Predicate<RESP> stopCondition, boolean treatNotFoundAsStop) {
        return () -> {
            long start = System.currentTimeMillis();
            int attempts = 0;
            while (true) {
                attempts++;
                try {
                    RESP response = call.apply(requestSupplier.get());
                    if (stopCondition.test(response)) {
                        return response;
                    }
                } catch (BmcException e) {
                    if (treatNotFoundAsStop && e.getStatusCode() == 404) {
                        return null;
                    }
                    throw e;
                }
                WaiterConfiguration.WaitContext context = new WaiterConfiguration.WaitContext(start, attempts);
                if (terminationStrategy.shouldTerminate(context)) {
                    throw new IllegalStateException("Waiter gave up after " + attempts + " attempts");
                }
                Thread.sleep(delayStrategy.nextDelay(context));
            }
        };
    }
}
