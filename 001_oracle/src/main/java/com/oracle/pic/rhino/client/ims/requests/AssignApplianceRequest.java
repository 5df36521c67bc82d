/*
 * Carries a Deployment as the payload of a BmcRequest; instances come from the nested Builder
 * since the constructor is package-private. build creates the request and sets the stored
 * Invocation.Builder callback on it, which stays null when invocationCallback was never called.
 * buildWithoutInvocationCallback returns the request without touching the callback.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import lombok.Getter;
import lombok.ToString;

import javax.ws.rs.client.Invocation;

@Getter
public class AssignApplianceRequest extends BmcRequest {
    private Deployment deployment;

    AssignApplianceRequest(Deployment deployment) {
        this.deployment = deployment;
    }

    public static AssignApplianceRequest.Builder builder() {
        return new AssignApplianceRequest.Builder();
    }

    @ToString(of = {"deployment"})
    public static class Builder {
        private Deployment deployment;
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public AssignApplianceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        // Takes the deployment and the callback from o, replacing whatever this builder held, and
        // returns the same builder.
        public AssignApplianceRequest.Builder copy(AssignApplianceRequest o) {
            this.deployment(o.getDeployment());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public AssignApplianceRequest build() {
            // The callback is set after construction because the constructor accepts only the
            // deployment.
            AssignApplianceRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public AssignApplianceRequest.Builder deployment(Deployment deployment) {
            this.deployment = deployment;
            return this;
        }

        public AssignApplianceRequest buildWithoutInvocationCallback() {
            return new AssignApplianceRequest(this.deployment);
        }

    }
}
