package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.CreateApplianceExportJobDetails;

import javax.ws.rs.client.Invocation;

/**
 * Lombok's build method is renamed so build() below can wrap it. Calling
 * buildWithoutInvocationCallback directly leaves the invocation callback unset.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateApplianceExportJobRequest extends BmcRequest {

    /**
     * Details of the appliance export job to create.
     */
    private CreateApplianceExportJobDetails createApplianceExportJobDetails;

    /**
     * A token that uniquely identifies a request so it can be retried without risk of
     * executing that same action again.
     */
    private String opcRetryToken;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder
    {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(CreateApplianceExportJobRequest o) {
            createApplianceExportJobDetails(o.getCreateApplianceExportJobDetails());
            opcRetryToken(o.getOpcRetryToken());
            opcRequestId(o.getOpcRequestId());
                    invocationCallback(o.getInvocationCallback());return this;
        }

        public CreateApplianceExportJobRequest build() {
            // The callback is kept on the builder, not in a field of this class, so it is set
            // after the Lombok build or it would be lost.
            CreateApplianceExportJobRequest __instance__ = buildWithoutInvocationCallback();
                    __instance__.setInvocationCallback(this.invocationCallback);return __instance__;
        }
    }
}
