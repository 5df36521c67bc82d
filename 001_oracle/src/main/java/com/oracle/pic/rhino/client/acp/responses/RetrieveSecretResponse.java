/*
 * Carries the result of retrieving one secret: a request id and a Secret value. The Builder from
 * builder() gathers both and build() passes them to the package-private constructor unchanged, so
 * the getters return exactly the references the builder held.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.Secret;

public class RetrieveSecretResponse {

    private String opcRequestId;
    private Secret secret;

    RetrieveSecretResponse(
            String opcRequestId, Secret secret) {
        this.opcRequestId = opcRequestId;

        this.secret = secret;
    }

    public static RetrieveSecretResponse.Builder builder() {
        return new RetrieveSecretResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Secret getSecret() {
        return secret;
    }

    public static class Builder {
        private String opcRequestId;
        private Secret secret;

        /**
         * Replaces both builder fields with o's values, null included; set fields afterwards to
         * override them.
         */
        public RetrieveSecretResponse.Builder copy(RetrieveSecretResponse o) {
            opcRequestId(o.getOpcRequestId());
            secret(o.getSecret());
            return this;
        }

        Builder() {
        }

        public RetrieveSecretResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder secret(Secret secret) {
            this.secret = secret;
            return this;
        }

        public RetrieveSecretResponse build() {
            return new RetrieveSecretResponse(opcRequestId, secret);
        }

        @Override
        public String toString() {
            // The secret is concatenated through its own toString, so the output contains whatever
            // that method renders.
            return "RetrieveSecretResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "secret=" + this.secret+
                    ")";
        }
    }
}
