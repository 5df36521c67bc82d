/*
 * Holds the PhysicalTransferAppliance returned by a getPhysicalTransferAppliance call. Callers get
 * an empty Builder from builder(), set the one field with physicalTransferAppliance(...) or
 * copy(...), and call build(), which passes the field to the package-private constructor. Nothing
 * checks the value, so a response built without setting it returns null from its getter.
 */
package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.PhysicalTransferAppliance;

/**
 * Results from the getPhysicalTransferAppliance request
 */
public class GetPhysicalTransferApplianceResponse {
    private PhysicalTransferAppliance physicalTransferAppliance;

    /**
     * Package-private, so code outside this package must go through builder().
     */
    GetPhysicalTransferApplianceResponse(PhysicalTransferAppliance physicalTransferAppliance) {
        this.physicalTransferAppliance = physicalTransferAppliance;
    }

    public static GetPhysicalTransferApplianceResponse.Builder builder() {
        return new Builder();
    }

    public PhysicalTransferAppliance getPhysicalTransferAppliance() {
        return physicalTransferAppliance;
    }

    public static class Builder {
        private PhysicalTransferAppliance physicalTransferAppliance;

        /**
         * Takes the source's appliance reference rather than copying the object; a later
         * physicalTransferAppliance(...) call replaces it.
         */
        public Builder copy(GetPhysicalTransferApplianceResponse o) {
            physicalTransferAppliance(o.getPhysicalTransferAppliance());
            return this;
        }

        Builder() {}

        public Builder physicalTransferAppliance(PhysicalTransferAppliance physicalTransferAppliance) {
            this.physicalTransferAppliance = physicalTransferAppliance;
            return this;
        }

        public GetPhysicalTransferApplianceResponse build() {
            return new GetPhysicalTransferApplianceResponse(physicalTransferAppliance);
        }

        @Override
        public String toString() {
            return "GetPhysicalTransferApplianceResponse.Builder(physicalTransferAppliance=" + physicalTransferAppliance
                    + ")";
        }
    }

}
