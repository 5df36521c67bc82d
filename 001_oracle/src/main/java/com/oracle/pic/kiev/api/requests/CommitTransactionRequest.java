/*
 * Carries the inputs for committing a transaction: a compartment id, a store name and a
 * CommitTransactionDetails body, with no retry token. The constructor stores them once, and after
 * that they are only read. The nested Builder collects values through chained setters. Its build()
 * creates the request and then sets the invocation callback through the setter inherited from
 * BmcRequest. No value is validated, so any of them may be null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.CommitTransactionDetails;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to commit a transaction.
 */
public class CommitTransactionRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private CommitTransactionDetails commitTransactionDetails;

    /**
     * Declares the constructor parameter names in order for java.beans tooling, which pairs them
     * with the getters. Reordering the parameters requires the same change here. Package-private,
     * so callers outside the package must use builder().
     */
    @ConstructorProperties({ "compartmentId", "storeName", "commitTransactionDetails" })
    CommitTransactionRequest(String compartmentId, String storeName,  CommitTransactionDetails commitTransactionDetails) {
        this.compartmentId = compartmentId;
        this.storeName =  storeName;
        this.commitTransactionDetails =  commitTransactionDetails;
    }

    public static CommitTransactionRequest.Builder builder() {
        return new CommitTransactionRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public CommitTransactionDetails getCommitTransactionDetails() {
        return this.commitTransactionDetails;
    }

    /**
     * Each build() copies the current values into a new request, so the builder can be reused. A
     * later setter call never alters a built request. The details object is the one exception: it
     * is shared, not copied.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private CommitTransactionDetails commitTransactionDetails;
        /**
         * Remains null unless set; build() forwards null in that case.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public CommitTransactionRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes every value from o, including the callback, replacing what the builder held. The
         * details reference is reused, so both requests point at the same object. A null o throws
         * NullPointerException.
         */
        public CommitTransactionRequest.Builder copy(CommitTransactionRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            commitTransactionDetails(o.getCommitTransactionDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CommitTransactionRequest build() {
            // The callback can only be set once the object exists, since the constructor omits it.
            CommitTransactionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public CommitTransactionRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         *  store name
         */
        public CommitTransactionRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  details for committing a transaction
         */
        public CommitTransactionRequest.Builder commitTransactionDetails(CommitTransactionDetails commitTransactionDetails) {
            this.commitTransactionDetails = commitTransactionDetails;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public CommitTransactionRequest buildWithoutInvocationCallback() {
            // No callback is applied here, so the BmcRequest default remains.
            return new CommitTransactionRequest(compartmentId, storeName, commitTransactionDetails);
        }

        @Override
        public String toString() {
            // Omits the invocation callback from the output.
            return "CommitTransactionRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" +
                    this.storeName + ", commitTransactionDetails=" + this.commitTransactionDetails + ")";
        }
    }
}
