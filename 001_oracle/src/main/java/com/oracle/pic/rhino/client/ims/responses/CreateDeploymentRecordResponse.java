/*
 * Carries a request id and a Deployment, and can only be created through the nested Builder. The
 * builder stores each value with its own setter, and build() passes both to the constructor
 * unchanged. Values that are never set remain null.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Deployment;

public class CreateDeploymentRecordResponse {
    /**
     * Taken as given from the builder; null when opcRequestId() is not called.
     */
    private String opcRequestId;
    private Deployment deployment;

    CreateDeploymentRecordResponse(String opcRequestId, Deployment deployment) {
        this.opcRequestId = opcRequestId;
        this.deployment = deployment;
    }

    public static Builder builder() {
        return new Builder();
    }


    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Deployment getDeployment() {
        return deployment;
    }

    public static class Builder {

        private String opcRequestId;
        private Deployment deployment;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(CreateDeploymentRecordResponse o) {
            // Copies both values, so a response can be rebuilt with one field replaced.
            opcRequestId(o.getOpcRequestId());
            deployment(o.getDeployment());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder deployment(Deployment deployment) {
            this.deployment = deployment;
            return this;
        }

        /**
         * Does not check either value, so a missing deployment is passed through as null.
         */
        public CreateDeploymentRecordResponse build() {
            return new CreateDeploymentRecordResponse(opcRequestId, deployment);
        }

        public String toString() {
            // The deployment appears through its own toString text.
            return "CreateDeploymentRecordResponse.Builder(opcRequestId=" + this.opcRequestId + ", deployment=" + this.deployment + ")";
        }
    }
}
