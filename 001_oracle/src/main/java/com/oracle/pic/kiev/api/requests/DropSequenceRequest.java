/*
 * Holds the compartment, store name, sequence name and retry token for a drop-sequence call, and
 * exposes only getters for them. A caller gets a Builder from builder(), sets fields with chained
 * setters, then calls build(). build() runs the package-private constructor and then attaches the
 * builder's invocation callback through the setter inherited from BmcRequest. copy() seeds a
 * builder from an existing request, so a variant can be made without altering the original.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class DropSequenceRequest extends BmcRequest {

    /**
     * These names must follow the parameter order, because java.beans introspection pairs them by
     * position; reordering either list mislabels the properties.
     */
    @ConstructorProperties({"compartmentId", "storeName", "sequence", "opcRetryToken"})
    DropSequenceRequest(String compartmentId, String storeName, String sequence, String opcRetryToken) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.sequence = sequence;
        this.opcRetryToken = opcRetryToken;
    }

    public static DropSequenceRequest.Builder builder() {
        return new DropSequenceRequest.Builder();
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

    private String opcRetryToken;

    public String getOpcRetryToken() {
        return opcRetryToken;
    }

    /**
     * Mutable and unsynchronized. Every build() call yields a new request that holds the values
     * present at that moment.
     */
    public static class Builder {

        public DropSequenceRequest.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Overwrites all five builder fields, nulls included, so call it before any setter whose
         * value should survive.
         */
        public DropSequenceRequest.Builder copy(DropSequenceRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            sequence(o.getSequence());
            opcRetryToken(o.getOpcRetryToken());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * The callback, possibly null, is set only after construction;
         * buildWithoutInvocationCallback() skips that step.
         */
        public DropSequenceRequest build() {
            DropSequenceRequest _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public DropSequenceRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public DropSequenceRequest.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private String sequence;

        public DropSequenceRequest.Builder sequence(String sequence) {
            this.sequence = sequence;

            return this;
        }

        private String opcRetryToken;

        public DropSequenceRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;

            return this;
        }


        /**
         * No field is checked, so any value never set reaches the request as null.
         */
        public DropSequenceRequest buildWithoutInvocationCallback() {
            DropSequenceRequest _result = new DropSequenceRequest(compartmentId, storeName, sequence, opcRetryToken);

            return _result;
        }

        /**
         * The invocation callback is left out of the text; on a fresh builder every field prints
         * as null, e.g. "sequence=null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("DropSequenceRequest.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", sequence=").append(sequence).append(", opcRetryToken=").append(opcRetryToken).append(")");

            return sb.toString();
        }

    }


}
