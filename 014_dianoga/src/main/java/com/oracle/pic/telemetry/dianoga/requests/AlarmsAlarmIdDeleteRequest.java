/*
 * Request for deleting an alarm, identified only by its alarmId string; the Void type argument
 * gives it no body. Callers use builder() to get a Builder, set alarmId and optionally an
 * invocation callback and a retry configuration, then call build(). build() makes a request
 * holding only the id and then applies the two settings through the base-class setters.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class AlarmsAlarmIdDeleteRequest extends BmcRequest<Void> {

    private String alarmId;

    public String getAlarmId() {
        return alarmId;
    }

    /**
     * Keeps the id and both call settings until build(); setters return the builder for chaining.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdDeleteRequest, Void> {

        private String alarmId;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        /**
         * Null unless set, and passed unchanged to the request by build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        private RetryConfiguration retryConfiguration = null;

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Overwrites all three builder values with those read from o; a null o throws
         * NullPointerException.
         */
        @Override
        public Builder copy(AlarmsAlarmIdDeleteRequest o) {
            alarmId(o.getAlarmId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The id is set first by buildWithoutInvocationCallback, then the callback and retry
         * settings; alarmId is not checked, so a null id is carried through.
         */
        @Override
        public AlarmsAlarmIdDeleteRequest build() {
            final AlarmsAlarmIdDeleteRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Sets only alarmId; the callback and retry configuration are left as the request's own
         * defaults.
         */
        public AlarmsAlarmIdDeleteRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdDeleteRequest request = new AlarmsAlarmIdDeleteRequest();
            request.alarmId = alarmId;
            return request;
        }
    }

    /**
     * Carries just alarmId, so callback and retry settings must be set again on the returned
     * builder.
     */
    public AlarmsAlarmIdDeleteRequest.Builder toBuilder() {
        return new AlarmsAlarmIdDeleteRequest.Builder().alarmId(alarmId);
    }

    public static AlarmsAlarmIdDeleteRequest.Builder builder() {
        return new AlarmsAlarmIdDeleteRequest.Builder();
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

    /**
     * Requires equal base-class state and equal alarmId by Objects.equals, two null ids counting
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdDeleteRequest)) {
            return false;
        }
        AlarmsAlarmIdDeleteRequest other = (AlarmsAlarmIdDeleteRequest) o;
        return super.equals(o) && Objects.equals(alarmId, other.alarmId);
    }

    /**
     * From the base hash h, the result is h*59 plus the id's hash, or h*59+43 when alarmId is
     * null.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        return result;
    }
}
