/*
 * Holds an appliance serial for a request and can only be created through the nested Builder,
 * because the constructor is package-private. The builder collects the serial and an optional
 * callback. build() creates the request from the serial, then attaches the callback through the
 * setter inherited from BmcRequest.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Rotate the BIOS password of an appliance by serial
 */

public class RotateBiosPasswordRequest extends BmcRequest {
    /**
     * Assigned only in the constructor; no setter exists, so the value stays as built.
     */
    private String serial;

    RotateBiosPasswordRequest(String serial) {
        this.serial = serial;
    }

    public static RotateBiosPasswordRequest.Builder builder() {
        return new RotateBiosPasswordRequest.Builder();
    }

    public String getSerial() {
        return serial;
    }

    public static class Builder {
        private String serial;

        /**
         * Null unless set; build() passes it to the request whether or not it is null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }


        /**
         * Copies the serial and the callback the given request holds. Setter calls made afterwards
         * replace the copied values.
         */
        public Builder copy(RotateBiosPasswordRequest o) {
            serial(o.getSerial());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public RotateBiosPasswordRequest build() {
            RotateBiosPasswordRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public Builder serial(String serial) {
            this.serial = serial;
            return this;
        }

        /**
         * build() calls this method first, so both build paths construct the request the same way.
         */
        public RotateBiosPasswordRequest buildWithoutInvocationCallback() {
            return new RotateBiosPasswordRequest(serial);
        }

        public String toString() {
            // Shows only the serial, not the callback.
            return "RotateBiosPasswordRequest.Builder(serial=" + this.serial + ")";
        }
    }
}
