/*
 * Carries a transfer appliance label and a serial number as a BmcRequest with no request body. The
 * request is built by Lombok, and a hand-written step then adds the callback.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferApplianceSerialNoRequest extends BmcRequest {
    private String transferApplianceLabel;
    private String transferApplianceSerialNo;

    /**
     * Merges with the Lombok builder of the same name, adding only the callback field and the
     * methods that use it.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(UpdateTransferApplianceSerialNoRequest o) {
            transferApplianceLabel(o.getTransferApplianceLabel());
            transferApplianceSerialNo(o.getTransferApplianceSerialNo());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Without this method, callers could reach only buildWithoutInvocationCallback, and any
         * callback set on the builder would be lost.
         */
        public UpdateTransferApplianceSerialNoRequest build() {
            UpdateTransferApplianceSerialNoRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
