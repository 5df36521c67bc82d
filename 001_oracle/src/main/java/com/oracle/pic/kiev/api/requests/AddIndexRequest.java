/*
 * Gathers the inputs of an add-index call: compartment ID, store name, bucket, an opc retry token
 * and the index details. Lombok generates the field setters and getters; the hand-written part of
 * Builder keeps an invocationCallback that only build hands to the BmcRequest base.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AddIndexDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class AddIndexRequest extends BmcRequest {

    private String compartmentId;

    private String storeName;

    private String bucket;

    private String opcRetryToken;

    private AddIndexDetails addIndexDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        public AddIndexRequest.Builder copy(AddIndexRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            opcRetryToken(o.getOpcRetryToken());
            addIndexDetails(o.getAddIndexDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }
        /**
         * Builds through Lombok's buildWithoutInvocationCallback first, then sets the callback;
         * calling that generated method directly yields a request without the builder's callback.
         */
        public AddIndexRequest build() {
            AddIndexRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
