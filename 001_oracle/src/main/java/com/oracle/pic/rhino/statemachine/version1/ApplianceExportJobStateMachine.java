/*
 * Defines version "v1" of the state machine for an appliance export job. It is a lazily created
 * singleton, and each of its states is a nested ResourceState class with exactly one shared
 * instance, reached through a ValidStates constant. A job starts at PENDING_MANIFEST_GENERATION.
 * Each state's next() gives its default successor, next(context) and abort(context) take a
 * requested target key that processContext checks against that state's allow list, and
 * prev()/prev(context) step back. getInstance must run before any route is traced, because it
 * creates the static StateMachineGraph that every state's traceRoute writes into.
 */
package com.oracle.pic.rhino.statemachine.version1;

import com.oracle.pic.rhino.statemachine.ResourceState;
import com.oracle.pic.rhino.statemachine.StateMachine;
import com.oracle.pic.rhino.statemachine.utils.StateMachineGraph;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The singleton and its graph live in static fields, so every caller of getInstance("v1") shares
 * the same machine and the same graph object.
 */
public class ApplianceExportJobStateMachine implements StateMachine {

    /**
     * This is the only version getInstance accepts, compared ignoring case, so "V1" is accepted
     * too.
     */
    private static final String VERSION = "v1";
    /**
     * Set on the first successful getInstance call and never reset.
     */
    private static ApplianceExportJobStateMachine instance;
    /**
     * Created in the same step as instance; the nested states' traceRoute methods dereference it,
     * so it is null until getInstance has succeeded once.
     */
    private static StateMachineGraph stateMachineGraph;

    private ApplianceExportJobStateMachine() {}

    /**
     * Validates the version before creating anything, so a wrong version never allocates the
     * instance or the graph.
     */
    public static ApplianceExportJobStateMachine getInstance(String version) {
        if (version != null && version.equalsIgnoreCase(VERSION)) {
            // Lazy creation: later calls return the same object and keep the same graph, so edges
            // added by an earlier traceRoute are still in it.
            if (instance == null) {
                instance = new ApplianceExportJobStateMachine();
                stateMachineGraph = new StateMachineGraph();
            }
            return instance;
        } else {
            // Reached for a null version as well as for a mismatch; for example, "v2" throws a
            // RuntimeException whose message ends with "version v2".
            throw new RuntimeException(String.format("State machine version mismatch error, version %s", version));
        }
    }

    /**
     * Always returns the single shared PENDING_MANIFEST_GENERATION instance, which is where every
     * job begins.
     */
    @Override
    public ResourceState start() {
        return ValidStates.Pending_Manifest_Generation.getResourceState();
    }

    /**
     * Registry of every state. Each constant pairs a lookup key with one ResourceState object, and
     * all transitions go through these constants, so a state is always the same object wherever it
     * is returned.
     */
    public enum ValidStates {
        Pending_Manifest_Generation("PENDING_MANIFEST_GENERATION", new PendingManifestGeneration()),
        Pending_Submission("PENDING_SUBMISSION", new PendingSubmission()),
        Pending_Approval("PENDING_APPROVAL", new PendingApproval()),
        Appliance_Provisioning("APPLIANCE_PROVISIONING", new ApplianceProvisioning()),
        Downloading("DOWNLOADING", new Downloading()),
        Oracle_Shipped("ORACLE_SHIPPED", new OracleShipped()),
        Customer_Received("CUSTOMER_RECEIVED", new CustomerReceived()),
        Customer_Processing("CUSTOMER_PROCESSING", new CustomerProcessing()),
        Return_Shipping_Label_Requested("RETURN_SHIPPING_LABEL_REQUESTED", new ReturnShippingLabelRequested()),
        Return_Shipping_Label_Generating("RETURN_SHIPPING_LABEL_GENERATING", new ReturnShippingLabelGenerating()),
        Return_Shipping_Label_Available("RETURN_SHIPPING_LABEL_AVAILABLE", new ReturnShippingLabelAvailable()),
        Customer_Shipped("CUSTOMER_SHIPPED", new CustomerShipped()),
        Oracle_Received("ORACLE_RECEIVED", new OracleReceived()),
        Closed("CLOSED", new Closed()),
        Customer_Never_Received("CUSTOMER_NEVER_RECEIVED", new CustomerNeverReceived()),
        Oracle_Never_Received("ORACLE_NEVER_RECEIVED", new OracleNeverReceived()),
        Approval_Denied("APPROVAL_DENIED", new ApprovalDenied()),
        Cancelled("CANCELLED", new Cancelled()),
        Deleted("DELETED", new Deleted());

