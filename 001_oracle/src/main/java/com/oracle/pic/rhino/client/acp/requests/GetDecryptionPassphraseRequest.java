package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetDecryptionPassphraseRequest extends BmcRequest {

    /**
     * Assigned once in the constructor. No setter exists in this class.
     */
    private String applianceExportJobId;

    /**
     * Package-private, so builder() is the entry point outside this package. A null or empty id is
     * stored without checks.
     */
    GetDecryptionPassphraseRequest(String applianceExportJobId) {
        super();
        this.applianceExportJobId = applianceExportJobId;
    }

    public static GetDecryptionPassphraseRequest.Builder builder() {
        return new GetDecryptionPassphraseRequest.Builder();
    }

    public static class Builder {
        private String applianceExportJobId;
        /**
         * Null by default. build() passes the held value to setInvocationCallback even when it is
         * null.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GetDecryptionPassphraseRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GetDecryptionPassphraseRequest.Builder copy(GetDecryptionPassphraseRequest o){
            // Overwrites the builder's id, including with null. A null o throws
            // NullPointerException.
            applianceExportJobId(o.getApplianceExportJobId());
            // The callback reference is shared with the source request.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetDecryptionPassphraseRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetDecryptionPassphraseRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetDecryptionPassphraseRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetDecryptionPassphraseRequest
         */
        public GetDecryptionPassphraseRequest build(){
            // The callback is set after the instance exists because the constructor has no slot
            // for it.
            GetDecryptionPassphraseRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Appliance export job ID.
         * @param applianceExportJobId appliance export job ID.
         * @return this builder instance
         */
        public GetDecryptionPassphraseRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }



        /**
         * Build the instance of GetDecryptionPassphraseRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GetDecryptionPassphraseRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GetDecryptionPassphraseRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetDecryptionPassphraseRequest
         */
        public GetDecryptionPassphraseRequest buildWithoutInvocationCallback(){
            // Returns a new instance built from the current id on every call.
            return new GetDecryptionPassphraseRequest(applianceExportJobId);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is left out.
            return "GetDecryptionPassphraseRequest.Builder("
                    + "applianceExportJobId=" + applianceExportJobId
                    + ")";
        }
    };

    /**
     * @return appliance export job ID.
     */
    public String getApplianceExportJobId() {
        return applianceExportJobId;
    }
}
