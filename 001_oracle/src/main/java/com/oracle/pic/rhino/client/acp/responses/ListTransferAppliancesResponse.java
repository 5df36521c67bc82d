/*
 * Carries the result of listing transfer appliances: a request id and a
 * MultipleTransferApplianceObjects payload, with no eTag, unlike the usage and show responses in
 * this package. The nested Builder collects both values and build() passes them to the
 * package-private constructor, which is how outside code gets an instance. Getters return the
 * stored references unchanged, null where a field was never set.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceObjects;

public class ListTransferAppliancesResponse {

    private String opcRequestId;
    private MultipleTransferApplianceObjects multipleTransferApplianceObjects;

    ListTransferAppliancesResponse(
            String opcRequestId, MultipleTransferApplianceObjects multipleTransferApplianceObjects) {
        this.opcRequestId = opcRequestId;

        this.multipleTransferApplianceObjects = multipleTransferApplianceObjects;
    }

    public static ListTransferAppliancesResponse.Builder builder() {
        return new ListTransferAppliancesResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public MultipleTransferApplianceObjects getMultipleTransferApplianceObjects() {
        return multipleTransferApplianceObjects;
    }

    public static class Builder {
        private String opcRequestId;
        private MultipleTransferApplianceObjects multipleTransferApplianceObjects;

        /**
         * Takes both fields from o, replacing earlier builder values; setters called afterwards
         * override one field at a time.
         */
        public ListTransferAppliancesResponse.Builder copy(ListTransferAppliancesResponse o) {
            opcRequestId(o.getOpcRequestId());
            multipleTransferApplianceObjects(o.getMultipleTransferApplianceObjects());
            return this;
        }

        Builder() {
        }

        public ListTransferAppliancesResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder multipleTransferApplianceObjects(MultipleTransferApplianceObjects multipleTransferApplianceObjects) {
            this.multipleTransferApplianceObjects = multipleTransferApplianceObjects;
            return this;
        }

        /**
         * May be called repeatedly; each call yields a new response holding the builder's current
         * references, so responses from one builder share the same payload object.
         */
        public ListTransferAppliancesResponse build() {
            return new ListTransferAppliancesResponse(opcRequestId, multipleTransferApplianceObjects);
        }

        @Override
        public String toString() {
            return "ListTransferAppliancesResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "multipleTransferApplianceObjects=" + this.multipleTransferApplianceObjects+
                    ")";
        }
    }
}
