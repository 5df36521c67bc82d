package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * The constructor is package-private, so code in other packages must use the builder. Lombok's
 * build step is renamed to buildWithoutInvocationCallback so that build() below can wrap it.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class DeleteApplianceExportJobRequest extends BmcRequest {


    /**
     * Nothing in this class checks for null, so an unset id stays null.
     */
    private String applianceExportJobId;

    public String getApplianceExportJobId() {
        return applianceExportJobId;
    }

    /**
     * ETag to send in the {@code If-Match} header.
     * 
     */
    private String ifMatch;

    public String getIfMatch() {
        return ifMatch;
    }

    /**
     * Unique identifier for the request.
     * 
     */
    private String opcRequestId;

    public String getOpcRequestId() {
        return opcRequestId;
    }


    /**
     * Lombok fills in one setter per field. Only the invocation callback, which is not a field of
     * this class, is written here.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DeleteApplianceExportJobRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public DeleteApplianceExportJobRequest.Builder copy(DeleteApplianceExportJobRequest o) {
            applianceExportJobId(o.getApplianceExportJobId());
            ifMatch(o.getIfMatch());
            opcRequestId(o.getOpcRequestId());
            // The callback is copied as well, so a copy finished with build() gets the same
            // callback.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link DeleteApplianceExportJobRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteApplianceExportJobRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link DeleteApplianceExportJobRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link DeleteApplianceExportJobRequest}
         */
        public DeleteApplianceExportJobRequest build() {
            DeleteApplianceExportJobRequest __instance = buildWithoutInvocationCallback();
            // The constructor does not take the callback, so it is set after construction. A null
            // callback is stored as given.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
