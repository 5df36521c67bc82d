/*
 * Carries the job id, the changes, an if-match etag and a request id for updating a transfer job,
 * assembled through a Lombok builder whose build also attaches an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.UpdateTransferJobDetails;

import javax.ws.rs.client.Invocation;

/**
 * Changes a transfer job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferJobRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * The changes.
     */
    private UpdateTransferJobDetails updateTransferJobDetails;

    /**
     * Etag the job must still have.
     */
    private String ifMatch;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder {
        /**
         * Held on the builder because the callback lives on BmcRequest; null unless set.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies the four fields and the callback, so the copy targets the same job with the same
         * etag and tracing id until they are set again.
         */
        public Builder copy(UpdateTransferJobRequest o) {
            id(o.getId());
            updateTransferJobDetails(o.getUpdateTransferJobDetails());
            ifMatch(o.getIfMatch());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferJobRequest build() {
            // Lombok fields first, then the callback.
            UpdateTransferJobRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
