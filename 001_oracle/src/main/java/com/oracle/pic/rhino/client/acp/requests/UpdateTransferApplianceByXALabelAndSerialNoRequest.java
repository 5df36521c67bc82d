/*
 * Carries a label, a serial number and an update body for one transfer appliance as a BmcRequest.
 * Lombok generates the builder's field setters and a build step named
 * buildWithoutInvocationCallback. The hand-written Builder adds the invocation callback, which is
 * not a field of this class.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferApplianceDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferApplianceByXALabelAndSerialNoRequest extends BmcRequest {
    private String transferApplianceLabel;
    private String serialNumber;
    private UpdateTransferApplianceDetails updateTransferApplianceDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies each value by reference, so the new request shares o's details object; the
         * callback is copied too.
         */
        public Builder copy(UpdateTransferApplianceByXALabelAndSerialNoRequest o) {
            transferApplianceLabel(o.getTransferApplianceLabel());
            serialNumber(o.getSerialNumber());
            updateTransferApplianceDetails(o.getUpdateTransferApplianceDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferApplianceByXALabelAndSerialNoRequest build() {
            // The generated step sets only the declared fields, so the callback must be attached
            // after it.
            UpdateTransferApplianceByXALabelAndSerialNoRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
