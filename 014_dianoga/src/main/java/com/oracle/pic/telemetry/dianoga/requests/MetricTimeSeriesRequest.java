/*
 * Wraps one PutMetricTimeSeriesRequest as the body of an SDK request, built through the nested
 * Builder. Either putMetricTimeSeriesRequest() or body$() can set the body, and both write the
 * same field. getPutMetricTimeSeriesRequest() and getBody$() both read that field. build() stores
 * the body and then attaches the builder's invocation callback and retry configuration.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * The type argument sets the body type, which is why getBody$ and body$ are typed to
 * PutMetricTimeSeriesRequest.
 */
public class MetricTimeSeriesRequest extends BmcRequest<PutMetricTimeSeriesRequest> {
    private PutMetricTimeSeriesRequest putMetricTimeSeriesRequest;

    public PutMetricTimeSeriesRequest getPutMetricTimeSeriesRequest () { return this.putMetricTimeSeriesRequest; }

    /**
     * Returns the same reference as getPutMetricTimeSeriesRequest(), which is null when no body
     * was given.
     */
    @InternalSdk
    @Override
    public PutMetricTimeSeriesRequest getBody$() { return this.putMetricTimeSeriesRequest; }

    public static class Builder implements BmcRequest.Builder<MetricTimeSeriesRequest, PutMetricTimeSeriesRequest> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;

        private PutMetricTimeSeriesRequest putMetricTimeSeriesRequest = null;

        public MetricTimeSeriesRequest.Builder putMetricTimeSeriesRequest(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest) {
            this.putMetricTimeSeriesRequest = putMetricTimeSeriesRequest;
            return this;
        }

        public MetricTimeSeriesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public MetricTimeSeriesRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Takes the body, callback and retry configuration from o, overwriting this builder's
         * values even with null; the body object is shared by reference.
         */
        @Override
        public MetricTimeSeriesRequest.Builder copy(MetricTimeSeriesRequest o) {
            putMetricTimeSeriesRequest(o.getPutMetricTimeSeriesRequest());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public MetricTimeSeriesRequest build() {
            MetricTimeSeriesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Routes through the named setter so that both ways of supplying the body update one
         * field.
         */
        @InternalSdk
        @Override
        public MetricTimeSeriesRequest.Builder body$(PutMetricTimeSeriesRequest body) {
            putMetricTimeSeriesRequest(body);
            return this;
        }

        /**
         * Sets only the body; build() adds the callback and retry configuration afterwards.
         */
        public MetricTimeSeriesRequest buildWithoutInvocationCallback() {
            MetricTimeSeriesRequest request = new MetricTimeSeriesRequest();
            request.putMetricTimeSeriesRequest = putMetricTimeSeriesRequest;
            return request;
        }
    }

    /**
     * Only the body is carried into the new builder, so the callback and retry configuration start
     * out null there.
     */
    public MetricTimeSeriesRequest.Builder toBuilder() {
        return new MetricTimeSeriesRequest.Builder()
            .putMetricTimeSeriesRequest(putMetricTimeSeriesRequest);
    }

    public static MetricTimeSeriesRequest.Builder builder() {
        return new MetricTimeSeriesRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",putMetricTimeSeriesRequest=").append(String.valueOf(this.putMetricTimeSeriesRequest));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Equal when super.equals holds and the bodies match by Objects.equals, so equality depends on
     * the body type's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricTimeSeriesRequest)) {
            return false;
        }
        MetricTimeSeriesRequest other = (MetricTimeSeriesRequest) o;
        return super.equals(o)
            && Objects.equals(this.putMetricTimeSeriesRequest, other.putMetricTimeSeriesRequest);
    }

    /**
     * With a null body the result is super.hashCode() * 59 + 43; otherwise the body's hashCode is
     * added after the multiply.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.putMetricTimeSeriesRequest == null ? 43 : this.putMetricTimeSeriesRequest.hashCode());
        return result;
    }
}
