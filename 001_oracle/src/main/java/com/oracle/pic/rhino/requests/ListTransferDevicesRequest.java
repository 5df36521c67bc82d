/*
 * Carries the job id and the lifecycle state and display name filters for listing a job's disks; a
 * Lombok builder assembles it and its hand-written build adds an invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.TransferDevice;

import javax.ws.rs.client.Invocation;

/**
 * Lists the disks of a job.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ListTransferDevicesRequest extends BmcRequest {

    /**
     * Id of the transfer job.
     */
    private String id;

    /**
     * Only disks in this state; all when null.
     */
    private TransferDevice.LifecycleState lifecycleState;

    /**
     * Only disks with this name.
     */
    private String displayName;

    public static class Builder {
        /**
         * Lombok generates setters only for the three declared fields, so the callback is kept
         * here and defaults to null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies both filters with the job id, so the copy lists the same selection until a filter
         * is set again.
         */
        public Builder copy(ListTransferDevicesRequest o) {
            id(o.getId());
            lifecycleState(o.getLifecycleState());
            displayName(o.getDisplayName());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListTransferDevicesRequest build() {
            ListTransferDevicesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
