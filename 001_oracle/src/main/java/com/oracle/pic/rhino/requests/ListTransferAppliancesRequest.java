/*
 * Carries the job id and an optional lifecycle state filter for listing a job's appliances,
 * assembled through a Lombok builder whose build also sets an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.TransferAppliance;

import javax.ws.rs.client.Invocation;

/**
 * Lists the appliances of a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ListTransferAppliancesRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Only appliances in this state; all when null.
     */
    private TransferAppliance.LifecycleState lifecycleState;

    public static class Builder {
        /**
         * Held here because it belongs to BmcRequest, not to any field Lombok sees; null by
         * default.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies the filter as well, so a null lifecycleState in o stays null in the copy and the
         * copy lists appliances in every state.
         */
        public Builder copy(ListTransferAppliancesRequest o) {
            id(o.getId());
            lifecycleState(o.getLifecycleState());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListTransferAppliancesRequest build() {
            ListTransferAppliancesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
