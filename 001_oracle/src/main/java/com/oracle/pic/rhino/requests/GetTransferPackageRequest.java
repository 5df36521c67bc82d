/*
 * Carries the job id and package label for reading one package, built by a Lombok builder that is
 * extended to carry an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Reads one package of a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class GetTransferPackageRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the package.
     */
    private String transferPackageLabel;

    public static class Builder {
        /**
         * Kept apart from the Lombok fields because the callback is stored on BmcRequest; null
         * unless set.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies id, label and callback; setters called afterwards replace the copied values.
         */
        public Builder copy(GetTransferPackageRequest o) {
            id(o.getId());
            transferPackageLabel(o.getTransferPackageLabel());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetTransferPackageRequest build() {
            // The callback is set after construction, null included.
            GetTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
