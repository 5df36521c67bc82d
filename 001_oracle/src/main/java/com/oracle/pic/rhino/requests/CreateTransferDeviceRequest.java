/*
 * Holds the inputs for a create-transfer-device call (an identifier, the device details and a
 * retry token) and builds them through a Lombok builder. The hand-written Builder part adds an
 * invocation callback that Lombok's generated build step does not know about. So build() first
 * calls buildWithoutInvocationCallback() and then attaches the callback. copy() refills the
 * builder from an existing request, including its callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.CreateTransferDeviceDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateTransferDeviceRequest extends BmcRequest {

    private String id;

    /**
     * Details of the transfer device to create.
     */
    private CreateTransferDeviceDetails createTransferDeviceDetails;

    /**
     * A token that uniquely identifies a request so it can be retried without risk of
     * executing that same action again.
     */
    private String opcRetryToken;

    public static class Builder
    {
        /**
         * Null by default, so a request built without calling invocationCallback carries no
         * callback.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(CreateTransferDeviceRequest o) {
            id(o.getId());
            createTransferDeviceDetails(o.getCreateTransferDeviceDetails());
            opcRetryToken(o.getOpcRetryToken());
                    invocationCallback(o.getInvocationCallback());return this;
        }

        public CreateTransferDeviceRequest build() {
            CreateTransferDeviceRequest __instance__ = buildWithoutInvocationCallback();
                    __instance__.setInvocationCallback(this.invocationCallback);return __instance__;
        }
    }
}
