package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Lombok's build is renamed to buildWithoutInvocationCallback. build() wraps it to attach the
 * callback as well.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitDropSequenceRequest extends BmcRequest {
    /**
     * compartmentId
     */
    private String compartmentId;

    /**
     * store name
     */
    private String storeName;

    /**
     * Sequence name
     */
    private String sequence;

    /**
     * The builder calls this constructor positionally in field declaration order. All three
     * parameters are Strings, so any reordering compiles but mixes up compartment, store and
     * sequence names.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "sequence" })
    SubmitDropSequenceRequest(String compartmentId, String storeName, String sequence) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.sequence = sequence;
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
        public Builder copy(SubmitDropSequenceRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            sequence(o.getSequence());
            // The callback is copied as well, and only build() puts it on the new request.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitDropSequenceRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitDropSequenceRequest
         */
        public SubmitDropSequenceRequest build() {
            SubmitDropSequenceRequest request = buildWithoutInvocationCallback();
            // The callback is set after construction because the constructor does not accept it.
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This defaults to null until invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
