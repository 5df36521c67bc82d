/*
 * Wraps one PutMetricTimeSeriesRequest model object as the body of a request; the type argument
 * passed to BmcRequest names that body type. The same field is reachable under two names: the
 * public getter and the @InternalSdk getBody$, and on the Builder, putMetricTimeSeriesRequest and
 * body$. build() stores the model reference, then sets the invocation callback and retry
 * configuration through the base-class setters. equals and hashCode defer to the model's own
 * equals and hashCode.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class PublicMetricTimeSeriesRequest
        extends BmcRequest<PutMetricTimeSeriesRequest> {
    private PutMetricTimeSeriesRequest putMetricTimeSeriesRequest;

    public PutMetricTimeSeriesRequest getPutMetricTimeSeriesRequest() {
        return this.putMetricTimeSeriesRequest;
    }

    /**
     * Returns the same object as getPutMetricTimeSeriesRequest, so both accessors always agree.
     */
    @InternalSdk
    public PutMetricTimeSeriesRequest getBody$() {
        return this.putMetricTimeSeriesRequest;
    }

    public static class Builder
            implements BmcRequest.Builder<PublicMetricTimeSeriesRequest, PutMetricTimeSeriesRequest> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration;
        private PutMetricTimeSeriesRequest putMetricTimeSeriesRequest = null;

        public Builder putMetricTimeSeriesRequest(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest) {
            this.putMetricTimeSeriesRequest = putMetricTimeSeriesRequest;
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

        /**
         * Replaces the body even when o's body is null, and also takes o's callback and retry
         * configuration.
         */
        public Builder copy(PublicMetricTimeSeriesRequest o) {
            putMetricTimeSeriesRequest(o.getPutMetricTimeSeriesRequest());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        public PublicMetricTimeSeriesRequest build() {
            PublicMetricTimeSeriesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Delegates to putMetricTimeSeriesRequest, so whichever of the two setters is called last
         * determines the body.
         */
        @InternalSdk
        public Builder body$(PutMetricTimeSeriesRequest body) {
            putMetricTimeSeriesRequest(body);
            return this;
        }

        public PublicMetricTimeSeriesRequest buildWithoutInvocationCallback() {
            PublicMetricTimeSeriesRequest request = new PublicMetricTimeSeriesRequest();
            // Only the reference is stored. Later changes to that model object are visible through
            // every request and builder that holds it.
            request.putMetricTimeSeriesRequest = this.putMetricTimeSeriesRequest;
            return request;
        }
    }

    /**
     * The new builder shares the same body reference but starts with no callback or retry
     * configuration.
     */
    public Builder toBuilder() {
        return new Builder()
                .putMetricTimeSeriesRequest(this.putMetricTimeSeriesRequest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",putMetricTimeSeriesRequest=").append(String.valueOf(this.putMetricTimeSeriesRequest));
        sb.append(")");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PublicMetricTimeSeriesRequest)) {
            return false;
        }
        PublicMetricTimeSeriesRequest other = (PublicMetricTimeSeriesRequest) o;
        // Body equality is decided by PutMetricTimeSeriesRequest.equals through Objects.equals,
        // and two null bodies count as equal.
        return (super.equals(o)) && (Objects.equals(this.putMetricTimeSeriesRequest, other.putMetricTimeSeriesRequest));
    }

    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (this.putMetricTimeSeriesRequest == null ? 43 : this.putMetricTimeSeriesRequest.hashCode());
        return result;
    }
}
