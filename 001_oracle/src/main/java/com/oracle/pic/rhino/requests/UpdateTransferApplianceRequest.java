/*
 * Carries the job id, appliance label, new state and an if-match etag for updating one appliance,
 * assembled through a Lombok builder whose build also sets an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.UpdateTransferApplianceDetails;

import javax.ws.rs.client.Invocation;

/**
 * Changes the state of an appliance.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferApplianceRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Label of the appliance.
     */
    private String transferApplianceLabel;

    /**
     * The new state.
     */
    private UpdateTransferApplianceDetails updateTransferApplianceDetails;

    /**
     * Etag the appliance must still have.
     */
    private String ifMatch;

    public static class Builder {
        /**
         * Lombok sees only the four declared fields, so the builder keeps the BmcRequest callback
         * itself, starting as null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies all four fields and the callback; the copy names the same appliance and carries
         * the same etag, so reset ifMatch when o's value is no longer current.
         */
        public Builder copy(UpdateTransferApplianceRequest o) {
            id(o.getId());
            transferApplianceLabel(o.getTransferApplianceLabel());
            updateTransferApplianceDetails(o.getUpdateTransferApplianceDetails());
            ifMatch(o.getIfMatch());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferApplianceRequest build() {
            // Built first, then given the callback.
            UpdateTransferApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
