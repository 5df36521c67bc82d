/*
 * Builds waiters that poll an overlay whitelist until its lifecycle state reaches one of the
 * requested target states. Three public overloads check the targets and pick a polling strategy:
 * the default polling waiter, or one built from the caller's termination and delay strategies. All
 * three then hand off to the private overload. That overload wraps the fixed request, a fetch
 * through the shared client and a state-matching test into a callable, which runs on the shared
 * executor service. Both fields are set once in the constructor and reused by every waiter this
 * instance creates.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.util.internal.Validate;
import com.oracle.bmc.waiter.BmcGenericWaiter;
import com.oracle.bmc.waiter.DelayStrategy;
import com.oracle.bmc.waiter.TerminationStrategy;
import com.oracle.bmc.waiter.Waiter;
import com.oracle.bmc.waiter.Waiters;
import com.oracle.bmc.waiter.internal.SimpleWaiterImpl;
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOverlayWhitelistResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Predicate;

public class TelemetryWhitelistWaiters {
    /**
     * Runs the polling callable of every waiter this instance returns.
     */
    private final ExecutorService executorService;

    /**
     * Called once per poll to fetch the current whitelist.
     */
    private final TelemetryWhitelist client;

    public TelemetryWhitelistWaiters(ExecutorService executorService, TelemetryWhitelist client) {
        this.executorService = executorService;
        this.client = client;
    }

    public Waiter<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> forOverlayWhitelist(
            GetOverlayWhitelistRequest request, OverlayWhitelist.LifecycleState... targetStates) {
        // Checked before delegating, so bad input fails here. An empty target list would give a
        // set that no response state can ever match.
        Validate.notEmpty(targetStates, "At least one targetState must be provided");
        Validate.noNullElements(targetStates, "Null targetState values are not permitted");
        return forOverlayWhitelist(Waiters.DEFAULT_POLLING_WAITER, request, targetStates);
    }

    public Waiter<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> forOverlayWhitelist(
            GetOverlayWhitelistRequest request,
            OverlayWhitelist.LifecycleState targetState,
            TerminationStrategy terminationStrategy,
            DelayStrategy delayStrategy) {
        // Only the single state is checked. The one-element array passed on needs no emptiness
        // check.
        Validate.notNull(targetState, "The targetState cannot be null");
        return forOverlayWhitelist(Waiters.newWaiter(terminationStrategy, delayStrategy), request, targetState);
    }

    public Waiter<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> forOverlayWhitelist(
            GetOverlayWhitelistRequest request,
            TerminationStrategy terminationStrategy,
            DelayStrategy delayStrategy,
            OverlayWhitelist.LifecycleState... targetStates) {
        // Same two checks as the default-strategy overload, applied before the caller's strategies
        // are turned into a waiter.
        Validate.notEmpty(targetStates, "At least one target state must be provided");
        Validate.noNullElements(targetStates, "Null target states are not permitted");
        return forOverlayWhitelist(Waiters.newWaiter(terminationStrategy, delayStrategy), request, targetStates);
    }

    private Waiter<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> forOverlayWhitelist(
            BmcGenericWaiter waiter,
            GetOverlayWhitelistRequest request,
            OverlayWhitelist.LifecycleState... targetStates) {
        // A set makes each poll's check a hash lookup and drops duplicates. For example, passing
        // Deleted twice yields a one-element set.
        final Set<OverlayWhitelist.LifecycleState> targetStatesSet =
            new HashSet<>(Arrays.asList(targetStates));

        // The executor is paired with the polling callable, and the original request is kept
        // alongside them.
        return new SimpleWaiterImpl<>(
                this.executorService,
                waiter.toCallable(
                        () -> request,
                        new Function<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse>() {
                            @Override
                            public GetOverlayWhitelistResponse apply(
                                    GetOverlayWhitelistRequest request) {

                                // Each poll sends the same request object again, because the
                                // supplier above always returns that one instance.
                                return client.getOverlayWhitelist(request);
                            }
                        },
                        new Predicate<GetOverlayWhitelistResponse>() {
                            @Override
                            public boolean test(GetOverlayWhitelistResponse response) {
                                // Polling ends once the returned whitelist's lifecycle state is a
                                // member of the target set.
                                return targetStatesSet.contains(
                                        response.getOverlayWhitelist().getLifecycleState());
                            }
                        },
                        // when waiting for deletion, a missing resource counts as reaching the target
                        targetStatesSet.contains(
                                OverlayWhitelist.LifecycleState.Deleted)),
            request);
    }

}
