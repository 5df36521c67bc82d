package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.PassphraseDetails;

import javax.ws.rs.client.Invocation;

/**
 * Lombok adds a setter here per field and an all-args constructor taking them in declaration
 * order: serial ID, auth, details.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class UnlockApplianceRequest extends BmcRequest {
    /**
     * A string containing the appliance serial ID
     *
     */
    private String xaSerialId;
    private String xaAuth;
    /**
     * A model containing the passphrase
     *
     */
    private PassphraseDetails details;
    public static class Builder {
        /**
         * Null unless set; build() passes it to the request even when it is still null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         */
        public Builder invocationCallback(
                Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(UnlockApplianceRequest o) {
            // References are copied, not the objects, so the passphrase details instance is shared
            // with the source request.
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of UnlockApplianceRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of UnlockApplianceRequest
         */
        public UnlockApplianceRequest build() {
            UnlockApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * Build the instance of UnlockApplianceRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#build()} does.
         *
         * @return instance of UnlockApplianceRequest
         */
        public UnlockApplianceRequest buildWithoutInvocationCallback() {
            // Both leading arguments are Strings, so a mismatch between this order and the field
            // order would compile and swap serial ID and auth.
            return new UnlockApplianceRequest(xaSerialId, xaAuth, details);
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();

    }

}
