/*
 * Holds an appliance serial together with an UpdateApplianceDetails object for a request, and can
 * only be created through the nested Builder. The builder gathers both values and an optional
 * invocation callback. build() creates the request from the serial and the details, then attaches
 * the callback through the setter inherited from BmcRequest. Neither value is checked, so either
 * may be null.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.ims.model.UpdateApplianceDetails;

import javax.ws.rs.client.Invocation;

/**
 * Update a Rhino appliance
 */

public class UpdateApplianceRequest extends BmcRequest {
    private String serial;
    /**
     * Holds the same object reference the builder received. If the details object is mutable,
     * changing it after build() also changes what this request holds.
     */
    private UpdateApplianceDetails updateApplianceDetails;

    UpdateApplianceRequest(String serial, UpdateApplianceDetails updateApplianceDetails) {
        this.serial = serial;
        this.updateApplianceDetails = updateApplianceDetails;
    }

    public static UpdateApplianceRequest.Builder builder() {
        return new UpdateApplianceRequest.Builder();
    }

    public String getSerial() {
        return serial;
    }

    public UpdateApplianceDetails getUpdateApplianceDetails() {
        return updateApplianceDetails;
    }

    public static class Builder {
        private String serial;
        private UpdateApplianceDetails updateApplianceDetails;

        /**
         * Null unless set; build() passes it to the request unchanged.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(UpdateApplianceRequest o) {
            // Copies the serial, the details reference and the callback, in that order. Any of
            // them can then be overridden with its own setter before build().
            serial(o.getSerial());
            updateApplianceDetails(o.getUpdateApplianceDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The callback is attached only after construction, because the constructor takes just the
         * serial and the details.
         */
        public UpdateApplianceRequest build() {
            UpdateApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public Builder serial(String serial) {
            this.serial = serial;
            return this;
        }

        public Builder updateApplianceDetails(UpdateApplianceDetails updateApplianceDetails) {
            this.updateApplianceDetails = updateApplianceDetails;
            return this;
        }

        public UpdateApplianceRequest buildWithoutInvocationCallback() {
            // No copy is made, so the request and the builder share the details object.
            return new UpdateApplianceRequest(serial, updateApplianceDetails);
        }

        public String toString() {
            // Shows the serial and the details object's own toString text, but not the callback.
            return "UpdateApplianceRequest.Builder(serial=" + this.serial + ", updateApplianceDetails=" + this.updateApplianceDetails + ")";
        }
    }
}
