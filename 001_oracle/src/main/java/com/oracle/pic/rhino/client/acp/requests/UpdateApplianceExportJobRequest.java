/*
 * Carries an export job id, the change details and a tracing request id for an update call. Lombok
 * builds it and provides getters. The hand-written Builder part adds the invocation callback and a
 * copy method.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateApplianceExportJobDetails;

import javax.ws.rs.client.Invocation;

/**
 * Changes an export job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateApplianceExportJobRequest extends BmcRequest {

    /**
     * Id of the export job.
     */
    private String applianceExportJobId;

    /**
     * The changes.
     */
    private UpdateApplianceExportJobDetails updateApplianceExportJobDetails;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies the id, the details and the request id, then the callback. The details object is
         * passed by reference, so both requests share it.
         */
        public Builder copy(UpdateApplianceExportJobRequest o) {
            applianceExportJobId(o.getApplianceExportJobId());
            updateApplianceExportJobDetails(o.getUpdateApplianceExportJobDetails());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateApplianceExportJobRequest build() {
            // The generated build sets only the Lombok fields. The callback is then attached from
            // this builder, so it survives build.
            UpdateApplianceExportJobRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
