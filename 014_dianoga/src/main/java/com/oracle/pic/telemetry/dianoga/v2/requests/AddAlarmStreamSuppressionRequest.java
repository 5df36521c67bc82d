package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;

import java.util.Objects;

/**
 * Lombok generates the getters; the body field has no setter and is filled only by the builder.
 */
@lombok.Getter
public class AddAlarmStreamSuppressionRequest extends BmcRequest<com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails> {

    private AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails;

    @Override
    @InternalSdk
    public com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails getBody$() {
        // The request body sent to the service is exactly the suppression details; null means no
        // body.
        return addAlarmStreamSuppressionDetails;
    }

    /**
     * A builder class for AddAlarmStreamSuppressionRequest instances.
     */
    public static class Builder implements BmcRequest.Builder<AddAlarmStreamSuppressionRequest, AlarmStreamSuppressionDetails> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;

        private AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails = null;

        /**
         * The details for the alarm stream suppression to add.
         */
        public Builder addAlarmStreamSuppressionDetails(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails) {
            this.addAlarmStreamSuppressionDetails = addAlarmStreamSuppressionDetails;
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

        /**
         * Copies the body, the callback and the retry setting, so a builder made this way
         * reproduces the full request.
         */
        @Override
        public Builder copy(AddAlarmStreamSuppressionRequest o) {
            addAlarmStreamSuppressionDetails(o.getAddAlarmStreamSuppressionDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of AddAlarmStreamSuppressionRequest as configured by this builder
         *
         * Note that this method applies the invocation callback and retry configuration,
         * while the method {@link #buildWithoutInvocationCallback()} does not.
         *
         * @return instance of AddAlarmStreamSuppressionRequest
         */
        @Override
        public AddAlarmStreamSuppressionRequest build() {
            // The body is filled first; the callback and retry setting are then applied on the
            // built instance.
            AddAlarmStreamSuppressionRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

    /**
     * Set the request body
     * @param body the request body
     * @return builder instance
     */
        @Override
        @InternalSdk
        public Builder body$(com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails body) {
            // Delegates to the named setter so that body$ and addAlarmStreamSuppressionDetails
            // always set the same field.
            addAlarmStreamSuppressionDetails(body);
            return this;
        }

        /**
         * Build the instance of AddAlarmStreamSuppressionRequest as configured by this builder
         *
         * Note that this method does <b>not</b> apply the invocation callback and retry configuration,
         * while the method {@link #build()} does.
         *
         * @return instance of AddAlarmStreamSuppressionRequest
         */
        public AddAlarmStreamSuppressionRequest buildWithoutInvocationCallback() {
            AddAlarmStreamSuppressionRequest __instance__ = new AddAlarmStreamSuppressionRequest();
            __instance__.addAlarmStreamSuppressionDetails = addAlarmStreamSuppressionDetails;
            return __instance__;
        }
    }

    /**
     * Return a new builder for this request object.
     */
    public Builder toBuilder() {
        // Only the body is carried over; the invocation callback and retry configuration are not,
        // unlike copy().
        Builder __builder__ = new Builder()
                .addAlarmStreamSuppressionDetails(addAlarmStreamSuppressionDetails);
        return __builder__;
    }

    /**
     * Return a new builder for AddAlarmStreamSuppressionRequest.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        // The class name is absent and the output begins with "(".
        sb.append(",addAlarmStreamSuppressionDetails=").append(String.valueOf(this.addAlarmStreamSuppressionDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddAlarmStreamSuppressionRequest)) {
            return false;
        }
        AddAlarmStreamSuppressionRequest other = (AddAlarmStreamSuppressionRequest) o;
        // Also compares the superclass request state, such as the callback and retry configuration
        // held there.
        return super.equals(o)
                && Objects.equals(this.addAlarmStreamSuppressionDetails, other.addAlarmStreamSuppressionDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts from the superclass hash so the result agrees with equals, which also checks the
        // superclass.
        int result = super.hashCode();
        result = result * PRIME
                + (this.addAlarmStreamSuppressionDetails == null ? 43 : this.addAlarmStreamSuppressionDetails.hashCode());
        return result;
    }

}
