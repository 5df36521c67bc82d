/*
 * Wraps a single Deployment and can only be created through the nested Builder. build() passes
 * along the stored deployment, or null if none was set.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Deployment;

public class GetDeploymentRecordResponse {
    private Deployment deployment;

    GetDeploymentRecordResponse(Deployment deployment) {
        this.deployment = deployment;
    }

    public static Builder builder() {
        return new Builder();
    }


    public Deployment getDeployment() {
        return deployment;
    }

    public static class Builder {

        private Deployment deployment;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(GetDeploymentRecordResponse o) {
            // Copies the deployment reference, so the new and old responses share the same object.
            deployment(o.getDeployment());
            return this;
        }

        Builder() {
        }

        public Builder deployment(Deployment deployment) {
            this.deployment = deployment;
            return this;
        }

        /**
         * Builds with whatever deployment is stored, with no check for null.
         */
        public GetDeploymentRecordResponse build() {
            return new GetDeploymentRecordResponse(deployment);
        }

        public String toString() {
            return "GetDeploymentRecordResponse.Builder(deployment=" + this.deployment + ")";
        }
    }
}
