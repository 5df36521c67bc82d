/*
 * Carries the three names needed to read a sequence's current information: compartment id, store
 * name and sequence. All three are Strings, and there is no body. The constructor assigns them
 * once, and after that they are only read. Callers obtain a Builder from builder(), set the names
 * and call build(). That call constructs the request and then applies the invocation callback
 * through the setter inherited from BmcRequest. No value is validated, so an unset name arrives as
 * null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to get current information for a sequence.
 */
public class DescribeSequenceRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String sequence;

    /**
     * Tells java.beans tooling which property each constructor parameter fills, in order. Any
     * change to the parameter order must be made here too. The constructor is package-private, so
     * callers outside the package depend on the Builder.
     */
    @ConstructorProperties({ "compartmentId", "storeName", "sequence" })
    DescribeSequenceRequest(String compartmentId, String storeName, String sequence) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.sequence = sequence;
    }

    public static DescribeSequenceRequest.Builder builder() {
        return new DescribeSequenceRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public String getSequence() {
        return this.sequence;
    }

    /**
     * Every data field is an immutable String, so requests built from one builder never share
     * mutable state. The builder stays usable after build().
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String sequence;
        /**
         * Null unless invocationCallback(...) is called; build() forwards null in that case.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DescribeSequenceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes all three names and the callback from o, discarding the builder's previous values.
         * A null o throws NullPointerException.
         */
        public DescribeSequenceRequest.Builder copy(DescribeSequenceRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            sequence(o.getSequence());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DescribeSequenceRequest build() {
            // The callback is attached after construction because the constructor has no parameter
            // for it.
            DescribeSequenceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public DescribeSequenceRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         *  store name
         */
        public DescribeSequenceRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  sequence name
         */
        public DescribeSequenceRequest.Builder sequence(String sequence) {
            this.sequence = sequence;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public DescribeSequenceRequest buildWithoutInvocationCallback() {
            // No callback is set here, so the BmcRequest default remains.
            return new DescribeSequenceRequest(compartmentId, storeName, sequence);
        }

        @Override
        public String toString() {
            // The callback is not part of this text.
            return "DescribeSequenceRequest.Builder(compartmentId=" + this.compartmentId +
                    ", storeName=" + this.storeName + ", sequence=" + this.sequence + ")";
        }
    }
}
