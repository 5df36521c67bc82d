/*
 * Describes a put request for one alarm whose body is a CreateUpdateAlarmRequest model. The base
 * request reaches the body through getBody$, and the generic builder sets it through body$; both
 * read or write the same createUpdateAlarmRequest field. build makes the request with its id and
 * body through buildWithoutInvocationCallback and then sets the invocation callback and the retry
 * configuration on the base request. equals, hashCode and toString include the body model, so they
 * rely on that model's own equals, hashCode and toString.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import java.util.Objects;

@lombok.Getter
public class AlarmsAlarmIdPutRequest
        extends
        com.oracle.bmc.requests.BmcRequest<com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest> {

    /**
     * the id of the alarm
     */
    private String alarmId;
    /**
     * The alarm to be updated
     */
    private com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest createUpdateAlarmRequest;

    @Override
    @com.oracle.bmc.InternalSdk
    public com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest getBody$() {
        return createUpdateAlarmRequest;
    }

    public static class Builder
            implements
            com.oracle.bmc.requests.BmcRequest.Builder<AlarmsAlarmIdPutRequest, com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest> {

        /**
         * Both stay out of buildWithoutInvocationCallback and reach the request only in build,
         * through the base-class setters.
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
         * The alarm to be updated
         */
        private com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest createUpdateAlarmRequest = null;

        /**
         * Stores the reference it is given. buildWithoutInvocationCallback assigns the same
         * reference, so later changes to that model object show through the built request.
         */
        public Builder createUpdateAlarmRequest(
                com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest createUpdateAlarmRequest) {
            this.createUpdateAlarmRequest = createUpdateAlarmRequest;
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
        public Builder copy(AlarmsAlarmIdPutRequest o) {
            // Copies the id, the body, the callback and the retry settings, so a build after copy
            // repeats all four.
            alarmId(o.getAlarmId());
            createUpdateAlarmRequest(o.getCreateUpdateAlarmRequest());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdPutRequest build() {
            // The instance must exist before the base-class setters run, so the id and body are
            // set first and the callback and retry settings are added after.
            AlarmsAlarmIdPutRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @Override
        @com.oracle.bmc.InternalSdk
        public Builder body$(com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest body) {
            createUpdateAlarmRequest(body);
            return this;
        }

        /**
         * Assigns the id and the body model directly, with no checks; either one stays null if it
         * was never set.
         */
        public AlarmsAlarmIdPutRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdPutRequest request = new AlarmsAlarmIdPutRequest();
            request.alarmId = alarmId;
            request.createUpdateAlarmRequest = createUpdateAlarmRequest;

            return request;
        }
    }

    /**
     * Create a new builder with values from this instance.
     * @return a new builder
     */
    public Builder toBuilder() {
        // Carries the id and the body only. The callback and retry configuration come out null
        // from a later build unless they are set again.
        return new Builder().alarmId(alarmId).createUpdateAlarmRequest(createUpdateAlarmRequest);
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
        sb.append(",createUpdateAlarmRequest=").append(String.valueOf(createUpdateAlarmRequest));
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
        // The body is compared through the model's own equals via Objects.equals, and the base
        // comparison must also hold.
        return super.equals(o) && Objects.equals(alarmId, other.alarmId)
                && Objects.equals(createUpdateAlarmRequest, other.createUpdateAlarmRequest);
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Folds the id and then the body into result*59 steps, using 43 when a value is null. The
        // body's part comes from the model's own hashCode.
        int result = super.hashCode();
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * 59 + (createUpdateAlarmRequest == null ? 43 : createUpdateAlarmRequest.hashCode());
        return result;
    }
}
