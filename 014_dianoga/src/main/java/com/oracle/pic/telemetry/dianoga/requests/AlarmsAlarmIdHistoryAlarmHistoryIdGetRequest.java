/*
 * Describes a get request that names one alarm and one entry in that alarm's history, and carries
 * no body because its body type is Void. Callers fill a Builder through chained setters and then
 * call build. build creates the request through buildWithoutInvocationCallback and then attaches
 * the invocation callback and the retry configuration that the base request holds. The two ids
 * have getters only, so a built request is changed by making a new one through toBuilder or
 * Builder.copy. equals, hashCode and toString each fold in the base request's state through super.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import java.util.Objects;

@lombok.Getter
public class AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest extends com.oracle.bmc.requests.BmcRequest<Void> {

    /**
     * the id of the alarm
     */
    private String alarmId;
    /**
     * A history entry identifier
     */
    private String alarmHistoryId;

    public static class Builder
            implements
            com.oracle.bmc.requests.BmcRequest.Builder<AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, Void> {

        /**
         * These two are kept apart from the ids because they belong to the base request. build
         * applies them through the base-class setters, and buildWithoutInvocationCallback does not
         * touch them.
         */
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;

        /**
         * the id of the alarm
         */
        private String alarmId = null;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        /**
         * A history entry identifier
         */
        private String alarmHistoryId = null;

        public Builder alarmHistoryId(String alarmHistoryId) {
            this.alarmHistoryId = alarmHistoryId;
            return this;
        }

        public Builder invocationCallback(
                com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        @Override
        public Builder copy(AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest o) {
            // Takes all four values, the callback and retry settings included, so building after
            // copy gives a request equal in these fields to the source. toBuilder carries only the
            // two ids.
            alarmId(o.getAlarmId());
            alarmHistoryId(o.getAlarmHistoryId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest build() {
            // The request must exist before the base-class setters can be called on it, so the ids
            // are filled in first and the callback and retry settings are added second.
            AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Sets only the two ids and leaves the callback and retry settings as the new instance
         * starts out.
         */
        public AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request = new AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest();
            request.alarmId = alarmId;
            request.alarmHistoryId = alarmHistoryId;

            return request;
        }
    }

    /**
     * Create a new builder with values from this instance.
     * @return a new builder
     */
    public Builder toBuilder() {
        // Neither the callback nor the retry configuration is carried over, so build on this
        // builder sets both to null unless they are given again.
        return new Builder().alarmId(alarmId).alarmHistoryId(alarmHistoryId);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(alarmId));
        sb.append(",alarmHistoryId=").append(String.valueOf(alarmHistoryId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest)) {
            return false;
        }
        AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest other = (AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest) o;
        return super.equals(o) && Objects.equals(alarmId, other.alarmId)
                && Objects.equals(alarmHistoryId, other.alarmHistoryId);
    }

    @Override
    public int hashCode() {
        // Each field step computes result*59 plus the field's hash, or plus 43 when the field is
        // null. With a base hash of 1 and both ids null: (1*59+43)*59+43 = 6061.
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * 59 + (alarmHistoryId == null ? 43 : alarmHistoryId.hashCode());
        return result;
    }
}
