/*
 * Pairs the HTTP status code and headers kept by BmcResponse with a MetricAggregationResponse.
 * Instances come only from Builder.build(), because the constructor is private. copy() reads an
 * existing response back into a Builder so a value can be changed and a new response built. There
 * are no setters, so a response keeps the values it was built with.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the aggregateMetrics call.
 */
public class AggregateMetricsResponse extends BmcResponse {
    private MetricAggregationResponse metricAggregationResponse;

    public MetricAggregationResponse getMetricAggregationResponse() {
        return metricAggregationResponse;
    }

    /**
     * ConstructorProperties records the parameter names for java.beans tools, and the names must
     * stay in the same order as the parameters.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "metricAggregationResponse"})
    private AggregateMetricsResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, MetricAggregationResponse metricAggregationResponse) {
        super(__httpStatusCode__, headers);
        this.metricAggregationResponse = metricAggregationResponse;
    }

    /**
     * A builder class for the {@link AggregateMetricsResponse} object.
     */
    public static class Builder {
        /**
         * If never set, the status code stays at the int default of 0 while headers and the
         * aggregation stay null; build() checks none of them.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private MetricAggregationResponse metricAggregationResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder metricAggregationResponse(MetricAggregationResponse metricAggregationResponse) {
            this.metricAggregationResponse = metricAggregationResponse;
            return this;
        }

        /**
         * Reads the status and headers through BmcResponse's getters, so a response built right
         * after this matches o field for field.
         */
        public Builder copy(AggregateMetricsResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            metricAggregationResponse(o.getMetricAggregationResponse());
            return this;
        }

        public AggregateMetricsResponse build() {
            return new AggregateMetricsResponse(__httpStatusCode__, headers, metricAggregationResponse);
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
        sb.append(",metricAggregationResponse=").append(String.valueOf(this.metricAggregationResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AggregateMetricsResponse)) {
            return false;
        }
        AggregateMetricsResponse other = (AggregateMetricsResponse) o;
        // Equality needs super.equals to agree first, then the aggregation to match under
        // Objects.equals, where two nulls count as equal.
        return super.equals(o)
                && Objects.equals(this.metricAggregationResponse, other.metricAggregationResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h the result is h*59 plus the aggregation's hash, or h*59+43 when it is
        // null.
        result = (result * PRIME) + (this.metricAggregationResponse == null ? 43 : this.metricAggregationResponse.hashCode());
        return result;
    }
}
