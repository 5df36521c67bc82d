package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AddSequenceDetails;

import javax.ws.rs.client.Invocation;

/**
 * The generated build method is renamed. build() is the one that also applies the invocation
 * callback.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitAddSequenceRequest extends BmcRequest {
    /**
     * compartmentId
     */
    private String compartmentId;

    /**
     * store name
     */
    private String storeName;

    /**
     * AddSequenceDetails for the store
     */
    private AddSequenceDetails addSequenceDetails;

    /**
     * The builder passes values positionally in field declaration order. compartmentId and
     * storeName are both Strings, so swapping their order would compile but exchange the values.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "addSequenceDetails" })
    SubmitAddSequenceRequest(String compartmentId, String storeName, AddSequenceDetails addSequenceDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.addSequenceDetails = addSequenceDetails;
    }

    public static class Builder {
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(SubmitAddSequenceRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            addSequenceDetails(o.getAddSequenceDetails());
            // The callback is copied too, and only build() applies it to the new request.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitAddSequenceRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitAddSequenceRequest
         */
        public SubmitAddSequenceRequest build() {
            SubmitAddSequenceRequest request = buildWithoutInvocationCallback();
            // This runs after construction because the callback is not a constructor argument.
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This stays null unless invocationCallback is called on this builder.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
