/*
 * Carries the inputs for adding a sequence to a store: a compartment id, a store name, a retry
 * token and an AddSequenceDetails body. The constructor sets these fields once, and after that
 * they are only read. Callers get a Builder from builder(), chain its setters, then call build(),
 * which constructs the request and then attaches the invocation callback through the setter
 * inherited from BmcRequest. No value is checked at any step, so each field may reach the request
 * as null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AddSequenceDetails;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to add a sequence to a store.
 */
public class AddSequenceRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String opcRetryToken;
    private AddSequenceDetails addSequenceDetails;

    /**
     * Maps the constructor parameters, in order, to the properties of the same names so that
     * java.beans-aware tools can rebuild an instance. Reordering the parameters means reordering
     * this list as well. The constructor is package-private, so code outside this package must go
     * through builder().
     */
    @ConstructorProperties({ "compartmentId", "storeName", "opcRetryToken", "addSequenceDetails" })
    AddSequenceRequest(String compartmentId, String storeName, String opcRetryToken,
                       AddSequenceDetails addSequenceDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.opcRetryToken = opcRetryToken;
        this.addSequenceDetails = addSequenceDetails;
    }

    public static AddSequenceRequest.Builder builder() {
        return new AddSequenceRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public String getOpcRetryToken() {
        return this.opcRetryToken;
    }

    public AddSequenceDetails getAddSequenceDetails() {
        return this.addSequenceDetails;
    }

    /**
     * Holds the values until build time. Each build call creates a new request from the current
     * values, so one builder can produce several requests, and setter calls made later do not
     * change requests already built.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String opcRetryToken;
        private AddSequenceDetails addSequenceDetails;
        /**
         * Starts as null, so build() passes null to setInvocationCallback unless a callback was
         * supplied. The type shows it is handed the JAX-RS Invocation.Builder.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public AddSequenceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites every builder field with the values from o, including the callback. The
         * details object is passed on by reference, so a request built from this builder shares it
         * with o. A null o throws NullPointerException at the first getter.
         */
        public AddSequenceRequest.Builder copy(AddSequenceRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            opcRetryToken(o.getOpcRetryToken());
            addSequenceDetails(o.getAddSequenceDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public AddSequenceRequest build() {
            // The constructor has no callback parameter, so the callback can only be attached
            // after the object exists.
            AddSequenceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public AddSequenceRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         *   store name
         */
        public AddSequenceRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  opcRetryToken parameter
         */
        public AddSequenceRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;
            return this;
        }

        /**
         *  details for adding a sequence to a store
         */
        public AddSequenceRequest.Builder addSequenceDetails(AddSequenceDetails addSequenceDetails) {
            this.addSequenceDetails = addSequenceDetails;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public AddSequenceRequest buildWithoutInvocationCallback() {
            // Never calls setInvocationCallback, so the request keeps whatever callback BmcRequest
            // holds by default.
            return new AddSequenceRequest(compartmentId, storeName, opcRetryToken, addSequenceDetails);
        }

        @Override
        public String toString() {
            // The invocation callback is left out of this text.
            return "AddSequenceRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName
                    + ", opcRetryToken=" + this.opcRetryToken + ", addSequenceDetails=" + this.addSequenceDetails + ")";
        }
    }
}
