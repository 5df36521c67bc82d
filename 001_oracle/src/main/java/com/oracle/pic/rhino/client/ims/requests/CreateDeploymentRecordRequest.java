/*
 * Wraps a Deployment for the create-deployment-record call as a BmcRequest, reachable only through
 * the nested Builder since the constructor is package-private. The builder collects the deployment
 * and an optional Invocation.Builder callback. build constructs the request and then attaches the
 * callback; buildWithoutInvocationCallback stops after construction.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import lombok.Getter;
import lombok.ToString;

import javax.ws.rs.client.Invocation;

@Getter
public class CreateDeploymentRecordRequest extends BmcRequest {
    private Deployment deployment;

    CreateDeploymentRecordRequest(Deployment deployment) {
        this.deployment = deployment;
    }

    public static CreateDeploymentRecordRequest.Builder builder() {
        return new CreateDeploymentRecordRequest.Builder();
    }

    @ToString(of = {"deployment"})
    public static class Builder {
        private Deployment deployment;
        // Starts as null and changes only through invocationCallback or copy.
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public CreateDeploymentRecordRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        // Both fields are replaced from o and this builder is returned, so settings made earlier
        // on it are lost.
        public CreateDeploymentRecordRequest.Builder copy(CreateDeploymentRecordRequest o) {
            this.deployment(o.getDeployment());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateDeploymentRecordRequest build() {
            // Construction and callback assignment are separate steps because the constructor
            // takes the deployment alone.
            CreateDeploymentRecordRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public CreateDeploymentRecordRequest.Builder deployment(Deployment deployment) {
            this.deployment = deployment;
            return this;
        }

        public CreateDeploymentRecordRequest buildWithoutInvocationCallback() {
            return new CreateDeploymentRecordRequest(this.deployment);
        }

    }
}
