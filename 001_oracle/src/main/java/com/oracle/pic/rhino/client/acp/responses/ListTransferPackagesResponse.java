/*
 * Holds the outcome of listing transfer packages: a request id and a
 * MultipleTransferPackageObjects payload. Instances are made through builder(), the chained
 * Builder setters and build(), because the constructor is package-private. Nothing validates the
 * values, so a response built from an empty builder has both getters return null, and no shown
 * method changes the fields after construction.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferPackageObjects;

public class ListTransferPackagesResponse {

    private String opcRequestId;
    private MultipleTransferPackageObjects multipleTransferPackageObjects;

    ListTransferPackagesResponse(
            String opcRequestId, MultipleTransferPackageObjects multipleTransferPackageObjects) {
        this.opcRequestId = opcRequestId;

        this.multipleTransferPackageObjects = multipleTransferPackageObjects;
    }

    public static ListTransferPackagesResponse.Builder builder() {
        return new ListTransferPackagesResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public MultipleTransferPackageObjects getMultipleTransferPackageObjects() {
        return multipleTransferPackageObjects;
    }

    public static class Builder {
        private String opcRequestId;
        private MultipleTransferPackageObjects multipleTransferPackageObjects;

        /**
         * Copies o's request id and payload into this builder by reference, overwriting whatever
         * was set; later setter calls take precedence over copied values.
         */
        public ListTransferPackagesResponse.Builder copy(ListTransferPackagesResponse o) {
            opcRequestId(o.getOpcRequestId());
            multipleTransferPackageObjects(o.getMultipleTransferPackageObjects());
            return this;
        }

        Builder() {
        }

        public ListTransferPackagesResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder multipleTransferPackageObjects(MultipleTransferPackageObjects multipleTransferPackageObjects) {
            this.multipleTransferPackageObjects = multipleTransferPackageObjects;
            return this;
        }

        public ListTransferPackagesResponse build() {
            return new ListTransferPackagesResponse(opcRequestId, multipleTransferPackageObjects);
        }

        @Override
        public String toString() {
            // Reports the builder's pending state rather than a built response; unset fields
            // appear as null.
            return "ListTransferPackagesResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "multipleTransferPackageObjects=" + this.multipleTransferPackageObjects+
                    ")";
        }
    }
}
