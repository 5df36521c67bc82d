package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * The package-private constructor makes the builder the only way in from other packages. Lombok's
 * build step is renamed so that build() can wrap it.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class DeleteTransferJobRequest extends BmcRequest {


    /**
     * The unique identifier of the transfer job
     * 
     */
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Unique identifier for the request.
     * 
     */
    private String opcRequestId;

    public String getOpcRequestId() {
        return opcRequestId;
    }


    /**
     * Lombok adds the id and opcRequestId setters. The invocation callback lives outside these
     * fields, so its setter is declared by hand.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DeleteTransferJobRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public DeleteTransferJobRequest.Builder copy(DeleteTransferJobRequest o) {
            id(o.getId());
            opcRequestId(o.getOpcRequestId());
            // The callback is copied along with the fields, so build() on the copy applies it
            // again.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link DeleteTransferJobRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteTransferJobRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link DeleteTransferJobRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link DeleteTransferJobRequest}
         */
        public DeleteTransferJobRequest build() {
            DeleteTransferJobRequest __instance = buildWithoutInvocationCallback();
            // The constructor has no callback parameter, so the callback is attached afterwards.
            // Null is stored as given.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
