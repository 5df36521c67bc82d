/*
 * Keeps xaSerialId, xaAuth and a Details body for one request. Each build call on Builder makes a
 * new object through Lombok's build step and then sets the stored callback on it. As a result, one
 * builder can produce several requests that share the same callback and Details references.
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
public class FinalizeApplianceTerminalRequest extends BmcRequest {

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
         * Copies the three fields and the callback from o, overwriting anything already set on
         * this builder.
         */
        public Builder copy(FinalizeApplianceTerminalRequest o) {
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public FinalizeApplianceTerminalRequest build() {
            FinalizeApplianceTerminalRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
