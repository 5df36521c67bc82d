/*
 * Holds the result of a postMetricData call: the status code and headers kept by the BmcResponse
 * superclass, plus a request id and a details body. Instances can only be made through the nested
 * Builder, whose setters each return the builder for chaining. builder() starts an empty one, copy
 * seeds it from an existing response, and build passes every field to the private constructor.
 * toString, equals and hashCode each combine the superclass state with the two local fields.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataResponseDetails;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for a postMetricData call.
 */
public class PostMetricDataResponse extends BmcResponse {
    /**
     * The request id of the call.
     */
    private String opcRequestId;

    /**
     * The PostMetricDataResponseDetails returned by the call.
     */
    private PostMetricDataResponseDetails postMetricDataResponseDetails;

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public PostMetricDataResponseDetails getPostMetricDataResponseDetails() {
        return postMetricDataResponseDetails;
    }

    /**
     * Private, so outside code must go through the Builder; the annotation maps the parameters to
     * property names in order.
     */
    @ConstructorProperties({
        "__httpStatusCode__",
        "headers",
        "opcRequestId",
        "postMetricDataResponseDetails"
    })
    private PostMetricDataResponse(int __httpStatusCode__,
                     MultivaluedMap<String, String> headers,
                     String opcRequestId,
                     PostMetricDataResponseDetails postMetricDataResponseDetails) {
        super(__httpStatusCode__, headers);
        this.opcRequestId = opcRequestId;
        this.postMetricDataResponseDetails = postMetricDataResponseDetails;
    }

    /**
     * A builder class for the {@link PostMetricDataResponse} object.
     */
    public static class Builder {
        /**
         * Setters that are never called leave these at Java defaults (0 for the status code, null
         * for the rest), and build passes them on without checks.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private String opcRequestId;
        private PostMetricDataResponseDetails postMetricDataResponseDetails;

        public PostMetricDataResponse.Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public PostMetricDataResponse.Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public PostMetricDataResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public PostMetricDataResponse.Builder postMetricDataResponseDetails(
            PostMetricDataResponseDetails postMetricDataResponseDetails) {
            this.postMetricDataResponseDetails = postMetricDataResponseDetails;
            return this;
        }

        /**
         * Reads through the public getters, so setters called after copy override the copied
         * values; returns the same builder.
         */
        public PostMetricDataResponse.Builder copy(PostMetricDataResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            opcRequestId(o.getOpcRequestId());
            postMetricDataResponseDetails(o.getPostMetricDataResponseDetails());
            return this;
        }

        /**
         * Each call creates a new response from the current builder state, so one builder can
         * produce several equal instances.
         */
        public PostMetricDataResponse build() {
            return new PostMetricDataResponse(
                    __httpStatusCode__,
                    headers,
                    opcRequestId,
                    postMetricDataResponseDetails
            );
        }
    }

    public static PostMetricDataResponse.Builder builder() {
        return new PostMetricDataResponse.Builder();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        // String.valueOf prints "null" for an unset field instead of throwing.
        sb.append(",opcRequestId=").append(String.valueOf(this.opcRequestId));
        sb.append(",postMetricDataResponseDetails=")
                .append(String.valueOf(this.postMetricDataResponseDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof check means a subclass instance can compare equal if its fields match.
        if (!(o instanceof PostMetricDataResponse)) {
            return false;
        }

        PostMetricDataResponse other = (PostMetricDataResponse) o;
        // The superclass comparison runs first, so status code and headers, as compared by
        // BmcResponse, must match before the local fields are checked.
        return super.equals(o)
                && Objects.equals(opcRequestId, other.opcRequestId)
                && Objects.equals(postMetricDataResponseDetails, other.postMetricDataResponseDetails);
    }

    @Override
    public int hashCode() {
        // Each field uses 43 when null. With a superclass hash of 0 and both fields null, the
        // result is (0*59+43)*59+43 = 2580. Larger values wrap on int overflow without error.
        final int PRIME = 59;
        int result = super.hashCode();
        result = (result * PRIME)
                + (opcRequestId == null ? 43 : opcRequestId.hashCode());
        result = (result * PRIME)
                + (postMetricDataResponseDetails == null ? 43 : postMetricDataResponseDetails.hashCode());
        return result;
    }
}
