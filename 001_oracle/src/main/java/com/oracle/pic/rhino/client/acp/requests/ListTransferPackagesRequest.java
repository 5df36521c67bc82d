/*
 * Carries the filters for listing transfer packages, a lifecycle state and a flag for packages no
 * workflow has taken. Getters and builder come from Lombok. Builder adds the invocation callback
 * and a copy method. The enum turns service state strings into constants for JSON.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Lists transfer packages by state.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ListTransferPackagesRequest extends BmcRequest {

    /**
     * Only packages in this state.
     */
    private LifecycleState lifecycleState;

    /**
     * Only packages that no workflow has taken yet.
     */
    private Boolean queryByEmptyWorkflowId;

    /**
     * Wire strings for package states. UnknownEnumValue has a null value and absorbs any state
     * this client does not know.
     */
    public enum LifecycleState {
        Preparing("PREPARING"),
        Shipping("SHIPPING"),
        Received("RECEIVED"),
        Processing("PROCESSING"),
        Processed("PROCESSED"),
        Returned("RETURNED"),
        Deleted("DELETED"),
        Cancelled("CANCELLED"),
        CancelledReturned("CANCELLED_RETURNED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Filled once in the static block from every constant except UnknownEnumValue, keyed by
         * its upper-case wire string.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Values the client does not know map to UnknownEnumValue instead of failing.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static LifecycleState create(String key) {
            // Lookup is case-insensitive through the root-locale upper-casing, e.g. "received"
            // gives Received. A null key or an unlisted one gives UnknownEnumValue, so callers
            // never get null.
            LifecycleState v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Must list every field of the request, callback included. A field left out here comes
         * back null in the copy.
         */
        public Builder copy(ListTransferPackagesRequest o) {
            lifecycleState(o.getLifecycleState());
            queryByEmptyWorkflowId(o.getQueryByEmptyWorkflowId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListTransferPackagesRequest build() {
            // buildWithoutInvocationCallback knows only the Lombok fields. The callback kept in
            // this builder is attached afterwards.
            ListTransferPackagesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
