/*
 * Asks for an appliance by its serial string, as a BmcRequest created through the nested Builder
 * because the constructor is package-private. The builder stores the serial and an optional
 * Invocation.Builder callback. build creates the request and sets the callback on it, while
 * buildWithoutInvocationCallback returns it without one.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import lombok.Getter;

import javax.ws.rs.client.Invocation;

@Getter
public class GetApplianceBySerialRequest extends BmcRequest {
    private String serial;

    GetApplianceBySerialRequest(String serial) {
        this.serial = serial;
    }

    public static GetApplianceBySerialRequest.Builder builder() {
        return new GetApplianceBySerialRequest.Builder();
    }

    /**
     * This builder has no Lombok ToString; its string form is written by hand below.
     */
    public static class Builder {
        private String serial;
        private Consumer<Invocation.Builder> invocationCallback = null;

        Builder() {
        }

        public GetApplianceBySerialRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public GetApplianceBySerialRequest.Builder copy(GetApplianceBySerialRequest o) {
            // Copies o's serial and callback over this builder's current values and returns the
            // same builder.
            this.serial(o.getSerial());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetApplianceBySerialRequest build() {
            // The callback is applied after construction, since the constructor accepts only the
            // serial.
            GetApplianceBySerialRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        public GetApplianceBySerialRequest.Builder serial(String serial) {
            this.serial = serial;
            return this;
        }

        public GetApplianceBySerialRequest buildWithoutInvocationCallback() {
            return new GetApplianceBySerialRequest(this.serial);
        }

        /**
         * Prints the serial only, so an unset builder shows "serial=null"; the callback never
         * appears.
         */
        public String toString() {
            return "GetApplianceBySerialRequest.Builder(serial=" + this.serial + ")";
        }
    }
}
