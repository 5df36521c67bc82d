/*
 * Stateless value with no fields or getters; build() makes a new, empty instance on every call,
 * and builder() is the way in from outside this package.
 */
package com.oracle.pic.rhino.client.acp.responses;

public class DeleteTransferApplianceEntitlementResponse {
    DeleteTransferApplianceEntitlementResponse() {
    }

    public static DeleteTransferApplianceEntitlementResponse.Builder builder() {
        return new DeleteTransferApplianceEntitlementResponse.Builder();
    }

    public static class Builder {

        /**
         * Ignores o completely, so even a null argument just returns this without error.
         */
        public DeleteTransferApplianceEntitlementResponse.Builder copy(DeleteTransferApplianceEntitlementResponse o) {
            return this;
        }

        Builder() {
        }

        public DeleteTransferApplianceEntitlementResponse build() {
            return new DeleteTransferApplianceEntitlementResponse();
        }


        @Override
        public String toString() {
            return "DeleteTransferApplianceEntitlementResponse.Builder()";
        }
    }
}
