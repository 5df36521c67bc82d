/*
 * Describes a request for the stream suppressions of one compartment, carrying that compartment id
 * as its only field. A Builder collects the id together with an optional invocation callback and
 * retry configuration. build() copies the id into a new request before attaching the other two
 * through BmcRequest's setters, and the id has no setter afterwards.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for the stream suppressions of a compartment.
 */
@lombok.Getter
public class GetAlarmStreamSuppressionsRequest extends BmcRequest<Void> {
    /**
     * May be null if the builder never set it; nothing in this class checks for that.
     */
    private String compartmentId;

    public static class Builder implements BmcRequest.Builder<GetAlarmStreamSuppressionsRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String compartmentId = null;

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder invocationCallback(com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Overwrites all three builder values from o, nulls included, so anything set earlier on
         * this builder is replaced.
         */
        @Override
        public Builder copy(GetAlarmStreamSuppressionsRequest o) {
            compartmentId(o.getCompartmentId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The callback and retry configuration are applied after the id because they are held by
         * the BmcRequest base class and reached only through its setters.
         */
        @Override
        public GetAlarmStreamSuppressionsRequest build() {
            GetAlarmStreamSuppressionsRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        public GetAlarmStreamSuppressionsRequest buildWithoutInvocationCallback() {
            GetAlarmStreamSuppressionsRequest __instance__ = new GetAlarmStreamSuppressionsRequest();
            __instance__.compartmentId = compartmentId;
            return __instance__;
        }
    }

    /**
     * Carries only compartmentId; the callback and retry configuration start null, unlike with
     * Builder.copy().
     */
    public Builder toBuilder() {
        return new Builder()
                .compartmentId(compartmentId);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetAlarmStreamSuppressionsRequest)) {
            return false;
        }
        GetAlarmStreamSuppressionsRequest other = (GetAlarmStreamSuppressionsRequest) o;
        // Equal only when the base class agrees and both ids match, with two null ids counting as
        // equal.
        return super.equals(o)
                && Objects.equals(this.compartmentId, other.compartmentId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash b, the result is b*59 plus the id's hash, or b*59+43 when the id is null.
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        return result;
    }
}