        /**
         * Enum static fields are initialized after the constants, so values() is complete here.
         * Collectors.toMap throws IllegalStateException on a duplicate key, so each key must stay
         * unique. Each key equals the getStateDetails value of the state it maps to.
         */
        private static Map<String, ResourceState> map = Arrays.stream(values())
                .collect(Collectors.toMap(ValidStates::getState, ValidStates::getResourceState));

        private String state;
        private ResourceState resourceState;

        ValidStates(String state, ResourceState resourceState) {
            this.state = state;
            this.resourceState = resourceState;
        }

        /**
         * Lookup by key that ignores case. For example, "closed" becomes "CLOSED" and returns the
         * Closed instance. A null key fails in toUpperCase with a NullPointerException.
         */
        public static ResourceState create(String key) {
            key = key.toUpperCase();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            else {
                // Unknown keys are rejected with a RuntimeException whose message shows the
                // upper-cased key.
                throw new RuntimeException("Invalid state: " + key);
            }
        }

        public String getState() {
            return state;
        }

        public ResourceState getResourceState() {
            return resourceState;
        }
    }

    /**
     * Start state. Its coarse state is CREATING, the same as PENDING_SUBMISSION, so getState alone
     * does not tell the two apart.
     */
    private static class PendingManifestGeneration implements ResourceState {

        private final String state = "CREATING";
        private final String stateDetails = "PENDING_MANIFEST_GENERATION";
        private final boolean isTerminal = false;
        /**
         * Holds only the abort targets; next(context) and abort(context) both check against this
         * set.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("CANCELLED", "DELETED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        /**
         * The normal forward step; this is also the only edge that traceRoute records for this
         * state.
         */
        @Override
        public ResourceState next() {
            return ValidStates.Pending_Submission.getResourceState();
        }

        /**
         * Delegates to abort, so an explicit target can only be CANCELLED or DELETED. For example,
         * next("deleted") returns the Deleted instance, while next("PENDING_SUBMISSION") throws
         * IllegalArgumentException even though that is the default successor.
         */
        @Override
        public ResourceState next(String context) {
            return abort(context);
        }

