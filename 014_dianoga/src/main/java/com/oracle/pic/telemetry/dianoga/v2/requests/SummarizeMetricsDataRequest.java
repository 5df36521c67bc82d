package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.T2SummarizeMetricsDataDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Getter;

/**
 * Request for summarizing metrics data. Instances are built through Builder, which writes the
 * fields directly, so a built request has no setters for them beyond what BmcRequest provides.
 */
public class SummarizeMetricsDataRequest extends BmcRequest<T2SummarizeMetricsDataDetails> {

    /**
     * Unique identifier for the request.
     */
    @Getter
    private String opcRequestId;

    /**
     * The OCID of the compartment.
     */
    @Getter
    private String compartmentId;

    /**
     * Whether to include resources in subcompartments of the compartment
     * specified by `compartmentId`.
     */
    @Getter
    private Boolean compartmentIdInSubtree;

    /**
     * Sent as the request body. getBody$ and Builder.body$ both go through this field.
     */
    @Getter
    private T2SummarizeMetricsDataDetails summarizeMetricsDataDetails;

    @Override
    @InternalSdk
    public T2SummarizeMetricsDataDetails getBody$() {
        // The body object is returned as held, so changes made to it by the caller show up in this
        // request.
        return summarizeMetricsDataDetails;
    }

    public static class Builder implements BmcRequest.Builder<SummarizeMetricsDataRequest, T2SummarizeMetricsDataDetails> {
        /**
         * Consumer with which to modify the {@link javax.ws.rs.client.Invocation.Builder} just prior to submitting the REST call to the Service endpoint.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * RetryConfiguration with which to configure retry behavior for the request.
         */
        private RetryConfiguration retryConfiguration = null;

        /**
         * Unique identifier for the request.
         */
        private String opcRequestId = null;

        /**
         * Unique identifier for the request.
         *
         * @param opcRequestId the value to set
         * @return this builder instance
         */
        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * The OCID of the compartment.
         */
        private String compartmentId = null;

        /**
         * The OCID of the compartment.
         *
         * @param compartmentId the value to set
         * @return this builder instance
         */
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         * Whether to include resources in subcompartments of the compartment
         * specified by `compartmentId`.
         */
        private Boolean compartmentIdInSubtree = null;

        /**
         * Whether to include resources in subcompartments of the compartment
         * specified by `compartmentId`.
         *
         * @param compartmentIdInSubtree the value to set
         * @return this builder instance
         */
        public Builder compartmentIdInSubtree(Boolean compartmentIdInSubtree) {
            this.compartmentIdInSubtree = compartmentIdInSubtree;
            return this;
        }

        private T2SummarizeMetricsDataDetails summarizeMetricsDataDetails = null;

        /**
         * @param summarizeMetricsDataDetails the value to set
         * @return this builder instance
         */
        public Builder summarizeMetricsDataDetails(T2SummarizeMetricsDataDetails summarizeMetricsDataDetails) {
            this.summarizeMetricsDataDetails = summarizeMetricsDataDetails;
            return this;
        }

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public Builder invocationCallback(final Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public Builder retryConfiguration(final RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Copies every field, including the invocation callback and retry configuration, unlike
         * toBuilder, which leaves those two out.
         */
        @Override
        public Builder copy(SummarizeMetricsDataRequest o) {
            opcRequestId(o.getOpcRequestId());
            compartmentId(o.getCompartmentId());
            compartmentIdInSubtree(o.getCompartmentIdInSubtree());
            summarizeMetricsDataDetails(o.getSummarizeMetricsDataDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of {@link SummarizeMetricsDataRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link SummarizeMetricsDataRequest}
         */
        @Override
        public SummarizeMetricsDataRequest build() {
            // The callback and retry configuration are set after the plain fields are copied, so
            // buildWithoutInvocationCallback leaves them unset.
            SummarizeMetricsDataRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @Override
        @InternalSdk
        public Builder body$(T2SummarizeMetricsDataDetails body) {
            // Routes through the named setter so body$ and summarizeMetricsDataDetails cannot
            // drift apart.
            this.summarizeMetricsDataDetails(body);
            return this;
        }

        /**
         * Alternative build method that will NOT take into account calls to {@link Builder#invocationCallback(Consumer)}
         * or {@link Builder#retryConfiguration(RetryConfiguration)}.
         *
         * @return instance of {@link SummarizeMetricsDataRequest}.
         */
        public SummarizeMetricsDataRequest buildWithoutInvocationCallback() {
            // Values are assigned by reference. The builder and the request share the same details
            // object, and null values stay null.
            SummarizeMetricsDataRequest request = new SummarizeMetricsDataRequest();
            request.opcRequestId = this.opcRequestId;
            request.compartmentId = this.compartmentId;
            request.compartmentIdInSubtree = this.compartmentIdInSubtree;
            request.summarizeMetricsDataDetails = this.summarizeMetricsDataDetails;
            return request;
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public Builder toBuilder() {
        // Only the data fields carry over. A request built from this builder loses its invocation
        // callback and retry configuration unless they are set again.
        return new Builder()
            .opcRequestId(opcRequestId)
            .compartmentId(compartmentId)
            .compartmentIdInSubtree(compartmentIdInSubtree)
            .summarizeMetricsDataDetails(summarizeMetricsDataDetails);
    }

    /**
     * Construct a builder for the {@link SummarizeMetricsDataRequest}.
     * @return builder object
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",opcRequestId=").append(String.valueOf(opcRequestId));
        sb.append(",compartmentId=").append(String.valueOf(compartmentId));
        sb.append(",compartmentIdInSubtree=").append(String.valueOf(compartmentIdInSubtree));
        sb.append(",summarizeMetricsDataDetails=").append(String.valueOf(summarizeMetricsDataDetails));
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
        // BmcRequest state is compared first through super.equals, then each field null-safely.
        // Two requests with all-null fields are equal only if their base state matches.
        return super.equals(o) && Objects.equals(opcRequestId, other.opcRequestId)
                && Objects.equals(compartmentId, other.compartmentId)
                && Objects.equals(compartmentIdInSubtree, other.compartmentIdInSubtree)
                && Objects.equals(summarizeMetricsDataDetails, other.summarizeMetricsDataDetails);
    }

    @Override
    public int hashCode() {
        // A null field adds the constant 43 in place of a hash. With every field null the result
        // is ((((s*59+43)*59+43)*59+43)*59+43), where s is super.hashCode(). Overflow wraps
        // silently, as int arithmetic does.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (opcRequestId == null ? 43 : opcRequestId.hashCode());
        result = result * PRIME + (compartmentId == null ? 43 : compartmentId.hashCode());
        result = result * PRIME + (compartmentIdInSubtree == null ? 43 : compartmentIdInSubtree.hashCode());
        result = result * PRIME + (summarizeMetricsDataDetails == null ? 43 : summarizeMetricsDataDetails.hashCode());
        return result;
    }
}
