/*
 * Carries a request id and a Deployments value, and can only be created through the nested
 * Builder, because the constructor is package-private. The builder stores each value separately,
 * and build() passes both to the constructor as they are. A value left unset is null.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Deployments;

public class ListDeploymentRecordsResponse {
    /**
     * Stored as given; null when opcRequestId() is not called.
     */
    private String opcRequestId;
    private Deployments deployments;

    ListDeploymentRecordsResponse(String opcRequestId, Deployments deployments) {
        this.opcRequestId = opcRequestId;
        this.deployments = deployments;
    }

    public static Builder builder() {
        return new Builder();
    }


    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Deployments getDeployments() {
        return deployments;
    }

    public static class Builder {

        private String opcRequestId;
        private Deployments deployments;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(ListDeploymentRecordsResponse o) {
            // Copies both values by reference, so a later setter call changes only the value it
            // sets.
            opcRequestId(o.getOpcRequestId());
            deployments(o.getDeployments());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder deployments(Deployments deployments) {
            this.deployments = deployments;
            return this;
        }

        /**
         * Performs no checks, so a missing deployments value is passed through as null.
         */
        public ListDeploymentRecordsResponse build() {
            return new ListDeploymentRecordsResponse(opcRequestId, deployments);
        }

        public String toString() {
            // The deployments value appears through its own toString text.
            return "ListDeploymentRecordsResponse.Builder(opcRequestId=" + this.opcRequestId + ", deployments=" + this.deployments + ")";
        }
    }
}