        /**
         * Nothing precedes the start state, so stepping back stays here.
         */
        @Override
        public ResourceState prev() {
            return this;
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        /**
         * Adds this node and its default next() edge to the shared graph; edges reachable only
         * through a context are not recorded. Needs getInstance to have run, or stateMachineGraph
         * is null.
         */
        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Second CREATING state. It behaves like the start state except that prev() returns to
     * PENDING_MANIFEST_GENERATION.
     */
    private static class PendingSubmission implements ResourceState {

        private final String state = "CREATING";
        private final String stateDetails = "PENDING_SUBMISSION";
        private final boolean isTerminal = false;
        private final Set<String> NEXT_CONTEXT =
                Stream.of("CANCELLED", "DELETED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Pending_Approval.getResourceState();
        }

        /**
         * Like the start state, the explicit-target route accepts only CANCELLED or DELETED.
         */
        @Override
        public ResourceState next(String context) {
            return abort(context);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Pending_Manifest_Generation.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Branch point, and the only state whose coarse state is ACTIVE. next(context) and
     * abort(context) use different allow lists here.
     */
    private static class PendingApproval implements ResourceState {

        private final String state = "ACTIVE";
        private final String stateDetails = "PENDING_APPROVAL";
        private final boolean isTerminal = false;
        /**
         * Lets next(context) choose the approval path, a denial, or an abort. For example,
         * next("approval_denied") returns the ApprovalDenied instance.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("APPLIANCE_PROVISIONING", "APPROVAL_DENIED", "CANCELLED", "DELETED")
                        .collect(Collectors.toSet());

        /**
         * Narrower than NEXT_CONTEXT, so abort("APPROVAL_DENIED") throws IllegalArgumentException
         * even though next("APPROVAL_DENIED") succeeds.
         */
        private final Set<String> ABORT_CONTEXT =
                Stream.of("CANCELLED", "DELETED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Appliance_Provisioning.getResourceState();
        }

        /**
         * Unlike earlier states, this checks NEXT_CONTEXT rather than delegating to abort.
         */
        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Pending_Submission.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, ABORT_CONTEXT);
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * First INPROGRESS state. As in the CREATING states, next(context) simply forwards to abort,
     * so it only accepts CANCELLED or DELETED.
     */
    private static class ApplianceProvisioning implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "APPLIANCE_PROVISIONING";
        private final boolean isTerminal = false;

        /**
         * Set only through abort and next(context); the default next() ignores it.
         */
        private final Set<String> ABORT_CONTEXT =
                Stream.of("CANCELLED", "DELETED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Downloading.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return abort(context);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Pending_Approval.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, ABORT_CONTEXT);
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Same pattern as APPLIANCE_PROVISIONING. next() leads to ORACLE_SHIPPED, whose abort no
     * longer accepts CANCELLED or DELETED.
     */
    private static class Downloading implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "DOWNLOADING";
        private final boolean isTerminal = false;
        /**
         * Besides PENDING_APPROVAL, this is one of the states whose abort accepts CANCELLED or
         * DELETED.
         */
        private final Set<String> ABORT_CONTEXT =
                Stream.of("CANCELLED", "DELETED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Oracle_Shipped.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return abort(context);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Appliance_Provisioning.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, ABORT_CONTEXT);
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Second branch point. next(context) picks how delivery went, and abort only records a failed
     * delivery.
     */
    private static class OracleShipped implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "ORACLE_SHIPPED";
        private final boolean isTerminal = false;
        /**
         * Allows skipping CUSTOMER_RECEIVED and going straight to CUSTOMER_PROCESSING, or ending
         * in CUSTOMER_NEVER_RECEIVED.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("CUSTOMER_RECEIVED", "CUSTOMER_PROCESSING", "CUSTOMER_NEVER_RECEIVED")
                        .collect(Collectors.toSet());

        /**
         * Single entry. For example, abort("CANCELLED") throws IllegalArgumentException, and its
         * message lists the allowed set [CUSTOMER_NEVER_RECEIVED].
         */
        private final Set<String> ABORT_CONTEXT =
                Stream.of("CUSTOMER_NEVER_RECEIVED").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Customer_Received.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Downloading.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return processContext(context, ABORT_CONTEXT);
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Has no allow lists. Both next variants go to CUSTOMER_PROCESSING whatever the context, even
     * a null one.
     */
    private static class CustomerReceived implements ResourceState {
        private final String state = "INPROGRESS";
        private final String stateDetails = "CUSTOMER_RECEIVED";
        private final boolean isTerminal = false;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Customer_Processing.getResourceState();
        }

        /**
         * The context is ignored, so no validation or exception happens here.
         */
        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Oracle_Shipped.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * Aborting is a no-op: it returns the same state and throws nothing, whatever the context.
         */
        @Override
        public ResourceState abort(String context) {
            return this;
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Third branch point, where the return leg starts. abort(context) does nothing here.
     */
    private static class CustomerProcessing implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "CUSTOMER_PROCESSING";
        private final boolean isTerminal = false;
        /**
         * CUSTOMER_SHIPPED is the default. ORACLE_RECEIVED skips the customer shipment step, and
         * RETURN_SHIPPING_LABEL_REQUESTED enters the label sub-flow, which later rejoins at
         * CUSTOMER_SHIPPED or ORACLE_RECEIVED.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("CUSTOMER_SHIPPED", "ORACLE_RECEIVED", "RETURN_SHIPPING_LABEL_REQUESTED")
                        .collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Customer_Shipped.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Customer_Received.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * No abort path out of processing; the state stays the same.
         */
        @Override
        public ResourceState abort(String context) {
            return this;
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * First step of the label sub-flow, REQUESTED to GENERATING to AVAILABLE.
     */
    private static class ReturnShippingLabelRequested implements ResourceState {
        private final String state = "INPROGRESS";
        private final String stateDetails = "RETURN_SHIPPING_LABEL_REQUESTED";
        private final boolean isTerminal = false;
        /**
         * Holds only the default successor, so next(context) returns the same state as next() when
         * the context matches (ignoring case) and throws otherwise, including on null.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("RETURN_SHIPPING_LABEL_GENERATING").collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Return_Shipping_Label_Generating.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Customer_Processing.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * Aborting leaves the request where it is.
         */
        @Override
        public ResourceState abort(String context) {
            return this;
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }

    }

    /**
     * Middle step of the label sub-flow, with the same single-entry allow-list pattern as the step
     * before it.
     */
    private static class ReturnShippingLabelGenerating implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "RETURN_SHIPPING_LABEL_GENERATING";
        private final boolean isTerminal = false;
        /**
         * One entry: next("return_shipping_label_available") succeeds, and any other value throws
         * IllegalArgumentException.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("RETURN_SHIPPING_LABEL_AVAILABLE").collect(Collectors.toSet());

        @Override
        public String getState(){
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Return_Shipping_Label_Available.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Return_Shipping_Label_Requested.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return this;
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Last label step, which rejoins the main return path.
     */
    private static class ReturnShippingLabelAvailable implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "RETURN_SHIPPING_LABEL_AVAILABLE";
        private final boolean isTerminal = false;
        /**
         * The same two ways forward that CUSTOMER_PROCESSING offers, minus the label request
         * itself.
         */
        private final Set<String> NEXT_CONTEXT =
                Stream.of("CUSTOMER_SHIPPED", "ORACLE_RECEIVED").collect(Collectors.toSet());

        @Override
        public String getState(){
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Customer_Shipped.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return processContext(context, NEXT_CONTEXT);
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Return_Shipping_Label_Generating.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * Unlike the other label states, aborting here moves back to
         * RETURN_SHIPPING_LABEL_GENERATING instead of staying put. The context is ignored.
         */
        @Override
        public ResourceState abort(String context) {
            return prev();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }

    }

    /**
     * Can be reached from CUSTOMER_PROCESSING and from RETURN_SHIPPING_LABEL_AVAILABLE. prev()
     * always picks the first, and prev(context) lets the caller choose.
     */
    private static class CustomerShipped implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "CUSTOMER_SHIPPED";
        private final boolean isTerminal = false;
        /**
         * The only PREV_CONTEXT in the machine; it lists the states whose next() leads here.
         */
        private final Set<String> PREV_CONTEXT =
                Stream.of("CUSTOMER_PROCESSING", "RETURN_SHIPPING_LABEL_AVAILABLE")
                        .collect(Collectors.toSet());

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Oracle_Received.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            // The context is ignored; the only forward step is ORACLE_RECEIVED.
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Customer_Processing.getResourceState();
        }

        /**
         * For example, prev("return_shipping_label_available") returns the AVAILABLE state, while
         * prev(null) or an unlisted key throws IllegalArgumentException.
         */
        @Override
        public ResourceState prev(String context) {
            return processContext(context, PREV_CONTEXT);
        }

        /**
         * Ignores the context completely, so any value, null included, ends in
         * ORACLE_NEVER_RECEIVED.
         */
        @Override
        public ResourceState abort(String context) {
            return ValidStates.Oracle_Never_Received.getResourceState();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Its only way forward is CLOSED, and abort takes that same step, so there is no failure
     * branch after receipt.
     */
    private static class OracleReceived implements ResourceState {

        private final String state = "INPROGRESS";
        private final String stateDetails = "ORACLE_RECEIVED";
        private final boolean isTerminal = false;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Closed.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Customer_Shipped.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * Same as next(): aborting here still closes the job.
         */
        @Override
        public ResourceState abort(String context) {
            return next();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * The success end state, with isTerminal true. next() and abort() still move to DELETED,
     * because transitions in this machine never check the terminal flag.
     */
    private static class Closed implements ResourceState {

        private final String state = "SUCCEEDED";
        private final String stateDetails = "CLOSED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Deleted.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Oracle_Received.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        /**
         * Aborting a closed job deletes it, the same as next().
         */
        @Override
        public ResourceState abort(String context) {
            return next();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }


    /**
     * A FAILED terminal state. next() and abort() return this state itself, unlike CLOSED,
     * APPROVAL_DENIED and CANCELLED, which move on to DELETED.
     */
    private static class CustomerNeverReceived implements ResourceState {

        private final String state = "FAILED";
        private final String stateDetails = "CUSTOMER_NEVER_RECEIVED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return this;
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        /**
         * Stepping back returns to ORACLE_SHIPPED, the only state whose transitions lead here.
         */
        @Override
        public ResourceState prev() {
            return ValidStates.Oracle_Shipped.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return next();
        }

        /**
         * Because next() returns this, the graph gets an edge from CUSTOMER_NEVER_RECEIVED to
         * itself.
         */
        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }

    }

    /**
     * The failed end of the return leg. It loops on itself like CUSTOMER_NEVER_RECEIVED, and
     * prev() goes back to CUSTOMER_SHIPPED.
     */
    private static class OracleNeverReceived implements ResourceState {

        private final String state = "FAILED";
        private final String stateDetails = "ORACLE_NEVER_RECEIVED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return this;
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Customer_Shipped.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return next();
        }

        /**
         * Records a self-edge, because next() returns this.
         */
        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * A FAILED terminal state reached only through PENDING_APPROVAL's next(context). next() and
     * abort() lead on to DELETED.
     */
    private static class ApprovalDenied implements ResourceState {

        private final String state = "FAILED";
        private final String stateDetails = "APPROVAL_DENIED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Deleted.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            return ValidStates.Pending_Approval.getResourceState();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return next();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * A terminal state. Its state and details are both CANCELLED, and any transition except prev
     * moves on to DELETED.
     */
    private static class Cancelled implements ResourceState {

        private final String state = "CANCELLED";
        private final String stateDetails = "CANCELLED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return ValidStates.Deleted.getResourceState();
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        /**
         * Several states can cancel, so there is no single predecessor; stepping back stays here.
         */
        @Override
        public ResourceState prev() {
            return this;
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return next();
        }

        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }

    }

    /**
     * The final state: every transition, in either direction and with any context, returns this
     * same instance.
     */
    private static class Deleted implements ResourceState {

        private final String state = "DELETED";
        private final String stateDetails = "DELETED";
        private final boolean isTerminal = true;

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getStateDetails() {
            return stateDetails;
        }

        @Override
        public boolean isTerminal() {
            return isTerminal;
        }

        @Override
        public ResourceState next() {
            return this;
        }

        @Override
        public ResourceState next(String context) {
            return next();
        }

        @Override
        public ResourceState prev() {
            // Goes through next(), which returns this, so stepping back also stays on DELETED.
            return next();
        }

        @Override
        public ResourceState prev(String context) {
            return prev();
        }

        @Override
        public ResourceState abort(String context) {
            return this;
        }

        /**
         * Adds a self-edge, so DELETED shows in the graph with an edge to itself.
         */
        @Override
        public void traceRoute() {
            stateMachineGraph.addState(this.getStateDetails());
            stateMachineGraph.addRoute(this.getStateDetails(), this.next().getStateDetails());
        }
    }

    /**
     * Visits all nineteen constants in declaration order. Each adds its node and its default
     * next() edge, so the returned graph covers only default routes, not context-selected ones.
     * Each call repeats every addState and addRoute call on the same shared graph object.
     */
    @Override
    public StateMachineGraph traceRoute() {
        Arrays.stream(ValidStates.values()).forEach(validStates -> validStates.getResourceState().traceRoute());
        return stateMachineGraph;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Shared validation for every context-driven transition. The check ignores case, and only then
     * is the key resolved. For example, with the allow list {CANCELLED, DELETED}, "Cancelled"
     * passes and create returns the Cancelled instance, while "CLOSED" throws
     * IllegalArgumentException listing the allowed set.
     */
    private static ResourceState processContext(String c, Set<String> values) {
        // The null check comes first, so create's toUpperCase is never reached with null. Every
        // allow-list entry in this class is a ValidStates key, so a context that passes here
        // always resolves.
        if (c == null || !values.stream().anyMatch(c::equalsIgnoreCase)) {
            throw new IllegalArgumentException(String.format("Invalid state machine context: %s. " +
                    "Valid contexts for transitioning to next state are: %s", c, values.toString()));
        }
        // create upper-cases the key before the map lookup, so a lower-case context that passed
        // the check still finds its constant.
        ResourceState state = ValidStates.create(c);
        return state;
    }

}
