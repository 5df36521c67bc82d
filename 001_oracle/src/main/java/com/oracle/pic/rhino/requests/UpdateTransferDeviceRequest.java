/*
 * Carries the job id, disk label, new state and an if-match etag for updating one disk, built by a
 * Lombok builder extended to carry an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.UpdateTransferDeviceDetails;

import javax.ws.rs.client.Invocation;

/**
 * Changes the state of one disk.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferDeviceRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the disk.
     */
    private String transferDeviceLabel;

    /**
     * The new state.
     */
    private UpdateTransferDeviceDetails updateTransferDeviceDetails;

    /**
     * Etag the disk must still have.
     */
    private String ifMatch;

    public static class Builder {
        /**
         * Not a declared field, so Lombok generates no setter for it; the callback defaults to
         * null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Shares the UpdateTransferDeviceDetails object with o by reference and repeats its etag
         * and disk label; later setter calls replace any of them.
         */
        public Builder copy(UpdateTransferDeviceRequest o) {
            id(o.getId());
            transferDeviceLabel(o.getTransferDeviceLabel());
            updateTransferDeviceDetails(o.getUpdateTransferDeviceDetails());
            ifMatch(o.getIfMatch());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferDeviceRequest build() {
            // buildWithoutInvocationCallback produces the request; the callback is added after.
            UpdateTransferDeviceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
