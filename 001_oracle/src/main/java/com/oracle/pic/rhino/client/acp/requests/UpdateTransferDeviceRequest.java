/*
 * Packs a transfer package label, a transfer device label and a device update body into a
 * BmcRequest. A caller fills the builder, may register a callback that receives the JAX-RS
 * Invocation.Builder, and calls build. build runs the generated step and then attaches that
 * callback.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferDeviceDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferDeviceRequest extends BmcRequest {
    private String transferPackageLabel;
    private String transferDeviceLabel;
    private UpdateTransferDeviceDetails updateTransferDeviceDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Replaces any earlier callback, so the last one set wins.
         */
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * The three fields and the callback are all copied, so nothing taken from o is left at its
         * default.
         */
        public Builder copy(UpdateTransferDeviceRequest o) {
            transferPackageLabel(o.getTransferPackageLabel());
            transferDeviceLabel(o.getTransferDeviceLabel());
            updateTransferDeviceDetails(o.getUpdateTransferDeviceDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferDeviceRequest build() {
            UpdateTransferDeviceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
