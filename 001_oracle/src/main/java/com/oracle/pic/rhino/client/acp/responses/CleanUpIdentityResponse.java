/*
 * Wraps an opcRequestId string and a CleanUpIdentityResult in a value that has getters only.
 * Instances come from builder(), whose chained setters fill the fields in any order before build()
 * passes them to the package-private constructor. The response class keeps Object's toString; only
 * the Builder formats its fields.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.CleanUpIdentityResult;

public class CleanUpIdentityResponse {

    private String opcRequestId;
    private CleanUpIdentityResult cleanUpIdentityResult;

    /**
     * Package-private, so outside code must build through Builder. Fields are assigned as given,
     * with nulls allowed.
     */
    CleanUpIdentityResponse(String opcRequestId, CleanUpIdentityResult cleanUpIdentityResult) {
        this.opcRequestId = opcRequestId;
        this.cleanUpIdentityResult = cleanUpIdentityResult;
    }

    public static CleanUpIdentityResponse.Builder builder() {
        return new CleanUpIdentityResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public CleanUpIdentityResult getCleanUpIdentityResult() {
        return cleanUpIdentityResult;
    }

    public static class Builder {
        private String opcRequestId;
        private CleanUpIdentityResult cleanUpIdentityResult;

        /**
         * Copies both values from o into this builder, replacing anything set before; o must not
         * be null, or the first getter call throws.
         */
        public CleanUpIdentityResponse.Builder copy(CleanUpIdentityResponse o) {
            opcRequestId(o.getOpcRequestId());
            cleanUpIdentityResult(o.getCleanUpIdentityResult());
            return this;
        }

        Builder() {
        }

        public CleanUpIdentityResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public CleanUpIdentityResponse.Builder cleanUpIdentityResult(CleanUpIdentityResult cleanUpIdentityResult) {
            this.cleanUpIdentityResult = cleanUpIdentityResult;
            return this;
        }

        public CleanUpIdentityResponse build() {
            return new CleanUpIdentityResponse(this.opcRequestId, this.cleanUpIdentityResult);
        }

        @Override
        public String toString() {
            // Produces, for example, "CleanUpIdentityResponse.Builder(opcRequestId=r1,
            // cleanUpIdentityResult=null)" when only opcRequestId is "r1"; null fields print as
            // "null".
            return "CleanUpIdentityResponse.Builder(opcRequestId=" + this.opcRequestId + ", cleanUpIdentityResult=" + this.cleanUpIdentityResult + ")";
        }
    }

}
