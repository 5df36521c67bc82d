/*
 * Wraps a single Appliance and can only be created through the nested Builder. build() passes
 * along whatever appliance was stored, which may be null.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

public class GetApplianceBySerialResponse {
    private Appliance appliance;

    GetApplianceBySerialResponse(Appliance appliance) {
        this.appliance = appliance;
    }

    public static Builder builder() {
        return new Builder();
    }


    public Appliance getAppliance() {
        return appliance;
    }

    public static class Builder {

        private Appliance appliance;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(GetApplianceBySerialResponse o) {
            // Takes the appliance reference from the given response; the object is shared, not
            // duplicated.
            appliance(o.getAppliance());
            return this;
        }

        Builder() {
        }

        public Builder appliance(Appliance appliance) {
            this.appliance = appliance;
            return this;
        }

        /**
         * No check is made, so a builder whose appliance() was never called gives a response
         * holding null.
         */
        public GetApplianceBySerialResponse build() {
            return new GetApplianceBySerialResponse(appliance);
        }

        public String toString() {
            return "GetApplianceBySerialResponse.Builder(appliance=" + this.appliance + ")";
        }
    }
}
