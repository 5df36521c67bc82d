package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Parameters for reading one transfer job. Only the builder creates instances, since the
 * constructor is package-private.
 */
public class GetTransferJobRequest extends BmcRequest {

    /**
     * The transfer job ID.
     *
     */
    private String id;

    /**
     * Unique Oracle-assigned identifier for the request.
     *                             If you need to contact Oracle about a particular request, please provide the request ID.
     *
     */
    private String opcRequestId;

    /**
     * The argument order is id, then opcRequestId. Both are Strings, so a swap still compiles.
     */
    GetTransferJobRequest(String id, String opcRequestId) {
        this.id = id;
        this.opcRequestId = opcRequestId;
    }

    public static GetTransferJobRequest.Builder builder() {
        return new GetTransferJobRequest.Builder();
    }

    public String getId() {
        return this.id;
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public static class Builder {

        private String id;

        private String opcRequestId;

        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferJobRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferJobRequest.Builder copy(GetTransferJobRequest o) {
            // Each field, the callback included, is replaced from the source, null values too.
            id(o.getId());

            opcRequestId(o.getOpcRequestId());

            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferJobRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferJobRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferJobRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferJobRequest
         */
        public GetTransferJobRequest build(){
            // The callback is attached after construction. With no earlier call to
            // invocationCallback, null is set.
            GetTransferJobRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        public GetTransferJobRequest.Builder id(String id) {
            this.id = id;
            return this;
        }

        public GetTransferJobRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Build the instance of GetTransferJobRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferJobRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferJobRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link GetTransferJobRequest.Builder#build()} method to build an instance.
         *
         * @return instance of GetTransferJobRequest
         */
        public GetTransferJobRequest buildWithoutInvocationCallback(){
            // Values go through unchecked, so a missing id is not caught here.
            return new GetTransferJobRequest(id, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            return "GetTransferJobRequest.Builder(id=" + this.id + ", opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
