/*
 * Wraps an AlarmEvaluationRequest model as the body of a request and builds it through a fluent
 * Builder. The body lives in one field, which the builder's named setter and its generic body$
 * hook both write, and which getBody$ and the Lombok getter both read. build() fills the field
 * through buildWithoutInvocationCallback() and then attaches the invocation callback and retry
 * configuration kept on the builder. equals, hashCode and toString cover the body together with
 * the base class state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * A request whose body is the alarm evaluation to run.
 *
 */
@lombok.Getter
public class AlarmsTestEvaluationPostRequest
        extends com.oracle.bmc.requests.BmcRequest<com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest> {
    /**
     * Stored by reference: neither builder nor request copies the model, so later changes to that
     * same object show through the request.
     */
    private AlarmEvaluationRequest alarmEvaluationRequest;

    /**
     * Returns the same object as getAlarmEvaluationRequest(), so code that knows only the
     * BmcRequest type can reach the body; it returns null when no body was set.
     */
    @Override
    @InternalSdk
    public AlarmEvaluationRequest getBody$() {
        return alarmEvaluationRequest;
    }

    /**
     * Mutable and reusable; every request built from one builder shares the same body object
     * reference.
     */
    public static class Builder
            implements com.oracle.bmc.requests.BmcRequest.Builder<
                    com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest,
                    com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest> {
        /**
         * Held only here until build() sets it on the request; buildWithoutInvocationCallback()
         * ignores it and retryConfiguration alike.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        private AlarmEvaluationRequest alarmEvaluationRequest = null;

        /**
         * Replaces all three builder fields with o's values, nulls included; a null o throws
         * NullPointerException at the first getter.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest.Builder copy(
                com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest o) {
            this.alarmEvaluationRequest(o.getAlarmEvaluationRequest());
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of AlarmsTestEvaluationPostRequest as configured by this builder
         *
         * Note that this method takes calls to {@link
         * AlarmsTestEvaluationPostRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * AlarmsTestEvaluationPostRequest.Builder#buildWithoutInvocationCallback()} does
         * not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of AlarmsTestEvaluationPostRequest
         */
        @Override
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest build() {
            // The body is set first, then the callback and retry configuration; skipping build()
            // for buildWithoutInvocationCallback() drops both settings.
            com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest request =
                    buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Delegates to alarmEvaluationRequest(body), so this hook and the named setter write the
         * same field and whichever runs last wins.
         */
        @Override
        @InternalSdk
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest.Builder body$(
                com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest body) {
            alarmEvaluationRequest(body);
            return this;
        }

        /**
         * Build the instance of AlarmsTestEvaluationPostRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link
         * AlarmsTestEvaluationPostRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * AlarmsTestEvaluationPostRequest.Builder#build()} does.
         *
         * It is recommended to use {@link AlarmsTestEvaluationPostRequest.Builder#build()} instead.
         *
         * @return instance of AlarmsTestEvaluationPostRequest
         */
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest
                buildWithoutInvocationCallback() {
            // Sets only the body; callback and retry configuration stay as the new request has
            // them.
            com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest request =
                    new com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest();
            request.alarmEvaluationRequest = alarmEvaluationRequest;
            return request;
        }

        public Builder alarmEvaluationRequest(AlarmEvaluationRequest alarmEvaluationRequest) {
            this.alarmEvaluationRequest = alarmEvaluationRequest;
            return this;
        }

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
    }

    /**
     * Carries only the body, not the invocation callback or retry configuration, which copy would
     * also take over.
     */
    public AlarmsTestEvaluationPostRequest.Builder toBuilder() {
        return new AlarmsTestEvaluationPostRequest.Builder().alarmEvaluationRequest(alarmEvaluationRequest);
    }

    public static AlarmsTestEvaluationPostRequest.Builder builder() {
        return new AlarmsTestEvaluationPostRequest.Builder();
    }

    @Override
    public String toString() {
        // Prints the body through the model's own toString, or the text null when no body is set.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmEvaluationRequest=").append(String.valueOf(alarmEvaluationRequest));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsTestEvaluationPostRequest)) {
            return false;
        }
        AlarmsTestEvaluationPostRequest other = (AlarmsTestEvaluationPostRequest) o;
        // Body equality is decided by the model's equals under Objects.equals, with two null
        // bodies counting as equal.
        return super.equals(o) && Objects.equals(alarmEvaluationRequest, other.alarmEvaluationRequest);
    }

    @Override
    public int hashCode() {
        // With a base hash h, a null body gives h * 59 + 43; otherwise the model's hashCode
        // replaces 43.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (alarmEvaluationRequest == null ? 43 : alarmEvaluationRequest.hashCode());
        return result;
    }
}
