/*
 * Holds the ApplianceModeDetails returned by a reportMode call. Callers get a Builder from
 * builder(), set the details with applianceModeDetails(...) or take them from an existing response
 * with copy(...), then call build(), which passes the stored value to the package-private
 * constructor. Nothing checks for null, so getApplianceModeDetails() returns null when the details
 * were never set.
 */
package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.ApplianceModeDetails;

/**
 * Results from the reportMode request
 */
public class ReportModeResponse {
    private ApplianceModeDetails applianceModeDetails;

    ReportModeResponse(ApplianceModeDetails applianceModeDetails) {
        this.applianceModeDetails = applianceModeDetails;
    }

    public static ReportModeResponse.Builder builder() {
        return new ReportModeResponse.Builder();
    }

    public ApplianceModeDetails getApplianceModeDetails() {
        return applianceModeDetails;
    }

    public static class Builder {
        private ApplianceModeDetails applianceModeDetails;

        /**
         * Shares the source's details object rather than copying it, so both responses point at
         * the same instance.
         */
        public ReportModeResponse.Builder copy(ReportModeResponse o) {
            applianceModeDetails(o.getApplianceModeDetails());
            return this;
        }

        Builder() {}

        public ReportModeResponse.Builder applianceModeDetails(ApplianceModeDetails applianceModeDetails) {
            this.applianceModeDetails = applianceModeDetails;
            return this;
        }

        public ReportModeResponse build() {
            return new ReportModeResponse(applianceModeDetails);
        }

        @Override
        public String toString() {
            return "ReportModeResponse.Builder(applianceModeDetails=" + applianceModeDetails + ")";
        }
    }
}
