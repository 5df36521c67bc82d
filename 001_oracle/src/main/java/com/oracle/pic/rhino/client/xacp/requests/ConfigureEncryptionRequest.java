/*
 * Gathers xaSerialId, xaAuth and passphrase details into one request object built through Lombok.
 * Lombok generates the field setters inside Builder. The callback is kept on Builder itself
 * because it belongs to the BmcRequest base rather than to this class's fields.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.PassphraseDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(
    builderClassName = "Builder",
    toBuilder = false,
    buildMethodName = "buildWithoutInvocationCallback"
)
@lombok.Getter
public class ConfigureEncryptionRequest extends BmcRequest {

    private String xaSerialId;
    private String xaAuth;
    private PassphraseDetails passphraseDetails;

    public static class Builder {
        /**
         * Stays null unless invocationCallback is called, and build passes it on as is, null
         * included.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder copy(ConfigureEncryptionRequest o) {
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            passphraseDetails(o.getPassphraseDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ConfigureEncryptionRequest build() {
            ConfigureEncryptionRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
