/*
 * Carries the job id and retry token for requesting an appliance, through a Lombok builder
 * extended to carry an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Requests an appliance for a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateTransferApplianceRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Makes a retried create safe.
     */
    private String opcRetryToken;

    public static class Builder {
        /**
         * Lives on the builder since the callback belongs to BmcRequest, not to a field Lombok can
         * see; null by default.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes id, retry token and callback from o, so the copy repeats the same token until
         * opcRetryToken is set again.
         */
        public Builder copy(CreateTransferApplianceRequest o) {
            id(o.getId());
            opcRetryToken(o.getOpcRetryToken());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateTransferApplianceRequest build() {
            CreateTransferApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
