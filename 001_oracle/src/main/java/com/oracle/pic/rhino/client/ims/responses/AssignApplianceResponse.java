/*
 * Wraps a single Appliance and can only be created through the nested Builder. build() passes the
 * stored appliance, or null if none was set.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

public class AssignApplianceResponse {
    private Appliance appliance;

    AssignApplianceResponse(Appliance appliance) {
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
        public Builder copy(AssignApplianceResponse o) {
            // Copies the appliance reference, not a copy of the object itself.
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
         * Builds with whatever appliance is stored, including null.
         */
        public AssignApplianceResponse build() {
            return new AssignApplianceResponse(appliance);
        }

        public String toString() {
            return "AssignApplianceResponse.Builder(appliance=" + this.appliance + ")";
        }
    }
}
