package com.oracle.pic.rhino.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Invocation;

/**
 * Parameters for one page of a list of appliance export jobs in a compartment, with optional
 * filters for lifecycle state and display name.
 */
public class ListApplianceExportJobsRequest extends BmcRequest {

    /**
     * The OCID of the compartment.
     *
     */
    private String compartmentId;

    /**
     * A filter to return only resources that match the given lifecycle state.
     *
     */
    public enum LifecycleState {
        /**
         * Each constant carries its wire string. Inprogress, for example, is written and read as
         * "INPROGRESS".
         */
        Creating("CREATING"),
        Active("ACTIVE"),
        Inprogress("INPROGRESS"),
        Succeeded("SUCCEEDED"),
        Failed("FAILED"),
        Cancelled("CANCELLED"),
        Deleted("DELETED");

        private final String value;
        private static Map<String, LifecycleState> map;
        static {
            map = new HashMap<String, LifecycleState>();
            for (LifecycleState v : LifecycleState.values()) {
                map.put(v.getValue(), v);
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * The lookup is exact and case-sensitive. "ACTIVE" maps to Active, while "active", an
         * unknown string or null throws a RuntimeException instead of returning null. Jackson
         * calls this when reading a lifecycle state, so an unrecognized value makes
         * deserialization fail.
         */
        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid LifecycleState: " + key);
        }
    };
    private LifecycleState lifecycleState;

    /**
     * The name of the resource.
     *
     */
    private String displayName;

    /**
     * The maximum number of items to return in a paginated "List" call.
     *
     */
    private Integer limit;

    /**
     * The value of the `opc-next-page` response header, used for pagination of a list.
     *
     */
    private String page;

    /**
     * Unique Oracle-assigned identifier for the request.
     *                             If you need to contact Oracle about a particular request, please provide the request ID.
     *
     */
    private String opcRequestId;

    /**
     * The argument order must match buildWithoutInvocationCallback. page and opcRequestId are
     * adjacent Strings, so swapping them compiles silently.
     */
    ListApplianceExportJobsRequest(String compartmentId, LifecycleState lifecycleState, String displayName, Integer limit, String page, String opcRequestId) {
        this.compartmentId = compartmentId;
        this.lifecycleState = lifecycleState;
        this.displayName = displayName;
        this.limit = limit;
        this.page = page;
        this.opcRequestId = opcRequestId;
    }

    public static ListApplianceExportJobsRequest.Builder builder() {
        return new ListApplianceExportJobsRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public LifecycleState getLifecycleState() {
        return this.lifecycleState;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * limit is an Integer, so null means no limit was given. No range is checked here, and zero or
     * negative values are passed through unchanged.
     */
    public Integer getLimit() {
        return this.limit;
    }

    /**
     * Taken as given. It is null unless a page token was set, for example the opc-next-page value
     * from an earlier response.
     */
    public String getPage() {
        return this.page;
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public static class Builder {

        private String compartmentId;

        private LifecycleState lifecycleState;

        private String displayName;

        private Integer limit;

        private String page;

        private String opcRequestId;

        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListApplianceExportJobsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListApplianceExportJobsRequest.Builder copy(ListApplianceExportJobsRequest o) {
            // copy replaces all six values and the callback, null ones included.
            compartmentId(o.getCompartmentId());

            lifecycleState(o.getLifecycleState());

            displayName(o.getDisplayName());

            limit(o.getLimit());

            page(o.getPage());

            opcRequestId(o.getOpcRequestId());

            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListApplianceExportJobsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListApplianceExportJobsRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListApplianceExportJobsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListApplianceExportJobsRequest
         */
        public ListApplianceExportJobsRequest build(){
            // The callback is attached only after the instance exists, so
            // buildWithoutInvocationCallback leaves it unset.
            ListApplianceExportJobsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListApplianceExportJobsRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public ListApplianceExportJobsRequest.Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            return this;
        }

        public ListApplianceExportJobsRequest.Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ListApplianceExportJobsRequest.Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public ListApplianceExportJobsRequest.Builder page(String page) {
            this.page = page;
            return this;
        }

        public ListApplianceExportJobsRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Build the instance of ListApplianceExportJobsRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListApplianceExportJobsRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListApplianceExportJobsRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link ListApplianceExportJobsRequest.Builder#build()} method to build an instance.
         *
         * @return instance of ListApplianceExportJobsRequest
         */
        public ListApplianceExportJobsRequest buildWithoutInvocationCallback(){
            return new ListApplianceExportJobsRequest(compartmentId, lifecycleState, displayName, limit, page, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            return "ListApplianceExportJobsRequest.Builder(compartmentId=" + this.compartmentId + ", lifecycleState=" + this.lifecycleState + ", displayName=" + this.displayName + ", limit=" + this.limit + ", page=" + this.page + ", opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
