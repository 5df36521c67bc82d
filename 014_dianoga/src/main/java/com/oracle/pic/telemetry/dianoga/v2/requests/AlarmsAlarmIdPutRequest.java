/*
 * Request carrying an alarm id and an UpdateAlarmDetails body. The Builder gathers the two values
 * plus an invocation callback and retry configuration. build copies the values into a new request
 * and applies the other two through the base class setters. The body is reachable as
 * updateAlarmDetails and through the generic getBody$ and body$ hooks, which all use the same
 * field, so generic request handling and typed callers see one value.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.pic.telemetry.dianoga.model.UpdateAlarmDetails;

import java.util.Objects;

/**
 * Request updating a v2 alarm; the changes are the body.
 */
@lombok.Getter
public class AlarmsAlarmIdPutRequest extends BmcRequest<UpdateAlarmDetails> {
    private String alarmId;
    private UpdateAlarmDetails updateAlarmDetails;

    /**
     * Alternative accessor for the body parameter.
     */
    @Override
    public UpdateAlarmDetails getBody$() {
        return updateAlarmDetails;
    }

    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdPutRequest, UpdateAlarmDetails> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String alarmId = null;
        private UpdateAlarmDetails updateAlarmDetails = null;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public Builder updateAlarmDetails(UpdateAlarmDetails updateAlarmDetails) {
            this.updateAlarmDetails = updateAlarmDetails;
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

        @Override
        public Builder body$(UpdateAlarmDetails body) {
            updateAlarmDetails(body);
            return this;
        }

        /**
         * Copies the callback and retry configuration along with alarmId and the body, which
         * toBuilder does not. The body object itself is passed over, not duplicated.
         */
        @Override
        public Builder copy(AlarmsAlarmIdPutRequest o) {
            alarmId(o.getAlarmId());
            updateAlarmDetails(o.getUpdateAlarmDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdPutRequest build() {
            AlarmsAlarmIdPutRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Sets alarmId and the body only; the invocation callback and retry configuration stay
         * unset on the result.
         */
        public AlarmsAlarmIdPutRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdPutRequest __instance__ = new AlarmsAlarmIdPutRequest();
            __instance__.alarmId = alarmId;
            __instance__.updateAlarmDetails = updateAlarmDetails;
            return __instance__;
        }
    }

    /**
     * Carries only alarmId and the body. A request rebuilt through toBuilder().build() therefore
     * has no invocation callback or retry configuration, even if the original had them.
     */
    public Builder toBuilder() {
        return new Builder()
                .alarmId(alarmId)
                .updateAlarmDetails(updateAlarmDetails);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(this.alarmId));
        sb.append(",updateAlarmDetails=").append(String.valueOf(this.updateAlarmDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdPutRequest)) {
            return false;
        }
        AlarmsAlarmIdPutRequest other = (AlarmsAlarmIdPutRequest) o;
        // Body equality comes from Objects.equals, which calls the body's own equals and treats
        // two null bodies as equal.
        return super.equals(o)
                && Objects.equals(this.alarmId, other.alarmId)
                && Objects.equals(this.updateAlarmDetails, other.updateAlarmDetails);
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals and adds 43 for a null, so equal requests hash alike.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        result = result * PRIME + (this.updateAlarmDetails == null ? 43 : this.updateAlarmDetails.hashCode());
        return result;
    }
}
