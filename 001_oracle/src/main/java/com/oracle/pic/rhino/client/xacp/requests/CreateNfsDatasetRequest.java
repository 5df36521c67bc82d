/*
 * Wraps an NfsDatasetSpec together with xaSerialId and xaAuth as one request. Callers set fields
 * on the Lombok-filled Builder and may add a callback over the JAX-RS Invocation.Builder. They
 * then call build, which creates the object first and attaches the callback second.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetSpec;

import javax.ws.rs.client.Invocation;

@lombok.Builder(
    builderClassName = "Builder",
    toBuilder = false,
    buildMethodName = "buildWithoutInvocationCallback"
)
@lombok.Getter
public class CreateNfsDatasetRequest extends BmcRequest {

    private NfsDatasetSpec details;
    private String xaSerialId;
    private String xaAuth;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(CreateNfsDatasetRequest o) {
            details(o.getDetails());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Calling buildWithoutInvocationCallback directly skips the setInvocationCallback step, so
         * any callback given to the builder is dropped.
         */
        public CreateNfsDatasetRequest build() {
            CreateNfsDatasetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
