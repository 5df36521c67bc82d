/*
 * Carries the job id and disk label naming one disk to delete, built through a Lombok builder
 * extended to also set an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Deletes one disk of a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class DeleteTransferDeviceRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the disk.
     */
    private String transferDeviceLabel;

    public static class Builder {
        /**
         * A Consumer given the JAX-RS Invocation.Builder; stays null unless set.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Both id and transferDeviceLabel are copied, so the copy targets the same disk until
         * either is set again.
         */
        public Builder copy(DeleteTransferDeviceRequest o) {
            id(o.getId());
            transferDeviceLabel(o.getTransferDeviceLabel());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DeleteTransferDeviceRequest build() {
            // Without the next step, built requests would carry no callback.
            DeleteTransferDeviceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
