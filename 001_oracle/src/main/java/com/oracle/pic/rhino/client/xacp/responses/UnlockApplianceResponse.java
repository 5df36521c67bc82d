/*
 * Empty response for the unlockAppliance request. With no fields to carry, its Builder's build()
 * makes a new instance each call and copy() returns the builder unchanged.
 */
package com.oracle.pic.rhino.client.xacp.responses;

/**
 * Response from the unlockApplianceRequest
 */
public class UnlockApplianceResponse {

    UnlockApplianceResponse() {}

    public static UnlockApplianceResponse.Builder builder() {
        return new UnlockApplianceResponse.Builder();
    }

    public static class Builder {

        public UnlockApplianceResponse.Builder copy(UnlockApplianceResponse o) {
            return this;
        }

        Builder() {}

        public UnlockApplianceResponse build() {
            return new UnlockApplianceResponse();
        }

        @Override
        public String toString() {
            return "UnlockApplianceResponse.Builder()";
        }
    }


}
