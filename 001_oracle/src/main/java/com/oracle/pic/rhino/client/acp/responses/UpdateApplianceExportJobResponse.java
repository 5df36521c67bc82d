/*
 * Wraps the reply to an appliance-export-job update: a request id, an etag string and the
 * ApplianceExportJob. A Builder collects the three values, possibly seeded from another response
 * by copy, and build() hands them to the package-private constructor. The response itself has
 * getters only.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.ApplianceExportJob;

public class UpdateApplianceExportJobResponse {
    private String opcRequestId;

    private String etag;

    private ApplianceExportJob applianceExportJob;


    /**
     * Reachable only within this package, which routes other callers through builder(); arguments
     * are kept without checks.
     */
    UpdateApplianceExportJobResponse(String opcRequestId, String etag,
                                     ApplianceExportJob applianceExportJob) {
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.applianceExportJob = applianceExportJob;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public ApplianceExportJob getApplianceExportJob() {
        return applianceExportJob;
    }

    public static class Builder {
        /**
         * Copies every field from o, including nulls, so a later setter call is needed to change
         * just one value; a null o fails with NullPointerException.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateApplianceExportJobResponse o) {
            opcRequestId(o.getOpcRequestId());
            etag(o.getEtag());
            applianceExportJob(o.getApplianceExportJob());
            return this;
        }

        Builder() {
        }

        private String opcRequestId;

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        private String etag;

        public Builder etag(String etag) {
            this.etag = etag;
            return this;
        }

        private ApplianceExportJob applianceExportJob;

        public Builder applianceExportJob(ApplianceExportJob applianceExportJob) {
            this.applianceExportJob = applianceExportJob;
            return this;
        }

        public UpdateApplianceExportJobResponse build() {
            return new UpdateApplianceExportJobResponse(opcRequestId, etag,
                    applianceExportJob);
        }

        /**
         * Describes the builder's pending values, not a built response; unset fields appear as the
         * text null through string concatenation.
         */
        public String toString() {
            return "UpdateApplianceExportJobResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", etag=" + this.etag +
                    ", applianceExportJob=" + this.applianceExportJob +
                    ")";
        }
    }
}
