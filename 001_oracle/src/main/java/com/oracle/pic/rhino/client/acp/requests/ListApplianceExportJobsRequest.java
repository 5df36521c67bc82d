package com.oracle.pic.rhino.client.acp.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Constructor parameters follow the five field declarations in order. Reordering the fields
 * changes what buildWithoutInvocationCallback must pass, and the three adjacent Strings would
 * still compile if swapped.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class ListApplianceExportJobsRequest extends BmcRequest {
    private ListApplianceExportJobsRequest.LifecycleState lifecycleState;
    private String lifecycleStateDetails;
    private String displayName;
    /**
     * This is a boxed Boolean, so it can stay null when never set on the builder, which is
     * distinct from an explicit false.
     */
    private Boolean filterByPendingIdentityInitialization;
    private String opcRequestId;

    public static class Builder {
        /**
         * This is builder-only state with no request field, so Lombok generates no setter for it.
         */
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
            lifecycleState(o.getLifecycleState());
            lifecycleStateDetails(o.getLifecycleStateDetails());
            displayName(o.getDisplayName());
            filterByPendingIdentityInitialization(o.getFilterByPendingIdentityInitialization());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListApplianceExportJobsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListApplianceExportJobsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListApplianceExportJobsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListApplianceExportJobsRequest
         */
        public ListApplianceExportJobsRequest build() {
            ListApplianceExportJobsRequest request = this.buildWithoutInvocationCallback();
            // Overwrites unconditionally after construction. An unset builder callback leaves the
            // request's callback null.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListApplianceExportJobsRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListApplianceExportJobsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListApplianceExportJobsRequest.Builder#build} does.
         *
         * @return instance of ListApplianceExportJobsRequest
         */
        public ListApplianceExportJobsRequest buildWithoutInvocationCallback() {
            return new ListApplianceExportJobsRequest(lifecycleState, lifecycleStateDetails, displayName, filterByPendingIdentityInitialization, opcRequestId);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListApplianceExportJobsRequest.Builder builder() {
        return new ListApplianceExportJobsRequest.Builder();
    }

    /**
     * JSON uses the upper-case string through getValue and create, for example Inprogress maps to
     * and from "INPROGRESS".
     */
    public static enum LifecycleState {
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
            // The map is filled here and not in the constructor, because the enum constants are
            // built before this static block runs and the map is still null during their
            // construction.
            map = new HashMap<>();
            for (LifecycleState v : LifecycleState.values()) {
                map.put(v.getValue(), v);
            }
        };

        LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static LifecycleState create(String key) {
            // Lookup is exact and case-sensitive. "active", null, or any value not listed throws a
            // RuntimeException, so an unknown state fails JSON deserialization instead of falling
            // back to a default.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid LifecycleState: " + key);
        }
    };
}
