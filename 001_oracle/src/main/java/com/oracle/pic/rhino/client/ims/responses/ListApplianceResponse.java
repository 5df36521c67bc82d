/*
 * Carries a request id and a MultipleAppliances value, and can only be created through the nested
 * Builder. The builder sets each value on its own, and build() hands both to the constructor
 * unchanged. Any value left unset becomes null in the response.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.MultipleAppliances;

public class ListApplianceResponse {
    /**
     * Taken as given from the builder, without any check.
     */
    private String opcRequestId;
    private MultipleAppliances multipleAppliances;

    ListApplianceResponse(String opcRequestId, MultipleAppliances multipleAppliances) {
        this.opcRequestId = opcRequestId;
        this.multipleAppliances = multipleAppliances;
    }

    public static Builder builder() {
        return new Builder();
    }


    public String getOpcRequestId() {
        return opcRequestId;
    }

    public MultipleAppliances getMultipleAppliances() {
        return multipleAppliances;
    }

    public static class Builder {

        private String opcRequestId;
        private MultipleAppliances multipleAppliances;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(ListApplianceResponse o) {
            // Copies both values by reference, so they can be rebuilt with one of them overridden.
            opcRequestId(o.getOpcRequestId());
            multipleAppliances(o.getMultipleAppliances());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder multipleAppliances(MultipleAppliances multipleAppliances) {
            this.multipleAppliances = multipleAppliances;
            return this;
        }

        /**
         * No validation is done, so an unset collection value reaches the response as null.
         */
        public ListApplianceResponse build() {
            return new ListApplianceResponse(opcRequestId, multipleAppliances);
        }

        public String toString() {
            // The collection value is shown through its own toString text.
            return "ListApplianceResponse.Builder(opcRequestId=" + this.opcRequestId + ", multipleAppliances=" + this.multipleAppliances + ")";
        }
    }
}
