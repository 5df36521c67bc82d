/*
 * Wraps the result of a getAggregatedMetrics call: one GetAggregatedMetricsQueryResponse model
 * alongside the status code and headers stored by BmcResponse. The field is named
 * getAggregatedMetricsQueryResponse, so its accessor is getGetAggregatedMetricsQueryResponse, and
 * copy depends on that name. Instances come only from the Builder, whose build passes the
 * collected values to the private constructor. equals and hashCode combine the inherited state
 * with this one field.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the getAggregatedMetrics call.
 */
public class GetAggregatedMetricsResponse extends BmcResponse {
    /**
     * The model type is fully qualified because the file imports no class of that name; it holds
     * null when the builder never set it.
     */
    private com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse getAggregatedMetricsQueryResponse;

    public com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse getGetAggregatedMetricsQueryResponse() {
        return getAggregatedMetricsQueryResponse;
    }

    /**
     * The property names follow the constructor parameters one for one, so renaming or reordering
     * a parameter means updating this array too.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "getAggregatedMetricsQueryResponse"})
    private GetAggregatedMetricsResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse getAggregatedMetricsQueryResponse) {
        // Status code and headers must reach BmcResponse before this class assigns its own field.
        super(__httpStatusCode__, headers);
        this.getAggregatedMetricsQueryResponse = getAggregatedMetricsQueryResponse;
    }

    /**
     * A builder class for the {@link GetAggregatedMetricsResponse} object.
     */
    public static class Builder {
        /**
         * Status defaults to 0 and references to null until set; build accepts these as they are.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse getAggregatedMetricsQueryResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder getAggregatedMetricsQueryResponse(com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse getAggregatedMetricsQueryResponse) {
            this.getAggregatedMetricsQueryResponse = getAggregatedMetricsQueryResponse;
            return this;
        }

        /**
         * Reads the inherited status and headers from o as well as the model, so the builder
         * mirrors o fully; the model object is shared between both responses.
         */
        public Builder copy(GetAggregatedMetricsResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            getAggregatedMetricsQueryResponse(o.getGetAggregatedMetricsQueryResponse());
            return this;
        }

        public GetAggregatedMetricsResponse build() {
            // Creates a fresh response each time, using whatever the builder holds at that moment.
            return new GetAggregatedMetricsResponse(__httpStatusCode__, headers, getAggregatedMetricsQueryResponse);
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
        // A null model prints as null, so the field label always appears in the output.
        sb.append(",getAggregatedMetricsQueryResponse=").append(String.valueOf(this.getAggregatedMetricsQueryResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetAggregatedMetricsResponse)) {
            return false;
        }
        GetAggregatedMetricsResponse other = (GetAggregatedMetricsResponse) o;
        // Responses are equal only if the inherited comparison passes and the two models are equal
        // or both null.
        return super.equals(o)
                && Objects.equals(this.getAggregatedMetricsQueryResponse, other.getAggregatedMetricsQueryResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // If super.hashCode() gave 3 and the model were null, the result would be 3*59+43 = 220;
        // int overflow wraps for large values.
        result = (result * PRIME) + (this.getAggregatedMetricsQueryResponse == null ? 43 : this.getAggregatedMetricsQueryResponse.hashCode());
        return result;
    }
}
