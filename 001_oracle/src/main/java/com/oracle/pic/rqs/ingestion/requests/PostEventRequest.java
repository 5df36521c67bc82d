/*
 * Carries one Event and an optional request id for a post call, plus the per-request invocation
 * callback and retry configuration held by BmcRequest. Lombok generates the event and opcRequestId
 * builder methods into the Builder declared here, and build wraps the generated build to attach
 * the two extra settings.
 */
package com.oracle.pic.rqs.ingestion.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rqs.ingestion.model.Event;

import javax.ws.rs.client.Invocation;

/**
 * HTTP request for post
 *
 */
@lombok.Getter
public class PostEventRequest extends BmcRequest {
    /**
     * Lombok's generated build method is renamed so the hand-written build below can call it and
     * then set the two fields the constructor does not take.
     */
    @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
    PostEventRequest(Event event, String opcRequestId) {
        this.event = event;
        this.opcRequestId = opcRequestId;
    }


    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        private RetryConfiguration retryConfiguration = null;
        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * copy carries over the source's callback and retry configuration as well as its own two
         * fields.
         */
        public Builder copy(PostEventRequest o) {
            event(o.getEvent());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        public PostEventRequest build() {
            PostEventRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
    }

    /**
     * Event
     */
    private Event event;
    /**
     * Unique identifier for the request.
     */
    private String opcRequestId;

    public static PostEventRequest.Builder builder() {
        return new PostEventRequest.Builder();
    }
}
