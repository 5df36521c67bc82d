/*
 * Holds one appliance label for a request and can only be created through the nested Builder,
 * because the constructor is package-private. The builder collects the label and an optional
 * invocation callback. build() first creates the request from the label and then attaches the
 * callback through the setter inherited from BmcRequest. buildWithoutInvocationCallback() performs
 * only the first step.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Get appliance deployment by applianceLabel
 */

public class GetDeploymentRecordRequest extends BmcRequest {
    /**
     * Set once by the constructor and never changed, since no setter exists. To use a different
     * label, build a new request, for example with Builder.copy followed by applianceLabel.
     */
    private String applianceLabel;

    GetDeploymentRecordRequest(String applianceLabel) {
        this.applianceLabel = applianceLabel;
    }

    public static GetDeploymentRecordRequest.Builder builder() {
        return new GetDeploymentRecordRequest.Builder();
    }


    public String getApplianceLabel() {
        return applianceLabel;
    }




    public static class Builder {
        private String applianceLabel;

        /**
         * Stays null unless invocationCallback() is called, and build() passes it to the request
         * even when it is null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(GetDeploymentRecordRequest o) {
            // Takes both the label and the callback the given request currently holds, so setters
            // called afterwards override the copied values.
            applianceLabel(o.getApplianceLabel());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetDeploymentRecordRequest build() {
            GetDeploymentRecordRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public GetDeploymentRecordRequest.Builder applianceLabel(String applianceLabel) {
            this.applianceLabel = applianceLabel;
            return this;
        }

        /**
         * build() relies on this method, so a change to how the request is constructed applies to
         * both build paths.
         */
        public GetDeploymentRecordRequest buildWithoutInvocationCallback() {
            return new GetDeploymentRecordRequest(applianceLabel);
        }

        /**
         * Shows only the label; the callback is left out of the text.
         */
        public String toString() {
            return "GetDeploymentRecordRequest.Builder(applianceLabel=" + applianceLabel + ")";
        }
    }
}
