// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.SignatureSigner: signs bytes with a private key.
package com.oracle.bmc.http.signing.internal;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

public class SignatureSigner {
    public byte[] sign(PrivateKey key, byte[] data, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new SignedRequestException(e);
        }
    }
}
