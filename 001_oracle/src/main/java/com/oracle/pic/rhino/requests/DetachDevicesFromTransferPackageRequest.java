/*
 * Carries the job id, package label, the disks to detach and an if-match etag, assembled through a
 * Lombok builder whose build also sets an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.DetachDevicesDetails;

import javax.ws.rs.client.Invocation;

/**
 * Detaches disks from a package.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class DetachDevicesFromTransferPackageRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the package.
     */
    private String transferPackageLabel;

    /**
     * The disks to detach.
     */
    private DetachDevicesDetails detachDevicesDetails;

    /**
     * Etag the package must still have.
     */
    private String ifMatch;

    public static class Builder {
        /**
         * The callback is part of BmcRequest, so Lombok generates no setter for it and the builder
         * keeps it; null by default.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies ifMatch along with the rest, so the copy carries whatever etag o held; call
         * ifMatch afterwards to use a newer one. The details object is shared by reference.
         */
        public Builder copy(DetachDevicesFromTransferPackageRequest o) {
            id(o.getId());
            transferPackageLabel(o.getTransferPackageLabel());
            detachDevicesDetails(o.getDetachDevicesDetails());
            ifMatch(o.getIfMatch());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DetachDevicesFromTransferPackageRequest build() {
            DetachDevicesFromTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
