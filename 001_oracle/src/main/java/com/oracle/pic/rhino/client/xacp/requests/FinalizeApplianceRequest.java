/*
 * Bundles xaSerialId, xaAuth and a Details body into one request object. Lombok supplies the field
 * setters and buildWithoutInvocationCallback inside the nested Builder. Build adds the invocation
 * callback afterwards because Lombok's generated build step knows only this class's fields.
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
public class FinalizeApplianceRequest extends BmcRequest {

    private String xaSerialId;
    private String xaAuth;
    private Details details;

    public static class Builder {
        /**
         * Null by default, and a null here reaches setInvocationCallback unchanged when build
         * runs.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(FinalizeApplianceRequest o) {
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public FinalizeApplianceRequest build() {
            FinalizeApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
