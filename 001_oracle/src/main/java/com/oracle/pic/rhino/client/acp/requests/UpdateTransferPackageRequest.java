/*
 * Groups a transfer job label, a transfer package label and a package update body into a
 * BmcRequest. Lombok generates the getters and builder setters for those fields. The hand-written
 * Builder holds the invocation callback separately until build sets it on the request.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferPackageDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferPackageRequest extends BmcRequest {
    private String transferJobLabel;
    private String transferPackageLabel;
    private UpdateTransferPackageDetails updateTransferPackageDetails;

    public static class Builder {
        /**
         * Null by default, so a request built without calling invocationCallback gets a null
         * callback.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(UpdateTransferPackageRequest o) {
            transferJobLabel(o.getTransferJobLabel());
            transferPackageLabel(o.getTransferPackageLabel());
            updateTransferPackageDetails(o.getUpdateTransferPackageDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Order matters here: the request must exist before setInvocationCallback can be applied
         * to it.
         */
        public UpdateTransferPackageRequest build() {
            UpdateTransferPackageRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
