/*
 * Holds one appliance label for a request and can only be created through the nested Builder,
 * because the constructor is package-private. The builder gathers the label and an optional
 * invocation callback. build() creates the request from the label and then attaches the callback
 * through the setter inherited from BmcRequest. buildWithoutInvocationCallback() stops after
 * creating the request.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Unassign an appliance by applianceLabel
 */

public class UnassignApplianceRequest extends BmcRequest {
    /**
     * Set only by the constructor; with no setter, a request keeps the label it was built with.
     */
    private String applianceLabel;

    UnassignApplianceRequest(String applianceLabel) {
        this.applianceLabel = applianceLabel;
    }

    public static UnassignApplianceRequest.Builder builder() {
        return new UnassignApplianceRequest.Builder();
    }

    public String getApplianceLabel() {
        return applianceLabel;
    }

    public static class Builder {
        private String applianceLabel;

        /**
         * Remains null unless invocationCallback() is called, and build() still passes it on.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(UnassignApplianceRequest o) {
            // Copies the label and the request's current callback. Calling applianceLabel()
            // afterwards replaces only the label.
            applianceLabel(o.getApplianceLabel());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UnassignApplianceRequest build() {
            UnassignApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public Builder applianceLabel(String applianceLabel) {
            this.applianceLabel = applianceLabel;
            return this;
        }

        /**
         * Shared first step of build(), so the two build paths differ only in whether the callback
         * is attached.
         */
        public UnassignApplianceRequest buildWithoutInvocationCallback() {
            return new UnassignApplianceRequest(applianceLabel);
        }

        public String toString() {
            // Prints only the label; the callback does not appear.
            return "UnassignApplianceRequest.Builder(applianceLabel=" + applianceLabel + ")";
        }
    }
}
