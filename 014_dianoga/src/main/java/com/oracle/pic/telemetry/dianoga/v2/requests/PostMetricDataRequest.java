/*
 * Builds a request that carries PostMetricDataDetails as its body together with a separate
 * opcRequestId string. The nested Builder gathers both values, an invocation callback and a retry
 * configuration through Lombok-generated chaining setters. build first assembles the two data
 * fields through buildWithoutInvocationCallback and then sets the callback and retry configuration
 * on the result. equals, hashCode and toString cover both fields after the superclass part.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Setter;
import lombok.experimental.Accessors;

public class PostMetricDataRequest extends BmcRequest<PostMetricDataDetails> {

    /**
     * Not part of the body: getBody$ returns only the metric details, and this field is filled
     * only by buildWithoutInvocationCallback from the builder's value.
     */
    private String opcRequestId;

    public String getOpcRequestId() {
        return opcRequestId;
    }

    private PostMetricDataDetails postMetricDataDetails;

    public PostMetricDataDetails getPostMetricDataDetails() {
        return postMetricDataDetails;
    }

    @InternalSdk
    @Override
    public PostMetricDataDetails getBody$() {
        return postMetricDataDetails;
    }

    @Setter
    @Accessors(fluent = true, chain = true)
    public static class Builder implements BmcRequest.Builder<PostMetricDataRequest, PostMetricDataDetails> {
        private Consumer<Invocation.Builder> invocationCallback = null;

        private RetryConfiguration retryConfiguration = null;

        private String opcRequestId = null;

        private PostMetricDataDetails postMetricDataDetails = null;

        /**
         * Copies the identifier, the details, the callback and the retry configuration. Null
         * values in the source replace anything already set on this builder.
         */
        @Override
        public PostMetricDataRequest.Builder copy(PostMetricDataRequest o) {
            opcRequestId(o.getOpcRequestId());
            postMetricDataDetails(o.getPostMetricDataDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public PostMetricDataRequest build() {
            PostMetricDataRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @com.oracle.bmc.InternalSdk
        @Override
        public PostMetricDataRequest.Builder body$(PostMetricDataDetails body) {
            postMetricDataDetails(body);
            return this;
        }

        /**
         * Assigns both data fields directly to the new instance. The callback and the retry
         * configuration are applied only by build.
         */
        public PostMetricDataRequest buildWithoutInvocationCallback() {
            PostMetricDataRequest request = new PostMetricDataRequest();
            request.opcRequestId = opcRequestId;
            request.postMetricDataDetails = postMetricDataDetails;
            return request;
        }
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public PostMetricDataRequest.Builder toBuilder() {
        // Carries over the identifier and the details but not the callback or the retry
        // configuration, which copy would include.
        return new PostMetricDataRequest.Builder()
            .opcRequestId(opcRequestId)
            .postMetricDataDetails(postMetricDataDetails);
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public static PostMetricDataRequest.Builder builder() {
        return new PostMetricDataRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",opcRequestId=").append(String.valueOf(opcRequestId));
        sb.append(",postMetricDataDetails=").append(String.valueOf(postMetricDataDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostMetricDataRequest)) {
            return false;
        }
        PostMetricDataRequest other = (PostMetricDataRequest) o;
        // Both fields are compared with Objects.equals, so two null identifiers count as equal;
        // super.equals must also agree.
        return super.equals(o) && Objects.equals(opcRequestId, other.opcRequestId)
            && Objects.equals(postMetricDataDetails, other.postMetricDataDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (opcRequestId == null ? 43 : opcRequestId.hashCode());
        // Each field folds in as result * 59 plus its hash, or 43 when it is null. With a
        // superclass hash of 1 and both fields null: (1 * 59 + 43) * 59 + 43 = 102 * 59 + 43 =
        // 6061.
        result = result * PRIME + (postMetricDataDetails == null ? 43 : postMetricDataDetails.hashCode());
        return result;
    }
}
