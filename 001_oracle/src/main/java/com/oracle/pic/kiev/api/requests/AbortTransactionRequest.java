/*
 * Bundles the inputs for aborting a transaction: compartment ID, store name and the abort details
 * body. Lombok generates the builder setters and the getters for these fields; the hand-written
 * part of Builder adds an invocationCallback that only the builder holds until build passes it to
 * the BmcRequest base.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AbortTransactionDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class AbortTransactionRequest extends BmcRequest {

    private String compartmentId;

    private String storeName;

    private AbortTransactionDetails abortTransactionDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        public AbortTransactionRequest.Builder copy(AbortTransactionRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            abortTransactionDetails(o.getAbortTransactionDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }
        /**
         * Use this rather than buildWithoutInvocationCallback, which does not pass the builder's
         * callback on; when none was given, null is set.
         */
        public AbortTransactionRequest build() {
            AbortTransactionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
