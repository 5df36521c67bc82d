/*
 * Carries a request id and an ApplianceHWDetail, and can only be created through the nested
 * Builder, because the constructor is package-private. The builder sets each value separately, and
 * build() passes both to the constructor as they are. A value never set stays null.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.ApplianceHWDetail;

public class CreateApplianceHWDetailResponse {
    /**
     * Stored as given by the builder, with no check on its format or presence.
     */
    private String opcRequestId;
    private ApplianceHWDetail applianceHWDetail;

    CreateApplianceHWDetailResponse(String opcRequestId, ApplianceHWDetail applianceHWDetail) {
        this.opcRequestId = opcRequestId;
        this.applianceHWDetail = applianceHWDetail;
    }

    public static Builder builder() {
        return new Builder();
    }


    public String getOpcRequestId() {
        return opcRequestId;
    }

    public ApplianceHWDetail getApplianceHWDetail() {
        return applianceHWDetail;
    }

    public static class Builder {

        private String opcRequestId;
        private ApplianceHWDetail applianceHWDetail;

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(CreateApplianceHWDetailResponse o) {
            // Copies both values from an existing response. Later setter calls override only the
            // value they set.
            opcRequestId(o.getOpcRequestId());
            applianceHWDetail(o.getApplianceHWDetail());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder applianceHWDetail(ApplianceHWDetail applianceHWDetail) {
            this.applianceHWDetail = applianceHWDetail;
            return this;
        }

        /**
         * No validation is done, so a missing hardware detail gives a response whose getter
         * returns null.
         */
        public CreateApplianceHWDetailResponse build() {
            return new CreateApplianceHWDetailResponse(opcRequestId, applianceHWDetail);
        }

        public String toString() {
            // The hardware detail is printed through its own toString text.
            return "CreateApplianceHWDetailResponse.Builder(opcRequestId=" + this.opcRequestId + ", applianceHWDetail=" + this.applianceHWDetail + ")";
        }
    }
}
