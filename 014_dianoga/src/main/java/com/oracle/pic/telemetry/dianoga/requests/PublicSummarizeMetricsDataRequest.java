/*
 * Holds the inputs for a summarize-metrics-data call: a compartment ID and a
 * SummarizeMetricsDataDetails object, which doubles as the request body. Callers fill a Builder,
 * either fresh from builder() or prefilled by toBuilder(). build() then copies the fields into a
 * new request and also attaches the invocation callback and retry configuration that BmcRequest
 * carries. equals and hashCode combine the parent's values with both fields, so two requests match
 * only if the BmcRequest parts match too.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class PublicSummarizeMetricsDataRequest
        extends BmcRequest<SummarizeMetricsDataDetails> {
    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    public SummarizeMetricsDataDetails getSummarizeMetricsDataDetails() {
        return summarizeMetricsDataDetails;
    }

    /**
     * Returned both by its own getter and by getBody$, so the metrics details and the request body
     * are one and the same object.
     */
    private SummarizeMetricsDataDetails summarizeMetricsDataDetails;

    @InternalSdk
    @Override
    public SummarizeMetricsDataDetails getBody$() {
        return summarizeMetricsDataDetails;
    }

    public static class Builder
            implements BmcRequest.Builder<PublicSummarizeMetricsDataRequest, SummarizeMetricsDataDetails> {
        /**
         * Kept only on the builder until build() passes them to the request through the inherited
         * setters; buildWithoutInvocationCallback never sets them.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;

        public Builder() {
        }

        private String compartmentId = null;

        public PublicSummarizeMetricsDataRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        private SummarizeMetricsDataDetails summarizeMetricsDataDetails = null;

        public PublicSummarizeMetricsDataRequest.Builder summarizeMetricsDataDetails(SummarizeMetricsDataDetails summarizeMetricsDataDetails) {
            this.summarizeMetricsDataDetails = summarizeMetricsDataDetails;
            return this;
        }

        public PublicSummarizeMetricsDataRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public PublicSummarizeMetricsDataRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Overwrites all four builder fields with the values from o, nulls included, so earlier
         * settings on this builder are replaced rather than merged.
         */
        @Override
        public PublicSummarizeMetricsDataRequest.Builder copy(
                PublicSummarizeMetricsDataRequest o
        ) {
            this.compartmentId(o.getCompartmentId());
            this.summarizeMetricsDataDetails(o.getSummarizeMetricsDataDetails());

            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public PublicSummarizeMetricsDataRequest build() {
            // Builds the plain request first, then attaches the callback and retry configuration,
            // so build() and buildWithoutInvocationCallback differ only in those two settings.
            PublicSummarizeMetricsDataRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        @Override
        @InternalSdk
        public PublicSummarizeMetricsDataRequest.Builder body$(SummarizeMetricsDataDetails body) {
            return this.summarizeMetricsDataDetails(body);
        }

        public PublicSummarizeMetricsDataRequest buildWithoutInvocationCallback(
        ) {
            PublicSummarizeMetricsDataRequest request = new PublicSummarizeMetricsDataRequest();
            request.compartmentId = compartmentId;
            request.summarizeMetricsDataDetails = summarizeMetricsDataDetails;
            return request;
        }
    }

    /**
     * Prefills only compartmentId and the details, so unlike copy the new builder starts with a
     * null invocation callback and retry configuration.
     */
    public PublicSummarizeMetricsDataRequest.Builder toBuilder() {
        return new PublicSummarizeMetricsDataRequest.Builder()
                .compartmentId(compartmentId)
                .summarizeMetricsDataDetails(summarizeMetricsDataDetails);
    }

    public static PublicSummarizeMetricsDataRequest.Builder builder() {
        return new PublicSummarizeMetricsDataRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(",summarizeMetricsDataDetails=").append(String.valueOf(this.summarizeMetricsDataDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PublicSummarizeMetricsDataRequest)) {
            return false;
        }
        PublicSummarizeMetricsDataRequest other = (PublicSummarizeMetricsDataRequest) o;
        // The instanceof test lets a subclass instance compare equal, and super.equals makes the
        // inherited request state part of equality.
        return super.equals(o)
                && Objects.equals(compartmentId, other.compartmentId)
                && Objects.equals(summarizeMetricsDataDetails, other.summarizeMetricsDataDetails);
    }

    @Override
    public int hashCode() {
        // Starts from the parent hash and folds in each field with multiplier 59, using 43 for a
        // null field; with super hash h and both fields null the result is (h*59+43)*59+43.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.summarizeMetricsDataDetails == null ? 43 : this.summarizeMetricsDataDetails.hashCode());
        return result;
    }
}
