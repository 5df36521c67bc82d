/*
 * A request that wraps a single SecretDetails value, made through a fluent Builder. The Builder
 * also stores an optional callback on the JAX-RS Invocation.Builder. build() sets that callback on
 * the request through the BmcRequest base class, and buildWithoutInvocationCallback() creates the
 * request with the details alone.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.SecretDetails;

public class CreateSecretRequest extends BmcRequest {
    private SecretDetails createSecretDetails;

    CreateSecretRequest(SecretDetails createSecretDetails) {
        this.createSecretDetails = createSecretDetails;
    }

    public static CreateSecretRequest.Builder builder() {
        return new CreateSecretRequest.Builder();
    }

    public SecretDetails getCreateSecretDetails() {
        return this.createSecretDetails;
    }

    public static class Builder {
        private SecretDetails createSecretDetails;
        /**
         * Stays null unless set. build() hands it to the request as is.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public CreateSecretRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies o's details and its callback onto this builder, overwriting earlier values.
         */
        public CreateSecretRequest.Builder copy(CreateSecretRequest o) {
            this.createSecretDetails(o.getCreateSecretDetails());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The constructor has no callback parameter, so build() sets the callback on the finished
         * request.
         */
        public CreateSecretRequest build() {
            CreateSecretRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Package-private, so other packages get a builder from the static builder().
         */
        Builder() {
        }

        public CreateSecretRequest.Builder createSecretDetails(SecretDetails createSecretDetails) {
            this.createSecretDetails = createSecretDetails;
            return this;
        }

        /**
         * Stores the details reference as given, null included.
         */
        public CreateSecretRequest buildWithoutInvocationCallback() {
            return new CreateSecretRequest(this.createSecretDetails);
        }

        public String toString() {
            return "CreateSecretRequest.Builder(createSecretDetails=" + this.createSecretDetails + ")";
        }
    }
}
