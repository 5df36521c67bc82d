package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.util.internal.Validate;
import com.oracle.bmc.waiter.BmcGenericWaiter;
import com.oracle.bmc.waiter.DelayStrategy;
import com.oracle.bmc.waiter.TerminationStrategy;
import com.oracle.bmc.waiter.Waiter;
import com.oracle.bmc.waiter.Waiters;
import com.oracle.bmc.waiter.internal.SimpleWaiterImpl;
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOciWhitelistResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Helper to build waiter instances for frequent actions on a target resource. Establishes the correct client call in the waiter so users only
 * need to provide their desired target states in order to poll.
 *
 * Note: See {@link Waiters} for configurable default values for common waiting operations.
 */
public class OciMonitoringWhitelistWaiters {

    /**
     * The executor and client are held as given and shared by every waiter this helper creates.
     */
    private final ExecutorService executorService;
    private final OciMonitoringWhitelist client;

    public OciMonitoringWhitelistWaiters(ExecutorService executorService, OciMonitoringWhitelist client) {
        this.executorService = executorService;
        this.client = client;
    }

    /**
     * Calls {@link OciMonitoringWhitelist#getOciWhitelist} with the given arguments and polls for its completion.
     *
     * <p> Uses the default polling waiter from {@link Waiters}.
     *
     * @param request The sub-request for this waiter. The returned {@link Waiter} will pass these request parameters to {@link OciMonitoringWhitelist}.
     * @param targetResourceStates The set of states on the resource that the waiters should wait for.
     * @return A {@link Waiter} that can wait for a resource to enter a target state.
     */
    public Waiter<GetOciWhitelistRequest, GetOciWhitelistResponse> forOciWhitelist(GetOciWhitelistRequest request, OciWhitelist.LifecycleState... targetResourceStates) {
        // An empty target list could never match a response, so it is rejected before any waiter
        // is built.
        Validate.notEmpty(
                targetResourceStates,
                "At least one targetState must be provided");
        // A null element is rejected here because the set would accept it but no response state
        // could match it.
        Validate.noNullElements(targetResourceStates, "Null targetState values are not permitted");
        return forOciWhitelist(Waiters.DEFAULT_POLLING_WAITER,
                request,
                targetResourceStates);
    }

    /**
     * Calls {@link OciMonitoringWhitelist#getOciWhitelist} with the given arguments and polls for its completion.
     *
     * @param request The sub-request for this waiter. The returned {@link Waiter} will pass these request parameters to {@link OciMonitoringWhitelist}.
     * @param targetResourceState The state on the resource that the waiters should wait for.
     * @param terminationStrategy The {@link TerminationStrategy} that defines the conditions on which to stop polling.
     * @param delayStrategy The {@link DelayStrategy} that defines the time interval between polling requests.
     * @return A {@link Waiter} that can wait for a resource to enter a target state.
     */
    public Waiter<GetOciWhitelistRequest, GetOciWhitelistResponse> forOciWhitelist(GetOciWhitelistRequest request,
                OciWhitelist.LifecycleState targetResourceState, TerminationStrategy terminationStrategy, DelayStrategy delayStrategy) {
        // Only the single state is checked here; a null termination or delay strategy is passed on
        // to Waiters.newWaiter unchecked.
        Validate.notNull(targetResourceState, "The targetState cannot be null");
        return forOciWhitelist(Waiters.newWaiter(terminationStrategy, delayStrategy),
                request, targetResourceState);
    }

    /**
     * Calls {@link OciMonitoringWhitelist#getOciWhitelist} with the given arguments and polls for its completion.
     *
     * @param request The sub-request for this waiter. The returned {@link Waiter} will pass these request parameters to {@link OciMonitoringWhitelist}.
     * @param terminationStrategy The {@link TerminationStrategy} that defines the conditions on which to stop polling.
     * @param delayStrategy The {@link DelayStrategy} that defines the time interval between polling requests.
     * @param targetResourceStates The set of states on the resource that the waiters should wait for.
     * @return A {@link Waiter} that can wait for a resource to enter a target state.
     */
    public Waiter<GetOciWhitelistRequest, GetOciWhitelistResponse> forOciWhitelist(GetOciWhitelistRequest request,
                TerminationStrategy terminationStrategy, DelayStrategy delayStrategy, OciWhitelist.LifecycleState... targetResourceStates) {
        // Same checks as the default-waiter overload, applied before the custom strategies are
        // combined into a waiter.
        Validate.notEmpty(
                targetResourceStates,
                "At least one target state must be provided");
        Validate.noNullElements(targetResourceStates, "Null target states are not permitted");

        return forOciWhitelist(Waiters.newWaiter(terminationStrategy, delayStrategy),
                request, targetResourceStates);
    }

    /**
     * All public overloads end here; they differ only in which BmcGenericWaiter drives the
     * polling.
     */
    private Waiter<GetOciWhitelistRequest, GetOciWhitelistResponse> forOciWhitelist(BmcGenericWaiter waiter,
                GetOciWhitelistRequest request, OciWhitelist.LifecycleState... targetResourceStates) {
        // The varargs array is copied into a set once, so each poll's membership test costs the
        // same however many states are given, and duplicate states collapse into one entry.
        final Set<OciWhitelist.LifecycleState> targetResourceStatesSet = new HashSet<>(Arrays.asList(targetResourceStates));
        // The request supplier always returns the same request object, so every poll sends
        // identical parameters; the waiter runs its polls on the executor given to this helper.
        return new SimpleWaiterImpl<>(executorService, waiter.toCallable(() -> request, new Function<GetOciWhitelistRequest, GetOciWhitelistResponse>() {
                @Override
                public GetOciWhitelistResponse apply(GetOciWhitelistRequest request) {
                    return client.getOciWhitelist(request);
                }
            }, new Predicate<GetOciWhitelistResponse>() {
                @Override
                public boolean test(GetOciWhitelistResponse response) {
                    // The poll stops once the fetched whitelist's lifecycle state is any member of
                    // the target set; the state is read from the response each time, so every poll
                    // calls the service afresh.
                    return targetResourceStatesSet.contains(response.getOciWhitelist().getLifecycleState());
                }
            }, targetResourceStatesSet.contains(OciWhitelist.LifecycleState.Deleted)), request);
        }
}
