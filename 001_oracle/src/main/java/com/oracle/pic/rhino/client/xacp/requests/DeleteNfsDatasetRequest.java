/*
 * Names a dataset and carries xaSerialId and xaAuth for one request, with no body type. Builder
 * mixes Lombok's generated setters with a hand-written callback field that build copies onto the
 * finished object.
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
public class DeleteNfsDatasetRequest extends BmcRequest {

    private String datasetName;
    private String xaSerialId;
    private String xaAuth;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Because toBuilder is disabled, this is the way to start from an existing request. Setter
         * calls made after copy overwrite the copied values.
         */
        public Builder copy(DeleteNfsDatasetRequest o) {
            datasetName(o.getDatasetName());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DeleteNfsDatasetRequest build() {
            DeleteNfsDatasetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
