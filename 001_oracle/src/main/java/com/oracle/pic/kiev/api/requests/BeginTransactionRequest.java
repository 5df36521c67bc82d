/*
 * Carries the inputs for beginning a transaction on a store: a compartment id, a store name and a
 * BeginTransactionDetails body, with no retry token. The constructor fills the fields, and after
 * that they are only read. The nested Builder collects values through chained setters. Its build()
 * constructs the request and then calls the BmcRequest setter to attach the invocation callback.
 * No field is required or checked.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.BeginTransactionDetails;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to begin a transaction.
 */
public class BeginTransactionRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private BeginTransactionDetails beginTransactionDetails;

    /**
     * Names the constructor parameters in order for java.beans tooling, which pairs them with the
     * getters. Any change to the parameter order must be mirrored here. Package-private, so other
     * packages go through builder().
     */
    @ConstructorProperties({ "compartmentId", "storeName", "beginTransactionDetails" })
    BeginTransactionRequest(String compartmentId, String storeName, BeginTransactionDetails beginTransactionDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.beginTransactionDetails = beginTransactionDetails;
    }

    public static BeginTransactionRequest.Builder builder() {
        return new BeginTransactionRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public BeginTransactionDetails getBeginTransactionDetails() {
        return this.beginTransactionDetails;
    }

    /**
     * Each build() snapshots the current builder values into a new request. The builder stays
     * usable afterwards, and the details object is shared with every request built from it.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private BeginTransactionDetails beginTransactionDetails;
        /**
         * Null by default; build() passes it to setInvocationCallback as is, even when null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public BeginTransactionRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites all three data values and the callback with those of o, and keeps the same
         * details object rather than a clone. A null argument throws NullPointerException.
         */
        public BeginTransactionRequest.Builder copy(BeginTransactionRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            beginTransactionDetails(o.getBeginTransactionDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public BeginTransactionRequest build() {
            // Building the data first and attaching the callback second is required, because the
            // constructor has no place for the callback.
            BeginTransactionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *  compartment Id
         */
        public BeginTransactionRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         * store name
         */
        public BeginTransactionRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         * details for beginning a transaction
         */
        public BeginTransactionRequest.Builder beginTransactionDetails(BeginTransactionDetails beginTransactionDetails) {
            this.beginTransactionDetails = beginTransactionDetails;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public BeginTransactionRequest buildWithoutInvocationCallback() {
            // Does not touch the callback, so the request keeps the BmcRequest default.
            return new BeginTransactionRequest(compartmentId, storeName, beginTransactionDetails);
        }

        @Override
        public String toString() {
            // Leaves the invocation callback out of the text.
            return "BeginTransactionRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName
                    + ", beginTransactionDetails=" + this.beginTransactionDetails + ")";
        }
    }
}
