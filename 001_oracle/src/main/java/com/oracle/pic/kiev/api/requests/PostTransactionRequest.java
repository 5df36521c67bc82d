/*
 * Builds a request that submits a transaction to a store, carrying a compartment id, a store name
 * and a TransactionDetails body. The nested Builder collects these values. build() creates the
 * request through buildWithoutInvocationCallback() and then sets the builder's invocation callback
 * on it. copy() loads every field of an existing request into a builder, so the same transaction
 * can be sent again or changed slightly. Nothing is validated before the request is built.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.TransactionDetails;

import javax.ws.rs.client.Invocation;

public class PostTransactionRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    /**
     * The transaction content, held by reference and never inspected by this class.
     */
    private TransactionDetails transactionDetails;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "transactionDetails"})
    PostTransactionRequest(String compartmentId, String storeName, TransactionDetails transactionDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.transactionDetails = transactionDetails;
    }

    public static PostTransactionRequest.Builder builder() {
        return new PostTransactionRequest.Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getStoreName() {
        return storeName;
    }

    public TransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    /**
     * Collects values in private fields. build() reads them at call time, so each build reflects
     * the current state of the builder.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private TransactionDetails transactionDetails;

        /**
         * Null until set. build() passes it along even if it is still null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public PostTransactionRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies the ids, the body and the callback from o. The TransactionDetails object is
         * shared rather than duplicated.
         */
        public PostTransactionRequest.Builder copy(PostTransactionRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            transactionDetails(o.getTransactionDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * The request is created first and then receives the builder's callback through
         * setInvocationCallback.
         */
        public PostTransactionRequest build() {
            PostTransactionRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public PostTransactionRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public PostTransactionRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public PostTransactionRequest.Builder transactionDetails(TransactionDetails transactionDetails) {
            this.transactionDetails = transactionDetails;
            return this;
        }

        /**
         * Does not call setInvocationCallback, so the stored callback is not attached.
         */
        public PostTransactionRequest buildWithoutInvocationCallback() {
            return new PostTransactionRequest(compartmentId, storeName, transactionDetails);
        }

        /**
         * The callback is not printed.
         */
        public String toString() {
            return "PostTransactionRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", transactionDetails=" + this.transactionDetails + ")";
        }
    }
}
