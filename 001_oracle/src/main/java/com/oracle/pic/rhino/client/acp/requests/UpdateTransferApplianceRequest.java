/*
 * Describes an appliance update addressed by both a transfer job label and an appliance label,
 * plus the update body, as a BmcRequest. The labels and body come from Lombok-generated setters,
 * while the callback lives only in the builder until build hands it to the request.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferApplianceDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferApplianceRequest extends BmcRequest {
    private String transferJobLabel;
    private String transferApplianceLabel;
    private UpdateTransferApplianceDetails updateTransferApplianceDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Includes the callback through getInvocationCallback, which this class inherits rather
         * than declares.
         */
        public Builder copy(UpdateTransferApplianceRequest o) {
            transferJobLabel(o.getTransferJobLabel());
            transferApplianceLabel(o.getTransferApplianceLabel());
            updateTransferApplianceDetails(o.getUpdateTransferApplianceDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Creates a new request on each call, and the builder keeps its values, so repeated builds
         * give requests holding the same values.
         */
        public UpdateTransferApplianceRequest build() {
            UpdateTransferApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
