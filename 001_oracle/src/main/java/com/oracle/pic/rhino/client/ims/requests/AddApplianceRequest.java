/*
 * Wraps one Appliance as a BmcRequest; because the constructor is package-private, callers create
 * it through the nested Builder. The builder keeps an optional callback on the JAX-RS
 * Invocation.Builder. build makes the request and then attaches that callback, while
 * buildWithoutInvocationCallback leaves it off.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import lombok.Getter;
import lombok.ToString;

import javax.ws.rs.client.Invocation;

@Getter
public class AddApplianceRequest extends BmcRequest {
    private Appliance appliance;

    AddApplianceRequest(Appliance appliance) {
        this.appliance = appliance;
    }

    public static AddApplianceRequest.Builder builder() {
        return new AddApplianceRequest.Builder();
    }

    /**
     * Only the appliance is printed; the callback is left out of the string.
     */
    @ToString(of = {"appliance"})
    public static class Builder {
        private Appliance appliance;
        // Null means no callback was supplied; build passes the value to the request unchanged.
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public AddApplianceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        // Overwrites this builder's appliance and callback with o's values and returns this same
        // builder.
        public AddApplianceRequest.Builder copy(AddApplianceRequest o) {
            this.appliance(o.getAppliance());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public AddApplianceRequest build() {
            AddApplianceRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public AddApplianceRequest.Builder appliance(Appliance appliance) {
            this.appliance = appliance;
            return this;
        }

        public AddApplianceRequest buildWithoutInvocationCallback() {
            return new AddApplianceRequest(this.appliance);
        }

    }
}
