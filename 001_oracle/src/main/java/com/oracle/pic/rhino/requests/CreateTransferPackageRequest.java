/*
 * Carries the job id, shipping details and retry token for creating a package in a job; a Lombok
 * builder assembles it and its hand-written build adds an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.CreateTransferPackageDetails;

import javax.ws.rs.client.Invocation;

/**
 * Creates a package in a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateTransferPackageRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Shipping details.
     */
    private CreateTransferPackageDetails createTransferPackageDetails;

    /**
     * Makes a retried create safe.
     */
    private String opcRetryToken;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies by reference, so both requests point at one CreateTransferPackageDetails object,
         * and the retry token is repeated unless reset afterwards.
         */
        public Builder copy(CreateTransferPackageRequest o) {
            id(o.getId());
            createTransferPackageDetails(o.getCreateTransferPackageDetails());
            opcRetryToken(o.getOpcRetryToken());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateTransferPackageRequest build() {
            // buildWithoutInvocationCallback must run first since it creates the instance; the
            // callback, possibly null, is then set on it.
            CreateTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
