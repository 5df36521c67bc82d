/*
 * Request with no fields of its own, whose only configurable part is the optional invocation
 * callback. Builder.build() creates an empty request and then attaches the callback through the
 * setter inherited from BmcRequest. buildWithoutInvocationCallback() returns the empty request
 * without that step.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ListDeploymentRecordsRequest extends BmcRequest {
    ListDeploymentRecordsRequest() {
    }

    public static ListDeploymentRecordsRequest.Builder builder() {
        return new ListDeploymentRecordsRequest.Builder();
    }


    public static class Builder {

        /**
         * Null unless invocationCallback() is called, and build() hands it to the request as it
         * stands.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(ListDeploymentRecordsRequest o) {
            // Only the callback is copied, because the request carries no other state.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListDeploymentRecordsRequest build() {
            ListDeploymentRecordsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListDeploymentRecordsRequest buildWithoutInvocationCallback() {
            return new ListDeploymentRecordsRequest();
        }

        public String toString() {
            // A fixed text, since the builder holds no field besides the callback, and the
            // callback is not printed.
            return "ListDeploymentRecordsRequest.Builder()";
        }
    }
}
