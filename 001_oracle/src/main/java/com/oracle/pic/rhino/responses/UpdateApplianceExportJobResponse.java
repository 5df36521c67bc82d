/*
 * Holds the result of updating an appliance export job: the updated job plus the request id and
 * etag strings, assembled only through the nested Builder. Get one from builder(), set fields in
 * any order, then call build(). copy() loads all three values from an existing response so a
 * variant can be made by overriding some. Unset fields come out null, since build() does no
 * checks.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.ApplianceExportJob;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.ToString;

public class UpdateApplianceExportJobResponse {
    private String opcRequestId;
    private String etag;
    private ApplianceExportJob applianceExportJob;

    /**
     * Package-private, so code outside the package must use the builder. Values are stored exactly
     * as passed, null included.
     */
    UpdateApplianceExportJobResponse(String opcRequestId,
                                     String etag,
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


    /**
     * The no-arg constructor is package-private through Lombok, so outside code obtains builders
     * only from builder().
     */
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    public static class Builder {
        private String opcRequestId;
        private String etag;
        private ApplianceExportJob applianceExportJob;

        /**
         * Copies every field of o by its getter and returns this builder. The job object is
         * shared, not duplicated.
         */
        public Builder copy(UpdateApplianceExportJobResponse o) {
            opcRequestId(o.getOpcRequestId());
            etag(o.getEtag());
            applianceExportJob(o.getApplianceExportJob());
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder etag(String etag) {
            this.etag = etag;
            return this;
        }

        public Builder applianceExportJob(ApplianceExportJob applianceExportJob) {
            this.applianceExportJob = applianceExportJob;
            return this;
        }

        /**
         * Passes the current fields straight to the constructor, so calling build() again yields
         * another response over the same values.
         */
        public UpdateApplianceExportJobResponse build() {
            return new UpdateApplianceExportJobResponse(opcRequestId,
                    etag,
                    applianceExportJob);
        }
    }
}
