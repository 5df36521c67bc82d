/*
 * Carries the result of a getMetrics call: one GetMetricsQueryResponse model plus the status code
 * and headers kept by BmcResponse. The private constructor is reached only through Builder, which
 * gathers values from setters or from copy before build. The stored values never change after
 * construction, and equals, hashCode and toString cover both the inherited state and this field.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the getMetrics call.
 */
public class GetMetricsResponse extends BmcResponse {
    /**
     * Fully qualified because the model class is not imported; null unless the builder was given a
     * value.
     */
    private com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse getMetricsQueryResponse;

    public com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse getGetMetricsQueryResponse() {
        return getMetricsQueryResponse;
    }

    /**
     * Names the constructor parameters in declaration order for java.beans tools; keep this list
     * and the parameter list in step.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "getMetricsQueryResponse"})
    private GetMetricsResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse getMetricsQueryResponse) {
        // Java requires the super call first, so status and headers are stored before the model
        // field.
        super(__httpStatusCode__, headers);
        this.getMetricsQueryResponse = getMetricsQueryResponse;
    }

    /**
     * A builder class for the {@link GetMetricsResponse} object.
     */
    public static class Builder {
        /**
         * Anything not set stays at its default of 0 or null, because build performs no checks.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse getMetricsQueryResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder getMetricsQueryResponse(com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse getMetricsQueryResponse) {
            this.getMetricsQueryResponse = getMetricsQueryResponse;
            return this;
        }

        /**
         * Takes status, headers and model from o, so a caller can copy a response and replace just
         * the model; the references are shared, not cloned.
         */
        public Builder copy(GetMetricsResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            getMetricsQueryResponse(o.getGetMetricsQueryResponse());
            return this;
        }

        public GetMetricsResponse build() {
            // Every call returns a new response built from the builder's current values.
            return new GetMetricsResponse(__httpStatusCode__, headers, getMetricsQueryResponse);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        // String.valueOf prints null for a missing model instead of throwing.
        sb.append(",getMetricsQueryResponse=").append(String.valueOf(this.getMetricsQueryResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetMetricsResponse)) {
            return false;
        }
        GetMetricsResponse other = (GetMetricsResponse) o;
        // Equal only when the inherited comparison succeeds and the models match, with two nulls
        // counted as a match.
        return super.equals(o)
                && Objects.equals(this.getMetricsQueryResponse, other.getMetricsQueryResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With an inherited hash of 5 and a model whose hash is 10, the result is 5*59+10 = 305; a
        // null model would add 43 instead, giving 338.
        result = (result * PRIME) + (this.getMetricsQueryResponse == null ? 43 : this.getMetricsQueryResponse.hashCode());
        return result;
    }
}
