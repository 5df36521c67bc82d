/*
 * A request object holding an appliance export job id and an ExportUserPublicKey, put together by
 * a fluent Builder. The Builder also keeps an optional callback that receives the JAX-RS
 * Invocation.Builder. build() hands that callback to the request through the BmcRequest base
 * class, while buildWithoutInvocationCallback() makes the bare request with only the two values.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.ExportUserPublicKey;

public class AddDownLoadUserPublicKeyRequest extends BmcRequest {
    private String applianceExportJobId;
    private ExportUserPublicKey exportUserPublicKey;

    AddDownLoadUserPublicKeyRequest(String applianceExportJobId, ExportUserPublicKey exportUserPublicKey) {
        this.applianceExportJobId = applianceExportJobId;
        this.exportUserPublicKey = exportUserPublicKey;
    }

    public static AddDownLoadUserPublicKeyRequest.Builder builder() {
        return new AddDownLoadUserPublicKeyRequest.Builder();
    }

    public String getApplianceExportJobId() {
        return this.applianceExportJobId;
    }

    public ExportUserPublicKey getExportUserPublicKey() {
        return this.exportUserPublicKey;
    }

    public static class Builder {
        private String applianceExportJobId;
        private ExportUserPublicKey exportUserPublicKey;
        /**
         * Null unless invocationCallback(...) or copy(...) sets it. build() passes it to the
         * request unchanged.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public AddDownLoadUserPublicKeyRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Every field is replaced with o's value, including its callback, even when that value is
         * null.
         */
        public AddDownLoadUserPublicKeyRequest.Builder copy(AddDownLoadUserPublicKeyRequest o) {
            this.applianceExportJobId(o.getApplianceExportJobId());
            this.exportUserPublicKey(o.getExportUserPublicKey());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The request is made first and the callback set on it afterwards. Callers who want the
         * callback must use this method and not buildWithoutInvocationCallback().
         */
        public AddDownLoadUserPublicKeyRequest build() {
            AddDownLoadUserPublicKeyRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Not public, so builder() is the way in from other packages.
         */
        Builder() {
        }

        public AddDownLoadUserPublicKeyRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }

        public AddDownLoadUserPublicKeyRequest.Builder exportUserPublicKey(ExportUserPublicKey exportUserPublicKey) {
            this.exportUserPublicKey = exportUserPublicKey;
            return this;
        }

        /**
         * Does no validation; null values reach the request as they are.
         */
        public AddDownLoadUserPublicKeyRequest buildWithoutInvocationCallback() {
            return new AddDownLoadUserPublicKeyRequest(this.applianceExportJobId, this.exportUserPublicKey);
        }

        /**
         * The callback is not part of this text.
         */
        public String toString() {
            return "AddDownLoadUserPublicKeyRequest.Builder(applianceExportJobId=" + this.applianceExportJobId + ", exportUserPublicKey=" + this.exportUserPublicKey + ")";
        }
    }
}
