/*
 * A request that carries only an appliance export job id, assembled by a fluent Builder. The
 * Builder also holds an optional callback on the JAX-RS Invocation.Builder. build() sets that
 * callback on the request through the BmcRequest base class, and buildWithoutInvocationCallback()
 * returns the request with no callback applied.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

public class GenerateDecryptionPassphraseRequest extends BmcRequest {
    private String applianceExportJobId;

    GenerateDecryptionPassphraseRequest(String applianceExportJobId) {
        this.applianceExportJobId = applianceExportJobId;
    }

    public static GenerateDecryptionPassphraseRequest.Builder builder() {
        return new GenerateDecryptionPassphraseRequest.Builder();
    }

    public String getApplianceExportJobId() {
        return this.applianceExportJobId;
    }

    public static class Builder {
        private String applianceExportJobId;
        /**
         * Null unless set. build() passes it to the request as stored.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public GenerateDecryptionPassphraseRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces the job id and the callback with those of o, whatever was set on this builder
         * before.
         */
        public GenerateDecryptionPassphraseRequest.Builder copy(GenerateDecryptionPassphraseRequest o) {
            this.applianceExportJobId(o.getApplianceExportJobId());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Builds first and then sets the callback, because the constructor takes only the job id.
         * buildWithoutInvocationCallback() would omit the callback.
         */
        public GenerateDecryptionPassphraseRequest build() {
            GenerateDecryptionPassphraseRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Package-private, so callers in other packages use the static builder().
         */
        Builder() {
        }

        public GenerateDecryptionPassphraseRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }

        /**
         * No validation; a null job id reaches the request.
         */
        public GenerateDecryptionPassphraseRequest buildWithoutInvocationCallback() {
            return new GenerateDecryptionPassphraseRequest(this.applianceExportJobId);
        }

        /**
         * The callback is not shown in this text.
         */
        public String toString() {
            return "GenerateDecryptionPassphraseRequest.Builder(applianceExportJobId=" + this.applianceExportJobId + ")";
        }
    }
}
