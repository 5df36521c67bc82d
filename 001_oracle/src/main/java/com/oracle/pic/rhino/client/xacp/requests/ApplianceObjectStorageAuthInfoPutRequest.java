/*
 * Holds the signing details, xaSerialId and xaAuth for one request through a Lombok builder.
 * Lombok fills the nested Builder with a setter per field and buildWithoutInvocationCallback, and
 * build wraps that step and then hands an optional JAX-RS invocation callback to the BmcRequest
 * base.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.SigningDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(
    builderClassName = "Builder",
    toBuilder = false,
    buildMethodName = "buildWithoutInvocationCallback"
)
@lombok.Getter
public class ApplianceObjectStorageAuthInfoPutRequest extends BmcRequest {

    private SigningDetails signingDetails;
    private String xaSerialId;
    private String xaAuth;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Stands in for toBuilder, which is turned off. Field values are passed by reference, so
         * the copy shares o's SigningDetails object.
         */
        public Builder copy(ApplianceObjectStorageAuthInfoPutRequest o) {
            signingDetails(o.getSigningDetails());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ApplianceObjectStorageAuthInfoPutRequest build() {
            ApplianceObjectStorageAuthInfoPutRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
