/*
 * Carries the compartment, store name and sequence name for reading a sequence's current value; it
 * holds only the names, never the value. A caller fills a Builder obtained from builder() and
 * calls build(). build() passes the three strings to the package-private constructor and then
 * copies the builder's invocation callback onto the request through the inherited BmcRequest
 * setter. copy() reverses the flow, loading a builder from a finished request.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class GetCurrentSequenceValueRequest extends BmcRequest {

    /**
     * java.beans pairs these names with the parameters by position, so keep both lists in the same
     * order.
     */
    @ConstructorProperties({"compartmentId", "storeName", "sequence"})
    GetCurrentSequenceValueRequest(String compartmentId, String storeName, String sequence) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.sequence = sequence;
    }

    public static GetCurrentSequenceValueRequest.Builder builder() {
        return new GetCurrentSequenceValueRequest.Builder();
    }

    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    private String storeName;

    public String getStoreName() {
        return storeName;
    }

    private String sequence;

    public String getSequence() {
        return sequence;
    }

    /**
     * Each setter returns the same builder, so calls chain. The last value set for a field wins.
     */
    public static class Builder {

        public GetCurrentSequenceValueRequest.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Replaces every builder field with o's value, including nulls and o's callback.
         */
        public GetCurrentSequenceValueRequest.Builder copy(GetCurrentSequenceValueRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            sequence(o.getSequence());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * Attaching the callback after construction keeps the constructor limited to the three
         * data fields.
         */
        public GetCurrentSequenceValueRequest build() {
            GetCurrentSequenceValueRequest _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        /**
         * Package-private, so code outside this package must start from builder().
         */
        Builder() {
        }

        private String compartmentId;

        public GetCurrentSequenceValueRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetCurrentSequenceValueRequest.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private String sequence;

        public GetCurrentSequenceValueRequest.Builder sequence(String sequence) {
            this.sequence = sequence;

            return this;
        }


        /**
         * Performs no checks; a request with null names is returned as-is.
         */
        public GetCurrentSequenceValueRequest buildWithoutInvocationCallback() {
            GetCurrentSequenceValueRequest _result = new GetCurrentSequenceValueRequest(compartmentId, storeName, sequence);

            return _result;
        }

        /**
         * The callback is omitted; with only storeName set to "s", the output shows
         * compartmentId=null, storeName=s, sequence=null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetCurrentSequenceValueRequest.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", sequence=").append(sequence).append(")");

            return sb.toString();
        }

    }


}
