/*
 * Carries the arguments for moving a transfer job to another compartment, assembled through a
 * Lombok builder that is extended so the result also holds an invocation callback kept by
 * BmcRequest.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.ChangeTransferJobCompartmentDetails;

import javax.ws.rs.client.Invocation;

/**
 * Moves a transfer job to another compartment.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ChangeTransferJobCompartmentRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String transferJobId;

    /**
     * The target compartment.
     */
    private ChangeTransferJobCompartmentDetails changeTransferJobCompartmentDetails;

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
         * Held on the builder because Lombok generates setters only for this class's own fields;
         * null unless invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes each field and the callback from o by reference, so both requests share one
         * details object; setter calls made after copy override what it took.
         */
        public Builder copy(ChangeTransferJobCompartmentRequest o) {
            transferJobId(o.getTransferJobId());
            changeTransferJobCompartmentDetails(o.getChangeTransferJobCompartmentDetails());
            ifMatch(o.getIfMatch());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ChangeTransferJobCompartmentRequest build() {
            // Lombok's build leaves the callback unset; this step attaches it, null included.
            ChangeTransferJobCompartmentRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
