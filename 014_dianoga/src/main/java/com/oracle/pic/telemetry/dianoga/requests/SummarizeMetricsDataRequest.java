/*
 * Wraps a SummarizeMetricsDataDetails as the body of a request, typed as
 * BmcRequest<SummarizeMetricsDataDetails> so generic request code can read it through getBody$()
 * and set it through Builder.body$(). The nested Builder collects the body plus the invocation
 * callback and retry configuration. build() places the body on a new instance before attaching the
 * other two through BmcRequest's setters, and equals and hashCode combine the base state with the
 * body.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.Objects;

/**
 * Request running a metric query; the query is the body.
 */
@lombok.Getter
public class SummarizeMetricsDataRequest extends BmcRequest<SummarizeMetricsDataDetails> {
    /**
     * Private, has no setter, and is assigned only in buildWithoutInvocationCallback(), so it
     * keeps the reference the Builder held at build time.
     */
    private SummarizeMetricsDataDetails summarizeMetricsDataDetails;

    /**
     * Alternative accessor for the body parameter.
     */
    @Override
    public SummarizeMetricsDataDetails getBody$() {
        // Returns the field itself, the same reference the lombok getter gives; no copy is made on
        // the way in or out.
        return summarizeMetricsDataDetails;
    }

    public static class Builder implements BmcRequest.Builder<SummarizeMetricsDataRequest, SummarizeMetricsDataDetails> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private SummarizeMetricsDataDetails summarizeMetricsDataDetails = null;

        /**
         * Passing null is accepted and leaves the body null; nothing in this class rejects a
         * missing body.
         */
        public Builder summarizeMetricsDataDetails(SummarizeMetricsDataDetails summarizeMetricsDataDetails) {
            this.summarizeMetricsDataDetails = summarizeMetricsDataDetails;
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
        public Builder body$(SummarizeMetricsDataDetails body) {
            summarizeMetricsDataDetails(body);
            return this;
        }

        @Override
        public Builder copy(SummarizeMetricsDataRequest o) {
            // Takes all three values from o, so building right away gives a request that compares
            // equal to o when the base state does.
            summarizeMetricsDataDetails(o.getSummarizeMetricsDataDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public SummarizeMetricsDataRequest build() {
            // The body-only instance is made first because the callback and retry configuration
            // are attached through setters on an existing request.
            SummarizeMetricsDataRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        public SummarizeMetricsDataRequest buildWithoutInvocationCallback() {
            SummarizeMetricsDataRequest __instance__ = new SummarizeMetricsDataRequest();
            __instance__.summarizeMetricsDataDetails = summarizeMetricsDataDetails;
            return __instance__;
        }
    }

    /**
     * Only the body is carried over; the callback and retry configuration start null in the new
     * Builder.
     */
    public Builder toBuilder() {
        return new Builder()
                .summarizeMetricsDataDetails(summarizeMetricsDataDetails);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",summarizeMetricsDataDetails=").append(String.valueOf(this.summarizeMetricsDataDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SummarizeMetricsDataRequest)) {
            return false;
        }
        SummarizeMetricsDataRequest other = (SummarizeMetricsDataRequest) o;
        // super.equals is checked before the body; Objects.equals treats two null bodies as equal.
        return super.equals(o)
                && Objects.equals(this.summarizeMetricsDataDetails, other.summarizeMetricsDataDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h the result is h*59 plus the body's hash, or h*59+43 when the body is
        // null.
        result = result * PRIME + (this.summarizeMetricsDataDetails == null ? 43 : this.summarizeMetricsDataDetails.hashCode());
        return result;
    }
}
