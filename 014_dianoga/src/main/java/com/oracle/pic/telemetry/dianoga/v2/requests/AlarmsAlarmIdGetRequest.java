package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for reading one alarm; it has no body, so the body type is Void.
 */
@lombok.Getter
public class AlarmsAlarmIdGetRequest extends BmcRequest<Void> {

    private String alarmId;

    /**
     * A builder class for AlarmsAlarmIdGetRequest instances.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdGetRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;

        /**
         * Null until set; build() accepts a missing id without complaint.
         */
        private String alarmId = null;

        /**
         * The id of the alarm.
         */
        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }


        /**
         * Set invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         */
        public Builder invocationCallback(com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Set retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         */
        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        @Override
        public Builder copy(AlarmsAlarmIdGetRequest o) {
            // Copies the id, the callback and the retry setting; toBuilder() copies only the id.
            alarmId(o.getAlarmId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of AlarmsAlarmIdGetRequest as configured by this builder
         *
         * Note that this method applies the invocation callback and retry configuration,
         * while the method {@link #buildWithoutInvocationCallback()} does not.
         *
         * @return instance of AlarmsAlarmIdGetRequest
         */
        @Override
        public AlarmsAlarmIdGetRequest build() {
            AlarmsAlarmIdGetRequest __instance__ = buildWithoutInvocationCallback();
            // Applied on the instance after buildWithoutInvocationCallback() has set the id.
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }


        /**
         * Build the instance of AlarmsAlarmIdGetRequest as configured by this builder
         *
         * Note that this method does <b>not</b> apply the invocation callback and retry configuration,
         * while the method {@link #build()} does.
         *
         * @return instance of AlarmsAlarmIdGetRequest
         */
        public AlarmsAlarmIdGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdGetRequest __instance__ = new AlarmsAlarmIdGetRequest();
            __instance__.alarmId = alarmId;
            return __instance__;
        }
    }

    /**
     * Return a new builder for this request object.
     */
    public Builder toBuilder() {
        // The invocation callback and retry configuration are not carried over; use copy() to keep
        // them.
        Builder __builder__ = new Builder()
                .alarmId(alarmId);
        return __builder__;
    }

    /**
     * Return a new builder for AlarmsAlarmIdGetRequest.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(this.alarmId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdGetRequest)) {
            return false;
        }
        AlarmsAlarmIdGetRequest other = (AlarmsAlarmIdGetRequest) o;
        // Equality also depends on the superclass state, not only on alarmId.
        return super.equals(o) && Objects.equals(this.alarmId, other.alarmId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null id contributes 43, so hashing never dereferences a missing id.
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        return result;
    }

}
