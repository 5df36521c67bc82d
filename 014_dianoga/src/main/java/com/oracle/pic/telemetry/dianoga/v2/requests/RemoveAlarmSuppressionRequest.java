/*
 * Bodiless request typed on Void whose only data is an alarmId string. The nested Builder holds
 * the id alongside an invocation callback and a retry configuration, and build sets the id before
 * handing the other two to inherited setters. toString, equals and hashCode add the id to the
 * superclass result.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Has no getBody$ override and its builder no body$, since the Void type parameter means there is
 * no body to supply.
 */
public class RemoveAlarmSuppressionRequest extends BmcRequest<java.lang.Void> {

    private String alarmId;

    public String getAlarmId() {
        return alarmId;
    }

    @Setter
    @Accessors(fluent = true, chain = true)
    public static class Builder implements BmcRequest.Builder<RemoveAlarmSuppressionRequest, java.lang.Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;

        private RetryConfiguration retryConfiguration = null;

        private String alarmId = null;

        /**
         * Loads all three builder values from the given request, replacing earlier settings even
         * when the source values are null.
         */
        @Override
        public RemoveAlarmSuppressionRequest.Builder copy(RemoveAlarmSuppressionRequest o) {
            alarmId(o.getAlarmId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public RemoveAlarmSuppressionRequest build() {
            RemoveAlarmSuppressionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Sets only the id on the new instance. build adds the callback and the retry
         * configuration, so calling this method alone leaves both of them unapplied from the
         * builder.
         */
        public RemoveAlarmSuppressionRequest buildWithoutInvocationCallback() {
            RemoveAlarmSuppressionRequest request = new RemoveAlarmSuppressionRequest();
            request.alarmId = alarmId;
            return request;
        }
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public RemoveAlarmSuppressionRequest.Builder toBuilder() {
        // The returned builder holds just the id; copy is the route that also keeps the callback
        // and the retry configuration.
        return new RemoveAlarmSuppressionRequest.Builder()
            .alarmId(alarmId);
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public static RemoveAlarmSuppressionRequest.Builder builder() {
        return new RemoveAlarmSuppressionRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(alarmId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoveAlarmSuppressionRequest)) {
            return false;
        }
        RemoveAlarmSuppressionRequest other = (RemoveAlarmSuppressionRequest) o;
        // Two requests match only when super.equals holds and their ids are equal under
        // Objects.equals.
        return super.equals(o) && Objects.equals(alarmId, other.alarmId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null id contributes 43, so a superclass hash of 0 gives 0 * 59 + 43 = 43.
        result = result * PRIME + (alarmId == null ? 43 : alarmId.hashCode());
        return result;
    }
}
