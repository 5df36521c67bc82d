/*
 * Carries the export job id and a request id for reading one export job, via a Lombok builder
 * extended to attach an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Reads an export job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class GetApplianceExportJobRequest extends BmcRequest {

    /**
     * Id of the export job.
     */
    private String applianceExportJobId;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder {
        /**
         * Held on the builder since it belongs to BmcRequest, which Lombok does not see; null
         * until set.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies both fields and the callback, so the copy reads the same export job unless
         * applianceExportJobId is set again.
         */
        public Builder copy(GetApplianceExportJobRequest o) {
            applianceExportJobId(o.getApplianceExportJobId());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetApplianceExportJobRequest build() {
            GetApplianceExportJobRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
