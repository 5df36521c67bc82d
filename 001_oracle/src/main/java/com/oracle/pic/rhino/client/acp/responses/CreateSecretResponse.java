/*
 * Carries an opcRequestId string and a Secret object, readable through getters and created through
 * builder(), the chained setters and build(). The builder forwards its current values unchanged to
 * the package-private constructor.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.Secret;

public class CreateSecretResponse {
    private String opcRequestId;
    private Secret secret;

    /**
     * Stores both references unchecked; the Secret is shared with the caller, not copied.
     */
    CreateSecretResponse(String opcRequestId, Secret secret) {
        this.opcRequestId = opcRequestId;
        this.secret = secret;
    }

    public static CreateSecretResponse.Builder builder() {
        return new CreateSecretResponse.Builder();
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
         * Overwrites both fields from o; a null o throws NullPointerException.
         */
        public CreateSecretResponse.Builder copy(CreateSecretResponse o) {
            opcRequestId(o.getOpcRequestId());
            secret(o.getSecret());
            return this;
        }

        Builder() {
        }

        public CreateSecretResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public CreateSecretResponse.Builder secret(Secret secret) {
            this.secret = secret;
            return this;
        }

        public CreateSecretResponse build() {
            return new CreateSecretResponse(this.opcRequestId, this.secret);
        }

        @Override
        public String toString() {
            // Builds its text by string concatenation, so the Secret is rendered by its own
            // toString, and null renders as "null".
            return "CreateSecretResponse.Builder(opcRequestId=" + this.opcRequestId + ", secret=" + this.secret + ")";
        }
    }
}
