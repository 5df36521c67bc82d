// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.BasicAuthenticationDetailsProvider: key id and PEM private key used to sign requests.
package com.oracle.bmc.auth;

import java.io.InputStream;

public interface BasicAuthenticationDetailsProvider extends AbstractAuthenticationDetailsProvider {
    String getKeyId();

    /** A new stream over the PEM private key. */
    InputStream getPrivateKey();

    @Deprecated
    String getPassPhrase();

    default char[] getPassphraseCharacters() {
        String passPhrase = getPassPhrase();
        return passPhrase == null ? null : passPhrase.toCharArray();
    }
}
