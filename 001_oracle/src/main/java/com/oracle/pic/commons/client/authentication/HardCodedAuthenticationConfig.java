package com.oracle.pic.commons.client.authentication;

import com.oracle.pic.identity.authentication.key.WarnHardCodedRSAPrivateKeySupplier;

import javax.ws.rs.client.Client;

/**
 * Config class to handle authentication for the hardcoded test principal.  This should only be used in tests.
 */
public class HardCodedAuthenticationConfig implements ClientAuthenticationConfig {

    /**
     * This key id is always paired with the hard-coded key supplier, so every client configured
     * here presents the same fixed principal.
     */
    private static final String VALID_KEY_ID =
            "de305d54:75b4:431b:adb2:eb6b9e546014/de305d54:75b4:431b:adb2:eb6b9e546014/" +
            "51:21:79:b2:52:dc:ba:2f:2c:98:c1:3e:be:92:97:b2";

    @Override
    public void configure(Client client) {
        client.register(
                new AuthnClientFilter(VALID_KEY_ID, new WarnHardCodedRSAPrivateKeySupplier()));
    }
}
