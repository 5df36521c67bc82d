/*
 * Carries three values: a request id, an eTag and an Appliance. It can only be created through the
 * nested Builder, because the constructor is package-private. The builder stores each value with
 * its own setter, and build() passes all three to the constructor as they are. Unset values stay
 * null.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

public class AddApplianceResponse {
    /**
     * Stored as given; null if the builder never calls opcRequestId().
     */
    private String opcRequestId;
    private String eTag;
    private Appliance appliance;

    AddApplianceResponse(String opcRequestId, String eTag, Appliance appliance) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.appliance = appliance;
    }

    public static Builder builder() {
        return new Builder();
    }


    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public Appliance getAppliance() {
        return appliance;
    }

    public static class Builder {

        private String opcRequestId;
        private String eTag;
        private Appliance appliance;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(AddApplianceResponse o) {
            // Copies all three values, so the result can be built again with some of them
            // overridden by later setter calls.
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            appliance(o.getAppliance());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder appliance(Appliance appliance) {
            this.appliance = appliance;
            return this;
        }

        /**
         * Performs no checks: any value not set on the builder is null in the response.
         */
        public AddApplianceResponse build() {
            return new AddApplianceResponse(opcRequestId, eTag, appliance);
        }

        public String toString() {
            // The appliance appears through its own toString text.
            return "AddApplianceResponse.Builder(opcRequestId=" + this.opcRequestId + ", eTag=" + this.eTag + ", appliance=" + this.appliance + ")";
        }
    }
}
