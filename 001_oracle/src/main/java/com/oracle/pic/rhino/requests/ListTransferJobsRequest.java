/*
 * Carries the compartment id, lifecycle state and display name filters and a request id for
 * listing a compartment's transfer jobs, built through a Lombok builder extended to carry an
 * invocation callback.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.TransferJob;

import javax.ws.rs.client.Invocation;

/**
 * Lists the transfer jobs of a compartment.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ListTransferJobsRequest extends BmcRequest {

    /**
     * Compartment whose jobs are listed.
     */
    private String compartmentId;

    /**
     * Only jobs in this state; all when null.
     */
    private TransferJob.LifecycleState lifecycleState;

    /**
     * Only jobs with this name.
     */
    private String displayName;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder {
        /**
         * Lombok builds only from the four declared fields; the callback, owned by BmcRequest, is
         * held here and starts as null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies all four fields and the callback, including opcRequestId, so the copy reuses the
         * same tracing id unless opcRequestId is called again.
         */
        public Builder copy(ListTransferJobsRequest o) {
            compartmentId(o.getCompartmentId());
            lifecycleState(o.getLifecycleState());
            displayName(o.getDisplayName());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListTransferJobsRequest build() {
            // Creates the request from the Lombok fields first.
            ListTransferJobsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
