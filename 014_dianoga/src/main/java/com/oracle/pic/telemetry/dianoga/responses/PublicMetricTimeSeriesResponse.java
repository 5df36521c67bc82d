/*
 * Holds the result of a metric time-series put call: one PutMetricTimeSeriesResponse model object,
 * alongside the status and headers kept by BmcResponse. Despite the similar name, that model
 * object is a separate type from this class and does not extend BmcResponse here. Values go in
 * through the nested Builder, either set one by one or copied from an existing instance, and build
 * calls the private constructor. Equality and hashing use the inherited state plus the wrapped
 * model object.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the publicMetricTimeSeries call.
 */
public class PublicMetricTimeSeriesResponse extends BmcResponse {
    /**
     * The wrapped body object, stored by reference as given; null when the builder never set it.
     */
    private PutMetricTimeSeriesResponse putMetricTimeSeriesResponse;

    public PutMetricTimeSeriesResponse getPutMetricTimeSeriesResponse() {
        return putMetricTimeSeriesResponse;
    }

    /**
     * Parameter names are listed in declaration order for tools that read
     * java.beans.ConstructorProperties.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "putMetricTimeSeriesResponse"})
    private PublicMetricTimeSeriesResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, PutMetricTimeSeriesResponse putMetricTimeSeriesResponse) {
        super(__httpStatusCode__, headers);
        this.putMetricTimeSeriesResponse = putMetricTimeSeriesResponse;
    }

    /**
     * A builder class for the {@link PublicMetricTimeSeriesResponse} object.
     */
    public static class Builder {
        /**
         * A new builder has status 0 and null references, which build carries through unchanged.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private PutMetricTimeSeriesResponse putMetricTimeSeriesResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder putMetricTimeSeriesResponse(PutMetricTimeSeriesResponse putMetricTimeSeriesResponse) {
            this.putMetricTimeSeriesResponse = putMetricTimeSeriesResponse;
            return this;
        }

        /**
         * Copies references only, so o and the resulting builder share the same headers map and
         * body object.
         */
        public Builder copy(PublicMetricTimeSeriesResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            putMetricTimeSeriesResponse(o.getPutMetricTimeSeriesResponse());
            return this;
        }

        public PublicMetricTimeSeriesResponse build() {
            // The body may be null in the result, because no field is validated.
            return new PublicMetricTimeSeriesResponse(__httpStatusCode__, headers, putMetricTimeSeriesResponse);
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
        // String.valueOf prints the text null when no body was set.
        sb.append(",putMetricTimeSeriesResponse=").append(String.valueOf(this.putMetricTimeSeriesResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PublicMetricTimeSeriesResponse)) {
            return false;
        }
        PublicMetricTimeSeriesResponse other = (PublicMetricTimeSeriesResponse) o;
        // Requires the same class or a subclass and equal inherited state, and the wrapped objects
        // must be equal through Objects.equals, which also accepts two nulls.
        return super.equals(o)
                && Objects.equals(this.putMetricTimeSeriesResponse, other.putMetricTimeSeriesResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Folds the body into the inherited hash with factor 59; a null body adds 43. For a super
        // hash of 2 that gives 2 × 59 + 43 = 161.
        result = (result * PRIME) + (this.putMetricTimeSeriesResponse == null ? 43 : this.putMetricTimeSeriesResponse.hashCode());
        return result;
    }
}
