/*
 * Holds an opcRequestId string and an ApplianceExportJobDecryptionPassphrase object in a value
 * that exposes getters only. Outside this package, instances are made by calling builder(),
 * setting either field through its chained setter, then calling build(), which passes the current
 * builder values to the package-private constructor. The response class keeps no copy of its own:
 * it holds the same passphrase object the builder was given.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobDecryptionPassphrase;

public class GenerateDecryptionPassphraseResponse {

    private String opcRequestId;
    private ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase;

    /**
     * Package-private; it assigns both arguments as given, with no null checks.
     */
    GenerateDecryptionPassphraseResponse(String opcRequestId, ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase) {
        this.opcRequestId = opcRequestId;
        this.applianceExportJobDecryptionPassphrase = applianceExportJobDecryptionPassphrase;
    }

    public static GenerateDecryptionPassphraseResponse.Builder builder() {
        return new GenerateDecryptionPassphraseResponse.Builder();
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
         * Replaces both builder fields with o's values, nulls included; a null o throws
         * NullPointerException at getOpcRequestId.
         */
        public GenerateDecryptionPassphraseResponse.Builder copy(GenerateDecryptionPassphraseResponse o) {
            opcRequestId(o.getOpcRequestId());
            applianceExportJobDecryptionPassphrase(o.getApplianceExportJobDecryptionPassphrase());
            return this;
        }

        Builder() {
        }

        public GenerateDecryptionPassphraseResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GenerateDecryptionPassphraseResponse.Builder applianceExportJobDecryptionPassphrase(ApplianceExportJobDecryptionPassphrase applianceExportJobDecryptionPassphrase) {
            this.applianceExportJobDecryptionPassphrase = applianceExportJobDecryptionPassphrase;
            return this;
        }

        /**
         * Builds a fresh response each time from the current fields, so calling it again after
         * changing a setter gives a second, independent response, while the first one keeps the
         * old values.
         */
        public GenerateDecryptionPassphraseResponse build() {
            return new GenerateDecryptionPassphraseResponse(this.opcRequestId, this.applianceExportJobDecryptionPassphrase);
        }

        @java.lang.Override
        public String toString() {
            // Concatenates the fields, so the passphrase object is shown through its own toString.
            // With only opcRequestId "r1" set, the text ends in
            // "applianceExportJobDecryptionPassphrase=null)".
            return "GenerateDecryptionPassphraseResponse.Builder(opcRequestId=" + this.opcRequestId + ", applianceExportJobDecryptionPassphrase=" + this.applianceExportJobDecryptionPassphrase + ")";
        }
    }

}
