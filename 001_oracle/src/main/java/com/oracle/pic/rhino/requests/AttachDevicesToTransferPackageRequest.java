/*
 * Builds the request that attaches disks to a package, naming the job by id and the package by
 * label. It can also carry an etag condition and an optional callback that adjusts the HTTP
 * invocation. Lombok generates the field setters and a build method renamed
 * buildWithoutInvocationCallback, and the hand-written build() calls that method and then stores
 * the callback on the request.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.AttachDevicesDetails;

import javax.ws.rs.client.Invocation;

/**
 * Attaches disks to a package.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class AttachDevicesToTransferPackageRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the package.
     */
    private String transferPackageLabel;

    /**
     * The disks to attach.
     */
    private AttachDevicesDetails attachDevicesDetails;

    /**
     * Etag the package must still have.
     */
    private String ifMatch;

    public static class Builder {
        /**
         * The callback is kept in the builder because it is not one of the request's own Lombok
         * fields. It stays null unless invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * This copies the callback as well as the four fields, so a copied request keeps the
         * invocation changes of o.
         */
        public Builder copy(AttachDevicesToTransferPackageRequest o) {
            id(o.getId());
            transferPackageLabel(o.getTransferPackageLabel());
            attachDevicesDetails(o.getAttachDevicesDetails());
            ifMatch(o.getIfMatch());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public AttachDevicesToTransferPackageRequest build() {
            // Calling buildWithoutInvocationCallback directly would skip the next line and leave
            // the request with no callback.
            AttachDevicesToTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
