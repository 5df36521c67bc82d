/*
 * Holds an AlarmStreamSuppressionDetails payload as the body of a BmcRequest, stored under the
 * field name removeAlarmStreamSuppressionDetails. A Lombok-generated chaining Builder gathers the
 * payload, an invocation callback and a retry configuration. build copies the payload into a new
 * instance through buildWithoutInvocationCallback and then sets the callback and the retry
 * configuration. equals, hashCode and toString combine the superclass result with the payload.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Setter;
import lombok.experimental.Accessors;

public class RemoveAlarmStreamSuppressionRequest extends BmcRequest<AlarmStreamSuppressionDetails> {

    /**
     * The field and its getter use the remove-prefixed name, but its type is plain
     * AlarmStreamSuppressionDetails. Builder setters and toString follow the field name.
     */
    private AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails;

    public AlarmStreamSuppressionDetails getRemoveAlarmStreamSuppressionDetails() {
        return removeAlarmStreamSuppressionDetails;
    }

    @InternalSdk
    @Override
    public AlarmStreamSuppressionDetails getBody$() {
        return removeAlarmStreamSuppressionDetails;
    }

    @Setter
    @Accessors(fluent = true, chain = true)
    public static class Builder implements BmcRequest.Builder<RemoveAlarmStreamSuppressionRequest, AlarmStreamSuppressionDetails> {
        private Consumer<Invocation.Builder> invocationCallback = null;

        private RetryConfiguration retryConfiguration = null;

        private AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails = null;

        /**
         * Replaces the payload, the callback and the retry configuration with the source request's
         * values, nulls included, and returns this builder for chaining.
         */
        @Override
        public RemoveAlarmStreamSuppressionRequest.Builder copy(RemoveAlarmStreamSuppressionRequest o) {
            removeAlarmStreamSuppressionDetails(o.getRemoveAlarmStreamSuppressionDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Two steps: the payload goes in through buildWithoutInvocationCallback, then the callback
         * and the retry configuration are applied with the request's inherited setters.
         */
        @Override
        public RemoveAlarmStreamSuppressionRequest build() {
            RemoveAlarmStreamSuppressionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Generic hook for setting the body, forwarding to the fluent payload setter so both
         * routes store into the same builder field.
         */
        @com.oracle.bmc.InternalSdk
        @Override
        public RemoveAlarmStreamSuppressionRequest.Builder body$(AlarmStreamSuppressionDetails body) {
            removeAlarmStreamSuppressionDetails(body);
            return this;
        }

        public RemoveAlarmStreamSuppressionRequest buildWithoutInvocationCallback() {
            RemoveAlarmStreamSuppressionRequest request = new RemoveAlarmStreamSuppressionRequest();
            request.removeAlarmStreamSuppressionDetails = removeAlarmStreamSuppressionDetails;
            return request;
        }
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public RemoveAlarmStreamSuppressionRequest.Builder toBuilder() {
        // Seeds a fresh builder with the payload only; its callback and retry configuration remain
        // at their null defaults.
        return new RemoveAlarmStreamSuppressionRequest.Builder()
            .removeAlarmStreamSuppressionDetails(removeAlarmStreamSuppressionDetails);
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public static RemoveAlarmStreamSuppressionRequest.Builder builder() {
        return new RemoveAlarmStreamSuppressionRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        // String.valueOf prints "null" for a missing payload instead of throwing.
        sb.append(",removeAlarmStreamSuppressionDetails=").append(String.valueOf(removeAlarmStreamSuppressionDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoveAlarmStreamSuppressionRequest)) {
            return false;
        }
        RemoveAlarmStreamSuppressionRequest other = (RemoveAlarmStreamSuppressionRequest) o;
        // Equality needs super.equals to hold and the payloads to match under Objects.equals,
        // where two nulls compare equal.
        return super.equals(o)
            && Objects.equals(removeAlarmStreamSuppressionDetails, other.removeAlarmStreamSuppressionDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // The payload's hash, or 43 when it is null, is added to 59 times the superclass hash. A
        // superclass hash of 2 with no payload gives 2 * 59 + 43 = 161.
        result = result * PRIME
            + (removeAlarmStreamSuppressionDetails == null ? 43 : removeAlarmStreamSuppressionDetails.hashCode());
        return result;
    }
}
