package com.oracle.pic.identity.authentication.key;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * The RSA key pair of a session: the public key goes into a session-token request, the private
 * key signs the requests made with that token. {@link #refreshKeys()} makes a new pair.
 */
public class SessionKeySupplier implements KeySupplier<RSAPrivateKey> {

    private static final int KEY_SIZE = 2048;

    private volatile KeyPair keyPair;

    public SessionKeySupplier() {
        refreshKeys();
    }

    public synchronized void refreshKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("RSA is not available", e);
        }
    }

    public Optional<RSAPublicKey> getPublicKey() {
        return Optional.of((RSAPublicKey) keyPair.getPublic());
    }

    @Nonnull
    @Override
    public Optional<RSAPrivateKey> getKey(@Nonnull String keyId) {
        return Optional.of((RSAPrivateKey) keyPair.getPrivate());
    }
}
