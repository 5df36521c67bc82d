/*
 * Requests hardware details for an appliance identified by serial, as a BmcRequest whose
 * package-private constructor is reached through the nested Builder. The builder holds the serial
 * and an optional Invocation.Builder callback until build, which makes the request and then stores
 * the callback on it. buildWithoutInvocationCallback returns the request without setting a
 * callback.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import lombok.Getter;

import javax.ws.rs.client.Invocation;

@Getter
public class GetApplianceHWDetailRequest extends BmcRequest {
    private String serial;

    GetApplianceHWDetailRequest(String serial) {
        this.serial = serial;
    }

    public static GetApplianceHWDetailRequest.Builder builder() {
        return new GetApplianceHWDetailRequest.Builder();
    }

    public static class Builder {
        private String serial;
        /**
         * Null unless invocationCallback or copy sets it; build hands it to the request as is.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public GetApplianceHWDetailRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces this builder's serial and callback with o's and returns this builder, not a
         * fresh one.
         */
        public GetApplianceHWDetailRequest.Builder copy(GetApplianceHWDetailRequest o) {
            this.serial(o.getSerial());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetApplianceHWDetailRequest build() {
            GetApplianceHWDetailRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public GetApplianceHWDetailRequest.Builder serial(String serial) {
            this.serial = serial;
            return this;
        }

        /**
         * Builds from the serial alone and never calls setInvocationCallback.
         */
        public GetApplianceHWDetailRequest buildWithoutInvocationCallback() {
            return new GetApplianceHWDetailRequest(this.serial);
        }

        /**
         * Only the serial is included, printed as "null" when it was never set; the callback is
         * omitted.
         */
        public String toString() {
            return "GetApplianceHWDetailRequest.Builder(serial=" + this.serial + ")";
        }
    }
}
