/*
 * Carries the request id and the Secrets list from a list-secrets call, built through the nested
 * Builder since the constructor is package-private. The builder holds its two fields until
 * build(), which may run several times and each time makes a new response sharing the same Secrets
 * reference.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.Secrets;

public class ListSecretsResponse {

    private String opcRequestId;
    private Secrets secrets;

    ListSecretsResponse(
            String opcRequestId, Secrets secrets) {
        this.opcRequestId = opcRequestId;

        this.secrets = secrets;
    }

    public static ListSecretsResponse.Builder builder() {
        return new ListSecretsResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Secrets getSecrets() {
        return secrets;
    }

    public static class Builder {
        private String opcRequestId;
        private Secrets secrets;

        /**
         * Copies both fields from o by reference, replacing anything set before; a later setter
         * call still overrides.
         */
        public ListSecretsResponse.Builder copy(ListSecretsResponse o) {
            opcRequestId(o.getOpcRequestId());
            secrets(o.getSecrets());
            return this;
        }

        Builder() {
        }

        public ListSecretsResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder secrets(Secrets secrets) {
            this.secrets = secrets;
            return this;
        }

        /**
         * No check happens here, so a builder with nothing set yields a response whose getters
         * return null.
         */
        public ListSecretsResponse build() {
            return new ListSecretsResponse(opcRequestId, secrets);
        }

        @Override
        public String toString() {
            return "ListSecretsResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "secrets=" + this.secrets+
                    ")";
        }
    }
}
