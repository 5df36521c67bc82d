/*
 * Response of a post call, holding only the request id; code outside the package creates it
 * through the static builder method, since both constructors are package-private.
 */
package com.oracle.pic.rqs.ingestion.responses;

/**
 * HTTP Response content for PostEvent
 *
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Getter
public class PostEventResponse {
    /**
     * Unique identifier for the request.
     */
    private String opcRequestId;

    public static class Builder {
        private String opcRequestId;

        /**
         * copy takes the source's request id, overwriting any value set earlier on this builder.
         */
        public Builder copy(PostEventResponse o) {
            opcRequestId(o.getOpcRequestId());
            return this;
        }

        Builder() {}

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Builds a new response on each call, so one builder can produce several instances.
         */
        public PostEventResponse build() {
            PostEventResponse __instance__ = new PostEventResponse(
                    opcRequestId
            );
            return __instance__;
        }

        @Override
        public String toString() {
            return "PostEventResponse.Builder(opcRequestId=" + opcRequestId + ")";
        }
    }

    public static PostEventResponse.Builder builder() {
        return new PostEventResponse.Builder();
    }
}
