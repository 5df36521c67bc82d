// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.requests.PostMetricDataRequest.
package com.oracle.bmc.monitoring.requests;

import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class PostMetricDataRequest extends BmcRequest<PostMetricDataDetails> {
    private PostMetricDataDetails postMetricDataDetails;
    private String opcRequestId;

    public static Builder builder() { return new Builder(); }

    public PostMetricDataDetails getPostMetricDataDetails() { return postMetricDataDetails; }

    public String getOpcRequestId() { return opcRequestId; }

    @Override
    public PostMetricDataDetails getBody$() { return postMetricDataDetails; }

    @Override
    public String toString() {
        return "PostMetricDataRequest(opcRequestId=" + opcRequestId + ", postMetricDataDetails=" + postMetricDataDetails + ")";
    }

    public static class Builder {
        private PostMetricDataDetails postMetricDataDetails;
        private String opcRequestId;
        private Consumer<Invocation.Builder> invocationCallback;
        private RetryConfiguration retryConfiguration;

        public Builder postMetricDataDetails(PostMetricDataDetails v) { this.postMetricDataDetails = v; return this; }

        public Builder opcRequestId(String v) { this.opcRequestId = v; return this; }

        public Builder invocationCallback(Consumer<Invocation.Builder> v) { this.invocationCallback = v; return this; }

        public Builder retryConfiguration(RetryConfiguration v) { this.retryConfiguration = v; return this; }

        public PostMetricDataRequest build() {
            // A missing body makes build throw NullPointerException in this stub, while the SDK's
            // request builder accepts it and the check happens when the client's postMetricData
            // call runs.
            if (postMetricDataDetails == null) {
                throw new NullPointerException("postMetricDataDetails is required");
            }
            PostMetricDataRequest r = new PostMetricDataRequest();
            r.postMetricDataDetails = postMetricDataDetails;
            r.opcRequestId = opcRequestId;
            r.setInvocationCallback(invocationCallback);
            r.setRetryConfiguration(retryConfiguration);
            return r;
        }
    }
}
