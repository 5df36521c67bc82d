/*
 * A request object holding an appliance export job id and an ExportUserDetails value, built
 * through a fluent Builder. The Builder gathers both values plus an optional callback on the
 * JAX-RS Invocation.Builder. build() puts that callback on the request through the BmcRequest base
 * class; buildWithoutInvocationCallback() leaves it off.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.ExportUserDetails;

public class AddBucketAccessPoliciesRequest extends BmcRequest {
    private String applianceExportJobId;
    private ExportUserDetails exportUserDetails;

    AddBucketAccessPoliciesRequest(String applianceExportJobId, ExportUserDetails exportUserDetails) {
        this.applianceExportJobId = applianceExportJobId;
        this.exportUserDetails = exportUserDetails;
    }

    public static AddBucketAccessPoliciesRequest.Builder builder() {
        return new AddBucketAccessPoliciesRequest.Builder();
    }

    public String getApplianceExportJobId() {
        return this.applianceExportJobId;
    }

    public ExportUserDetails getExportUserDetails() {
        return this.exportUserDetails;
    }

    public static class Builder {
        private String applianceExportJobId;
        private ExportUserDetails exportUserDetails;
        /**
         * Starts as null and is handed on by build() exactly as stored.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public AddBucketAccessPoliciesRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes both values and the callback from o and overwrites anything set on this builder
         * before.
         */
        public AddBucketAccessPoliciesRequest.Builder copy(AddBucketAccessPoliciesRequest o) {
            this.applianceExportJobId(o.getApplianceExportJobId());
            this.exportUserDetails(o.getExportUserDetails());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Builds the request first, then attaches the callback, so this is the only build path
         * that carries the callback over.
         */
        public AddBucketAccessPoliciesRequest build() {
            AddBucketAccessPoliciesRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Package-private, so code outside this package starts from the static builder() method.
         */
        Builder() {
        }

        public AddBucketAccessPoliciesRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }

        public AddBucketAccessPoliciesRequest.Builder exportUserDetails(ExportUserDetails exportUserDetails) {
            this.exportUserDetails = exportUserDetails;
            return this;
        }

        /**
         * Passes the stored values through without checks, so a missing job id reaches the request
         * as null.
         */
        public AddBucketAccessPoliciesRequest buildWithoutInvocationCallback() {
            return new AddBucketAccessPoliciesRequest(this.applianceExportJobId, this.exportUserDetails);
        }

        /**
         * Leaves out the invocation callback.
         */
        public String toString() {
            return "AddBucketAccessPoliciesRequest.Builder(applianceExportJobId=" + this.applianceExportJobId + ", exportUserDetails=" + this.exportUserDetails + ")";
        }
    }
}
