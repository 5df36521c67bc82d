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
 * Constructor parameters follow field order: lifecycleState, compartmentId, prefix.
 * buildWithoutInvocationCallback must pass them in that order, and compartmentId and prefix are
 * both Strings, so a swap would still compile.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class ListSecretsRequest extends BmcRequest {
    private ListSecretsRequest.LifecycleState lifecycleState;
    private String compartmentId;
    private String prefix;

    public static class Builder {
        /**
         * This is held on the builder only, with no request field, so Lombok generates no setter
         * for it.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListSecretsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListSecretsRequest.Builder copy(ListSecretsRequest o) {
            // These are the setters Lombok generates for each field. The callback is copied by
            // reference.
            lifecycleState(o.getLifecycleState());
            compartmentId(o.getCompartmentId());
            prefix(o.getPrefix());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListSecretsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListSecretsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListSecretsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListSecretsRequest
         */
        public ListSecretsRequest build() {
            ListSecretsRequest request = this.buildWithoutInvocationCallback();
            // Always overwrites after construction. With no callback set on the builder, the
            // request's callback is null.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListSecretsRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListSecretsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListSecretsRequest.Builder#build} does.
         *
         * @return instance of ListSecretsRequest
         */
        public ListSecretsRequest buildWithoutInvocationCallback() {
            return new ListSecretsRequest(lifecycleState, compartmentId, prefix);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListSecretsRequest.Builder builder() {
        return new ListSecretsRequest.Builder();
    }

    /**
     * This is separate from ListApplianceExportJobsRequest.LifecycleState and accepts only ACTIVE
     * and INACTIVE. JSON uses the upper-case string through getValue and create.
     */
    public static enum LifecycleState {
        Active("ACTIVE"),
        Inactive("INACTIVE");

        private final String value;
        private static Map<String, LifecycleState> map;
        static {
            // The map is populated here because the constants are constructed before this block
            // runs, so the constructor could not register into a map that is still null.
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
            // Matching is exact and case-sensitive. "inactive", null, or any other value throws a
            // RuntimeException and never yields a default.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid LifecycleState: " + key);
        }
    };
}
