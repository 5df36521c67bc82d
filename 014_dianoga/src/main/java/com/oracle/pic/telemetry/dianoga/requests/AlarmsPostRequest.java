/*
 * Wraps a CreateUpdateAlarmRequest as the body of an alarm-creating request, typed as
 * BmcRequest<CreateUpdateAlarmRequest> so generic code can reach the body through getBody$(). The
 * Builder sets that one field either by its own name or through the generic body$() hook. build()
 * then adds the invocation callback and retry configuration inherited from BmcRequest.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest;

import java.util.Objects;

/**
 * Request creating an alarm; the alarm is the body.
 */
@lombok.Getter
public class AlarmsPostRequest extends BmcRequest<CreateUpdateAlarmRequest> {
    /**
     * The only request-specific state. getBody$() and the lombok getter both return this same
     * reference, and nothing here copies it, so the request and the caller share one object.
     */
    private CreateUpdateAlarmRequest createUpdateAlarmRequest;

    /**
     * Alternative accessor for the body parameter.
     */
    @Override
    public CreateUpdateAlarmRequest getBody$() {
        return createUpdateAlarmRequest;
    }

    public static class Builder implements BmcRequest.Builder<AlarmsPostRequest, CreateUpdateAlarmRequest> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private CreateUpdateAlarmRequest createUpdateAlarmRequest = null;

        public Builder createUpdateAlarmRequest(CreateUpdateAlarmRequest createUpdateAlarmRequest) {
            this.createUpdateAlarmRequest = createUpdateAlarmRequest;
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
        public Builder body$(CreateUpdateAlarmRequest body) {
            createUpdateAlarmRequest(body);
            return this;
        }

        @Override
        public Builder copy(AlarmsPostRequest o) {
            // Takes the body, callback and retry configuration from o, so building right away
            // gives a request equal to o when the base state compares equal.
            createUpdateAlarmRequest(o.getCreateUpdateAlarmRequest());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsPostRequest build() {
            // Builds the body-only instance first, then attaches the callback and retry
            // configuration through the inherited setters.
            AlarmsPostRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        public AlarmsPostRequest buildWithoutInvocationCallback() {
            AlarmsPostRequest __instance__ = new AlarmsPostRequest();
            __instance__.createUpdateAlarmRequest = createUpdateAlarmRequest;
            return __instance__;
        }
    }

    /**
     * Carries only the body into a new Builder; the callback and retry configuration must be set
     * again or taken over with copy().
     */
    public Builder toBuilder() {
        return new Builder()
                .createUpdateAlarmRequest(createUpdateAlarmRequest);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",createUpdateAlarmRequest=").append(String.valueOf(this.createUpdateAlarmRequest));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsPostRequest)) {
            return false;
        }
        AlarmsPostRequest other = (AlarmsPostRequest) o;
        // Two requests match only if super.equals agrees and the bodies are equal under
        // Objects.equals, which also counts two null bodies as equal.
        return super.equals(o)
                && Objects.equals(this.createUpdateAlarmRequest, other.createUpdateAlarmRequest);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h and a null body, the result is h*59+43; otherwise the body's own
        // hashCode replaces 43.
        result = result * PRIME + (this.createUpdateAlarmRequest == null ? 43 : this.createUpdateAlarmRequest.hashCode());
        return result;
    }
}
