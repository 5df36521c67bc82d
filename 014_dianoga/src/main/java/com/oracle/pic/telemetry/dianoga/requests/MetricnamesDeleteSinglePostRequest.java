/*
 * Wraps one DeleteSingleMetricNameRequest as the body of an SDK request that is assembled through
 * the nested Builder. The body may arrive through the named setter or through body$(), and both
 * write one field. getDeleteSingleMetricNameRequest() and getBody$() read that field back. build()
 * first stores the body and then applies the builder's invocation callback and retry
 * configuration. equals and hashCode combine the superclass result with the body.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameRequest;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * The type argument names the body type and fixes the signatures of getBody$ and body$ below.
 */
public class MetricnamesDeleteSinglePostRequest extends BmcRequest<DeleteSingleMetricNameRequest> {
    private DeleteSingleMetricNameRequest deleteSingleMetricNameRequest;

    public DeleteSingleMetricNameRequest getDeleteSingleMetricNameRequest () { return this.deleteSingleMetricNameRequest; }

    /**
     * Returns the same object as getDeleteSingleMetricNameRequest(), or null when the builder
     * never received a body.
     */
    @InternalSdk
    @Override
    public DeleteSingleMetricNameRequest getBody$() { return this.deleteSingleMetricNameRequest; }

    public static class Builder implements BmcRequest.Builder<MetricnamesDeleteSinglePostRequest, DeleteSingleMetricNameRequest> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;

        /**
         * Starts as null, so building without setting a body yields a request whose body is null.
         */
        private DeleteSingleMetricNameRequest deleteSingleMetricNameRequest = null;

        public MetricnamesDeleteSinglePostRequest.Builder deleteSingleMetricNameRequest(DeleteSingleMetricNameRequest deleteSingleMetricNameRequest) {
            this.deleteSingleMetricNameRequest = deleteSingleMetricNameRequest;
            return this;
        }

        public MetricnamesDeleteSinglePostRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public MetricnamesDeleteSinglePostRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Replaces the body, callback and retry configuration with those of o, null values
         * included; the body is shared by reference, not duplicated.
         */
        @Override
        public MetricnamesDeleteSinglePostRequest.Builder copy(MetricnamesDeleteSinglePostRequest o) {
            deleteSingleMetricNameRequest(o.getDeleteSingleMetricNameRequest());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public MetricnamesDeleteSinglePostRequest build() {
            MetricnamesDeleteSinglePostRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Delegates to deleteSingleMetricNameRequest(), so body$ and the named setter overwrite
         * each other.
         */
        @InternalSdk
        @Override
        public MetricnamesDeleteSinglePostRequest.Builder body$(DeleteSingleMetricNameRequest body) {
            deleteSingleMetricNameRequest(body);
            return this;
        }

        /**
         * Assigns only the body to a new instance; build() sets the callback and retry
         * configuration after this returns.
         */
        public MetricnamesDeleteSinglePostRequest buildWithoutInvocationCallback() {
            MetricnamesDeleteSinglePostRequest request = new MetricnamesDeleteSinglePostRequest();
            request.deleteSingleMetricNameRequest = deleteSingleMetricNameRequest;
            return request;
        }
    }

    /**
     * Passes just the body to the new builder, so the callback and retry configuration are not
     * carried over and are null on rebuild.
     */
    public MetricnamesDeleteSinglePostRequest.Builder toBuilder() {
        return new MetricnamesDeleteSinglePostRequest.Builder()
            .deleteSingleMetricNameRequest(deleteSingleMetricNameRequest);
    }

    public static MetricnamesDeleteSinglePostRequest.Builder builder() {
        return new MetricnamesDeleteSinglePostRequest.Builder();
    }

    /**
     * Shows super and then the body inside parentheses, writing null through String.valueOf when
     * no body is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",deleteSingleMetricNameRequest=").append(String.valueOf(this.deleteSingleMetricNameRequest));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricnamesDeleteSinglePostRequest)) {
            return false;
        }
        MetricnamesDeleteSinglePostRequest other = (MetricnamesDeleteSinglePostRequest) o;
        return super.equals(o)
            && Objects.equals(this.deleteSingleMetricNameRequest, other.deleteSingleMetricNameRequest);
    }

    /**
     * Starts from super.hashCode() and computes result * 59 plus the body's hash, or 43 when the
     * body is null, matching the fields used by equals.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.deleteSingleMetricNameRequest == null ? 43 : this.deleteSingleMetricNameRequest.hashCode());
        return result;
    }
}
