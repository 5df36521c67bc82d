/*
 * Sets up a JAX-RS client so that its AuthnClientFilter signs requests through YkRequestSignerImpl
 * with the configured key and keyId. configure builds the filter around a freshly generated RSA
 * key, then reaches two levels in by reflection to replace the filter's signer. It relies on the
 * private field names authenticationClient and requestSigner, and a missing field stops
 * configuration with a RuntimeException. The filter is registered only after the replacement
 * succeeds.
 */
package com.oracle.pic.yk;

import com.oracle.pic.commons.client.authentication.AuthnClientFilter;
import com.oracle.pic.commons.client.authentication.ClientAuthenticationConfig;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;

import java.beans.ConstructorProperties;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.ws.rs.client.Client;

import lombok.Builder;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public class YubikeyAuthenticationConfig implements ClientAuthenticationConfig {
    private final String keyId;
    private final PrivateKey privateKey;

    /**
     * Lombok generates a builder over keyId and privateKey, and the constructor is
     * package-private.
     */
    @Builder
    @ConstructorProperties({"keyId", "privateKey"})
    YubikeyAuthenticationConfig(String keyId, PrivateKey privateKey) {
        this.keyId = keyId;
        this.privateKey = privateKey;
    }

    @Override
    public void configure(Client client) {
        YkRequestSignerImpl yubikeySigner = new YkRequestSignerImpl(privateKey, keyId);
        AuthnClientFilter component = getAuthnClientFilter();
        try {
            Field authenticationClient = component.getClass().getDeclaredField("authenticationClient");
            authenticationClient.setAccessible(true);
            Object o = authenticationClient.get(component);
            Field requestSigner = o.getClass().getDeclaredField("requestSigner");
            requestSigner.setAccessible(true);
            // After this swap, the filter's generated key is never used to sign.
            requestSigner.set(o, yubikeySigner);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Registering happens only after the swap, so the client never sends requests signed with
        // the generated key.
        client.register(component);
    }

    // The private key supplied here is a throwaway; its request signer is replaced
    // in configure(). keyId is used here to identify the filter.
    private AuthnClientFilter getAuthnClientFilter() {
        InputStream dummyPrivateKey = getDummyPrivateKey();

        PEMFileRSAPrivateKeySupplier keyPairSupplier =
                PEMFileRSAPrivateKeySupplier.newInstance(dummyPrivateKey, null);

        return new AuthnClientFilter(keyId, keyPairSupplier);
    }

    private InputStream getDummyPrivateKey() {
        try {
            // Each call makes a new RSA key pair and writes the private key's encoded bytes as a
            // PEM "PRIVATE KEY" block.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            PrivateKey aPrivate = keyGen.generateKeyPair().getPrivate();
            StringWriter strWriter = new StringWriter(1024);
            PemWriter pemWriter = new PemWriter(strWriter);
            pemWriter.writeObject(new PemObject("PRIVATE KEY", aPrivate.getEncoded()));
            pemWriter.close();
            return new ByteArrayInputStream(strWriter.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Only the message of the original exception is kept.
            throw new RuntimeException(e.getMessage());
        }
    }

}
