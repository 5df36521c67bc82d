/*
 * Holds the reply to a secret update: a request id and a Secret. Instances come from
 * Builder.build(), which passes the builder's current values to the package-private constructor;
 * the response has getters only.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.Secret;

public class UpdateSecretResponse {

    private String opcRequestId;

    private Secret secret;


    UpdateSecretResponse(String opcRequestId, Secret secret) {
        this.opcRequestId = opcRequestId;
        this.secret = secret;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public Secret getSecret() {
        return secret;
    }


    /**
     * Setters return this for chaining, and the last call for a field wins; the built response
     * keeps the same Secret reference the builder held.
     */
    public static class Builder {
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateSecretResponse o) {
            opcRequestId(o.getOpcRequestId());
            secret(o.getSecret());
            return this;
        }

        Builder() {
        }

        private String opcRequestId;

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        private Secret secret;

        public Builder secret(Secret secret) {
            this.secret = secret;
            return this;
        }

        /**
         * Each call yields a new response; unset fields are null.
         */
        public UpdateSecretResponse build() {
            return new UpdateSecretResponse(opcRequestId, secret);
        }

        public String toString() {
            return "UpdateSecretResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", secret=" + this.secret + ")";
        }
    }
}
