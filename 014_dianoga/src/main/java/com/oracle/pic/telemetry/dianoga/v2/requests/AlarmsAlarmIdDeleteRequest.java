package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for deleting one alarm; it has no body, so the body type is Void.
 */
@lombok.Getter
public class AlarmsAlarmIdDeleteRequest extends BmcRequest<Void> {

    private String alarmId;

    /**
     * A builder class for AlarmsAlarmIdDeleteRequest instances.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdDeleteRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;

        /**
         * Null until set; nothing here checks that an id was given before build().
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
        public Builder copy(AlarmsAlarmIdDeleteRequest o) {
            // Copies the id together with the callback and retry setting, which toBuilder() does
            // not.
            alarmId(o.getAlarmId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of AlarmsAlarmIdDeleteRequest as configured by this builder
         *
         * Note that this method applies the invocation callback and retry configuration,
         * while the method {@link #buildWithoutInvocationCallback()} does not.
         *
         * @return instance of AlarmsAlarmIdDeleteRequest
         */
        @Override
        public AlarmsAlarmIdDeleteRequest build() {
            AlarmsAlarmIdDeleteRequest __instance__ = buildWithoutInvocationCallback();
            // The callback and retry setting are applied after building, on the instance itself.
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }


        /**
         * Build the instance of AlarmsAlarmIdDeleteRequest as configured by this builder
         *
         * Note that this method does <b>not</b> apply the invocation callback and retry configuration,
         * while the method {@link #build()} does.
         *
         * @return instance of AlarmsAlarmIdDeleteRequest
         */
        public AlarmsAlarmIdDeleteRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdDeleteRequest __instance__ = new AlarmsAlarmIdDeleteRequest();
            __instance__.alarmId = alarmId;
            return __instance__;
        }
    }

    /**
     * Return a new builder for this request object.
     */
    public Builder toBuilder() {
        // Carries over only alarmId; a new request built from it loses the invocation callback and
        // retry configuration.
        Builder __builder__ = new Builder()
                .alarmId(alarmId);
        return __builder__;
    }

    /**
     * Return a new builder for AlarmsAlarmIdDeleteRequest.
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
        if (!(o instanceof AlarmsAlarmIdDeleteRequest)) {
            return false;
        }
        AlarmsAlarmIdDeleteRequest other = (AlarmsAlarmIdDeleteRequest) o;
        // Superclass state takes part in equality, so requests with the same id but different
        // callbacks are unequal.
        return super.equals(o) && Objects.equals(this.alarmId, other.alarmId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Uses 43 in place of a null id's hash, keeping the result defined when alarmId is unset.
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        return result;
    }

}
