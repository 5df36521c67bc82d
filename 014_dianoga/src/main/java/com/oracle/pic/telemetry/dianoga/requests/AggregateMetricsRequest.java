/*
 * Request for an aggregate-metrics call whose body is a single MetricAggregationRequest. Callers
 * get a Builder from builder(), set the body with metricAggregationRequest() or body$(),
 * optionally set an invocation callback and a retry configuration, and call build(). build() first
 * creates a request holding only the body and then applies the two settings through the base-class
 * setters. getBody$ returns the stored body through the BmcRequest body hook.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationRequest;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class AggregateMetricsRequest extends BmcRequest<MetricAggregationRequest> {

    private MetricAggregationRequest metricAggregationRequest;

    public MetricAggregationRequest getMetricAggregationRequest() {
        return metricAggregationRequest;
    }

    /**
     * Returns the same object as getMetricAggregationRequest; a request built without a body
     * returns null here.
     */
    @Override
    @InternalSdk
    public MetricAggregationRequest getBody$(){
        return this.metricAggregationRequest;
    }

    /**
     * Holds the body and the two call settings until build(); each setter returns this builder so
     * calls chain.
     */
    public static class Builder implements BmcRequest.Builder<AggregateMetricsRequest, MetricAggregationRequest> {

        private MetricAggregationRequest metricAggregationRequest;

        public Builder metricAggregationRequest(MetricAggregationRequest metricAggregationRequest) {
            this.metricAggregationRequest = metricAggregationRequest;
            return this;
        }

        /**
         * Stays null unless invocationCallback() is called, and build() passes that null on to the
         * request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public AggregateMetricsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Like the callback, null by default and copied onto the request as is by build().
         */
        private RetryConfiguration retryConfiguration = null;

        public AggregateMetricsRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Reads all three values from o through its getters, overwriting anything already set on
         * this builder; a null o throws NullPointerException.
         */
        @Override
        public AggregateMetricsRequest.Builder copy(AggregateMetricsRequest o) {
            this.metricAggregationRequest(o.getMetricAggregationRequest());
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The body is set by buildWithoutInvocationCallback, and only then are the callback and
         * retry settings applied, so this is the one build path that carries both.
         */
        @Override
        public AggregateMetricsRequest build() {
            final AggregateMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Forwards to metricAggregationRequest, so the generic body setter and the named setter
         * share one field.
         */
        @Override
        @InternalSdk
        public AggregateMetricsRequest.Builder body$(MetricAggregationRequest body) {
            return metricAggregationRequest(body);
        }

        /**
         * Copies the body alone; the returned request has no callback or retry configuration set
         * by this builder.
         */
        public AggregateMetricsRequest buildWithoutInvocationCallback() {
            AggregateMetricsRequest request = new AggregateMetricsRequest();
            request.metricAggregationRequest = this.metricAggregationRequest;
            return request;
        }
    }

    /**
     * Only the body is carried over, so a request rebuilt from this builder has no callback or
     * retry configuration unless set again; Builder.copy carries all three.
     */
    public AggregateMetricsRequest.Builder toBuilder() {
        return new AggregateMetricsRequest.Builder().metricAggregationRequest(metricAggregationRequest);
    }

    public static AggregateMetricsRequest.Builder builder() {
        return new AggregateMetricsRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",metricAggregationRequest=").append(String.valueOf(metricAggregationRequest));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Base-class state is compared first, then the body by Objects.equals, so two requests without
     * a body match if their base state does.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AggregateMetricsRequest)) {
            return false;
        }
        AggregateMetricsRequest other = (AggregateMetricsRequest) o;
        return super.equals(o) && Objects.equals(metricAggregationRequest, other.metricAggregationRequest);
    }

    /**
     * Starting from the base hash h, a null body gives h*59+43.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (metricAggregationRequest == null ? 43 : metricAggregationRequest.hashCode());
        return result;
    }
}
