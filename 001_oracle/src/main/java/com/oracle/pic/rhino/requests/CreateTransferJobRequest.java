package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.CreateTransferJobDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateTransferJobRequest extends BmcRequest {

    /**
     * Details of the transfer job to create.
     */
    private CreateTransferJobDetails createTransferJobDetails;

    /**
     * A token that uniquely identifies a request so it can be retried without risk of
     * executing that same action again.
     */
    private String opcRetryToken;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder
    {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Carries the invocation callback over along with the Lombok fields. Without it, a copied
         * request would lose any customisation of the invocation.
         */
        public Builder copy(CreateTransferJobRequest o) {
            createTransferJobDetails(o.getCreateTransferJobDetails());
            opcRetryToken(o.getOpcRetryToken());
            opcRequestId(o.getOpcRequestId());
                    invocationCallback(o.getInvocationCallback());return this;
        }

        /**
         * Use this, not buildWithoutInvocationCallback, so that a callback set on the builder
         * reaches the request.
         */
        public CreateTransferJobRequest build() {
            CreateTransferJobRequest __instance__ = buildWithoutInvocationCallback();
                    __instance__.setInvocationCallback(this.invocationCallback);return __instance__;
        }
    }
}
