/*
 * Names a dataset and adds xaSerialId, xaAuth and a Details body for one request. Lombok generates
 * the setters and the plain build step inside Builder. The hand-written members add a callback
 * slot, a copy from an existing request and a build that fills that slot.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.Details;

import javax.ws.rs.client.Invocation;

@lombok.Builder(
    builderClassName = "Builder",
    toBuilder = false,
    buildMethodName = "buildWithoutInvocationCallback"
)
@lombok.Getter
public class DeactivateNfsDatasetRequest extends BmcRequest {

    private String datasetName;
    private String xaSerialId;
    private String xaAuth;
    private Details details;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies all four fields and the callback. The details object is shared with o rather than
         * cloned, so changing it affects both requests.
         */
        public Builder copy(DeactivateNfsDatasetRequest o) {
            datasetName(o.getDatasetName());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DeactivateNfsDatasetRequest build() {
            DeactivateNfsDatasetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
