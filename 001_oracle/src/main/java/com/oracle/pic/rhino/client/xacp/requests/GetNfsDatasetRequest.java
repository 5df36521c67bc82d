/*
 * Identifies one dataset by datasetName and carries xaSerialId and xaAuth for a request that has
 * no body. Builder combines Lombok's setters, a callback setter that returns the builder for
 * chaining, and a build that attaches the callback after construction.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

@lombok.Builder(
    builderClassName = "Builder",
    toBuilder = false,
    buildMethodName = "buildWithoutInvocationCallback"
)
@lombok.Getter
public class GetNfsDatasetRequest extends BmcRequest {

    private String datasetName;
    private String xaSerialId;
    private String xaAuth;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(GetNfsDatasetRequest o) {
            datasetName(o.getDatasetName());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The callback is copied onto the request only here, so a callback set on the builder
         * after build returns is not seen by a request already made.
         */
        public GetNfsDatasetRequest build() {
            GetNfsDatasetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
