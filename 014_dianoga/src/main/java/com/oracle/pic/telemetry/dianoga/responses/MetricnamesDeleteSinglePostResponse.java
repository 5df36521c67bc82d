/*
 * Wraps the result of a metricnamesDeleteSinglePost call: one DeleteSingleMetricNameResponse model
 * plus the status code and headers held by BmcResponse. Instances are made only through Builder.
 * Its setters or copy fill in the values, and build passes them to the private constructor.
 * Nothing can be reassigned after that. equals and hashCode extend the inherited ones with the
 * model field, and toString prints it after the inherited text.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the metricnamesDeleteSinglePost call.
 */
public class MetricnamesDeleteSinglePostResponse extends BmcResponse {
    /**
     * Set once in the constructor and never reassigned; null if the builder was not given a model.
     */
    private DeleteSingleMetricNameResponse deleteSingleMetricNameResponse;

    public DeleteSingleMetricNameResponse getDeleteSingleMetricNameResponse() {
        return deleteSingleMetricNameResponse;
    }

    /**
     * Names each constructor parameter in order for java.beans tools, so the array and the
     * signature must change together.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "deleteSingleMetricNameResponse"})
    private MetricnamesDeleteSinglePostResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, DeleteSingleMetricNameResponse deleteSingleMetricNameResponse) {
        // The super call stores the status and headers first, as Java requires before any field
        // assignment.
        super(__httpStatusCode__, headers);
        this.deleteSingleMetricNameResponse = deleteSingleMetricNameResponse;
    }

    /**
     * A builder class for the {@link MetricnamesDeleteSinglePostResponse} object.
     */
    public static class Builder {
        /**
         * Fields the caller skips keep their defaults, status 0 and null references, and build
         * does not reject them.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private DeleteSingleMetricNameResponse deleteSingleMetricNameResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder deleteSingleMetricNameResponse(DeleteSingleMetricNameResponse deleteSingleMetricNameResponse) {
            this.deleteSingleMetricNameResponse = deleteSingleMetricNameResponse;
            return this;
        }

        /**
         * Takes the inherited status and headers from o as well as the model, so the new builder
         * starts out identical to o and shares its model object.
         */
        public Builder copy(MetricnamesDeleteSinglePostResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            deleteSingleMetricNameResponse(o.getDeleteSingleMetricNameResponse());
            return this;
        }

        public MetricnamesDeleteSinglePostResponse build() {
            // Each call returns a new response, so one builder can be changed and built again
            // without affecting earlier results.
            return new MetricnamesDeleteSinglePostResponse(__httpStatusCode__, headers, deleteSingleMetricNameResponse);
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
        // A null model appears as the text null, so the field label is always present.
        sb.append(",deleteSingleMetricNameResponse=").append(String.valueOf(this.deleteSingleMetricNameResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricnamesDeleteSinglePostResponse)) {
            return false;
        }
        MetricnamesDeleteSinglePostResponse other = (MetricnamesDeleteSinglePostResponse) o;
        // Equality requires the inherited comparison to succeed and the two models to be equal,
        // with two nulls counting as equal.
        return super.equals(o)
                && Objects.equals(this.deleteSingleMetricNameResponse, other.deleteSingleMetricNameResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With an inherited hash of 1 and a null model the result is 1*59+43 = 102; with a model
        // hash of 8 it is 1*59+8 = 67.
        result = (result * PRIME) + (this.deleteSingleMetricNameResponse == null ? 43 : this.deleteSingleMetricNameResponse.hashCode());
        return result;
    }
}
