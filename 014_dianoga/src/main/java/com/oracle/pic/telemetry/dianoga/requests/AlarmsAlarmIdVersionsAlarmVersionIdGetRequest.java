/*
 * Carries the two identifiers that select one stored version of an alarm, with no request body
 * (the Void type). The Builder collects the ids together with an invocation callback and a retry
 * configuration. build() creates the instance through buildWithoutInvocationCallback and then sets
 * the two call options on the BmcRequest superclass. Equality, hashing and toString combine the
 * superclass state with both ids.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for one stored version of an alarm.
 */
@lombok.Getter
public class AlarmsAlarmIdVersionsAlarmVersionIdGetRequest extends BmcRequest<Void> {
    /**
     * Neither id is checked for null or emptiness anywhere in this class.
     */
    private String alarmId;
    private String alarmVersionId;

    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdVersionsAlarmVersionIdGetRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String alarmId = null;
        private String alarmVersionId = null;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public Builder alarmVersionId(String alarmVersionId) {
            this.alarmVersionId = alarmVersionId;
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
         * Copies the ids and both call options, unlike toBuilder, which carries only the ids.
         */
        @Override
        public Builder copy(AlarmsAlarmIdVersionsAlarmVersionIdGetRequest o) {
            alarmId(o.getAlarmId());
            alarmVersionId(o.getAlarmVersionId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdVersionsAlarmVersionIdGetRequest build() {
            // The ids are filled first and the superclass options are applied afterwards. Calling
            // buildWithoutInvocationCallback alone yields a request whose callback and retry
            // configuration were never set by this builder.
            AlarmsAlarmIdVersionsAlarmVersionIdGetRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        public AlarmsAlarmIdVersionsAlarmVersionIdGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdVersionsAlarmVersionIdGetRequest __instance__ = new AlarmsAlarmIdVersionsAlarmVersionIdGetRequest();
            __instance__.alarmId = alarmId;
            __instance__.alarmVersionId = alarmVersionId;
            return __instance__;
        }
    }

    /**
     * Only the ids are transferred, so a request rebuilt from this builder loses its invocation
     * callback and retry configuration unless they are set again.
     */
    public Builder toBuilder() {
        return new Builder()
                .alarmId(alarmId)
                .alarmVersionId(alarmVersionId);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        // String.valueOf prints a null id as "null" instead of throwing.
        sb.append(",alarmId=").append(String.valueOf(this.alarmId));
        sb.append(",alarmVersionId=").append(String.valueOf(this.alarmVersionId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdVersionsAlarmVersionIdGetRequest)) {
            return false;
        }
        AlarmsAlarmIdVersionsAlarmVersionIdGetRequest other = (AlarmsAlarmIdVersionsAlarmVersionIdGetRequest) o;
        return super.equals(o)
                && Objects.equals(this.alarmId, other.alarmId)
                && Objects.equals(this.alarmVersionId, other.alarmVersionId);
    }

    @Override
    public int hashCode() {
        // Uses 43 in place of a null field's hash. With superclass hash h and both ids null, the
        // result is (h*59+43)*59+43.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        result = result * PRIME + (this.alarmVersionId == null ? 43 : this.alarmVersionId.hashCode());
        return result;
    }
}
