/*
 * Wraps an opcRequestId string and an ApplianceExportJobDecryptionPassphrase in a value that
 * exposes only getters. It follows the same builder flow: builder(), then either chained setter,
 * then build(), which calls the package-private constructor with the builder's current values. The
 * stored passphrase is the same object reference the caller supplied.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobDecryptionPassphrase;

public class GetDecryptionPassphraseResponse {

    private String opcRequestId;
    private ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase;

    /**
     * Package-private, so outside code must build instances through Builder. Both arguments are
     * kept as given, with nulls allowed.
     */
    GetDecryptionPassphraseResponse(String opcRequestId, ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase) {
        this.opcRequestId = opcRequestId;
        this.applianceExportJobDecryptionPassphrase = applianceExportJobDecryptionPassphrase;
    }

    public static GetDecryptionPassphraseResponse.Builder builder() {
        return new GetDecryptionPassphraseResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public ApplianceExportJobDecryptionPassphrase getApplianceExportJobDecryptionPassphrase() {
        return applianceExportJobDecryptionPassphrase;
    }

    public static class Builder {
        private String opcRequestId;
        private ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase;

        /**
         * Copies both fields from o into this builder, replacing earlier values; o must be
         * non-null, or getOpcRequestId throws NullPointerException.
         */
        public GetDecryptionPassphraseResponse.Builder copy(GetDecryptionPassphraseResponse o) {
            opcRequestId(o.getOpcRequestId());
            applianceExportJobDecryptionPassphrase(o.getApplianceExportJobDecryptionPassphrase());
            return this;
        }

        Builder() {
        }

        public GetDecryptionPassphraseResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GetDecryptionPassphraseResponse.Builder applianceExportJobDecryptionPassphrase(ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase) {
            this.applianceExportJobDecryptionPassphrase = applianceExportJobDecryptionPassphrase;
            return this;
        }

        /**
         * Returns a new instance on every call, so one builder can be reused. For example,
         * builder().opcRequestId("r1").build() gives getOpcRequestId() "r1" and a null passphrase.
         */
        public GetDecryptionPassphraseResponse build() {
            return new GetDecryptionPassphraseResponse(this.opcRequestId, this.applianceExportJobDecryptionPassphrase);
        }

        @java.lang.Override
        public String toString() {
            // Formats both fields by concatenation; null prints as "null", and the passphrase
            // prints through its own toString.
            return "GetDecryptionPassphraseResponse.Builder(opcRequestId=" + this.opcRequestId + ", applianceExportJobDecryptionPassphrase=" + this.applianceExportJobDecryptionPassphrase + ")";
        }
    }

}
