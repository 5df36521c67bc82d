/*
 * Wraps the single opcRequestId string for a compartment change of an appliance export job, built
 * through the nested Builder since the constructor is package-private.
 */
package com.oracle.pic.rhino.responses;

public class ChangeApplianceExportJobCompartmentResponse {
    private String opcRequestId;

    ChangeApplianceExportJobCompartmentResponse(String opcRequestId) {
        this.opcRequestId = opcRequestId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public static class Builder {
        private String opcRequestId;

        /**
         * Overwrites this builder's value with the one from o; passing null throws
         * NullPointerException.
         */
        public Builder copy(ChangeApplianceExportJobCompartmentResponse o) {
            opcRequestId(o.getOpcRequestId());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Performs no validation, so an unset opcRequestId yields a response whose getter returns
         * null.
         */
        public ChangeApplianceExportJobCompartmentResponse build() {
            return new ChangeApplianceExportJobCompartmentResponse(opcRequestId);
        }

        @Override
        public String toString() {
            return "ChangeApplianceExportJobCompartmentResponse.Builder(opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
