/*
 * Carries the job id, package label, changes and an if-match etag for updating one package, built
 * through a Lombok builder extended to carry an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.UpdateTransferPackageDetails;

import javax.ws.rs.client.Invocation;

/**
 * Changes one package.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferPackageRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the package.
     */
    private String transferPackageLabel;

    /**
     * The changes.
     */
    private UpdateTransferPackageDetails updateTransferPackageDetails;

    /**
     * Etag the package must still have.
     */
    private String ifMatch;

    public static class Builder {
        /**
         * Lombok makes setters only for declared fields; this BmcRequest callback is kept
         * separately and starts as null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies by reference, so the copy and o share one UpdateTransferPackageDetails object;
         * the label and etag are repeated until set again.
         */
        public Builder copy(UpdateTransferPackageRequest o) {
            id(o.getId());
            transferPackageLabel(o.getTransferPackageLabel());
            updateTransferPackageDetails(o.getUpdateTransferPackageDetails());
            ifMatch(o.getIfMatch());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferPackageRequest build() {
            // Without the following setter call the built request would hold no callback.
            UpdateTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
