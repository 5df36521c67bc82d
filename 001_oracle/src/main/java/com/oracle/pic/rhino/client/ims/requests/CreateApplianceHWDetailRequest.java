/*
 * Packages an ApplianceHWDetail into a BmcRequest made through the nested Builder; both the
 * request's constructor and the builder's are package-private. Values set on the builder wait
 * until build, which constructs the request from applianceHWDetail and then stores the optional
 * Invocation.Builder callback on it.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.ims.model.ApplianceHWDetail;
import lombok.Getter;
import lombok.ToString;

import javax.ws.rs.client.Invocation;

@Getter
public class CreateApplianceHWDetailRequest extends BmcRequest {
    private ApplianceHWDetail applianceHWDetail;

    CreateApplianceHWDetailRequest(ApplianceHWDetail applianceHWDetail) {
        this.applianceHWDetail = applianceHWDetail;
    }

    public static CreateApplianceHWDetailRequest.Builder builder() {
        return new CreateApplianceHWDetailRequest.Builder();
    }

    /**
     * The string form shows applianceHWDetail only; the callback field is excluded.
     */
    @ToString(of = {"applianceHWDetail"})
    public static class Builder {
        private ApplianceHWDetail applianceHWDetail;
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public CreateApplianceHWDetailRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        // Reads o's detail and callback and writes them into this builder, so calling it after
        // other setters overwrites their values.
        public CreateApplianceHWDetailRequest.Builder copy(CreateApplianceHWDetailRequest o) {
            this.applianceHWDetail(o.getApplianceHWDetail());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateApplianceHWDetailRequest build() {
            CreateApplianceHWDetailRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public CreateApplianceHWDetailRequest.Builder applianceHWDetail(ApplianceHWDetail applianceHWDetail) {
            this.applianceHWDetail = applianceHWDetail;
            return this;
        }

        // Skips setInvocationCallback entirely, so any callback held by the builder is not applied
        // to this request.
        public CreateApplianceHWDetailRequest buildWithoutInvocationCallback() {
            return new CreateApplianceHWDetailRequest(this.applianceHWDetail);
        }

    }
}
