/*
 * Builds an authentication details provider that needs no interaction with OCI services. It uses
 * fixed tenancy and user OCIDs made from this class's canonical name, no fingerprint or
 * passphrase, and an RSA private key generated in memory. The key is PEM-encoded once and then
 * served as a stream supplier.
 */
package com.oracle.pic.commons.s2s.util;

import com.google.common.base.Supplier;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * An {@link BasicAuthenticationDetailsProvider} that doesn't require interaction with OCI services.
 */
public class OfflineAuth {

    /**
     * Each call generates a new key pair, so two providers never share a private key.
     */
    public static BasicAuthenticationDetailsProvider authProvider() {
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1.." + OfflineAuth.class.getCanonicalName())
                .userId("ocid1.user.oc1.." + OfflineAuth.class.getCanonicalName())
                .fingerprint(null)
                .passPhrase(null)
                .privateKeySupplier(privateKeySupplier())
                .build();
    }

    public static Supplier<InputStream> privateKeySupplier() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            PrivateKey pk = kpg.generateKeyPair().getPrivate();
            // The JDK encodes the key as PKCS#8. Unwrapping it to the inner RSA structure matches
            // the "RSA PRIVATE KEY" PEM header, which denotes the PKCS#1 form.
            PrivateKeyInfo pkInfo = PrivateKeyInfo.getInstance(pk.getEncoded());
            ASN1Primitive primitive = pkInfo.parsePrivateKey().toASN1Primitive();
            PemObject pem = new PemObject("RSA PRIVATE KEY", primitive.getEncoded());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the writer flushes the PEM text into the byte buffer before the buffer is
            // read below.
            try (PemWriter pw = new PemWriter(new OutputStreamWriter(bos, StandardCharsets.UTF_8))) {
                pw.writeObject(pem);
            }
            // Each get returns a new stream over the same PEM bytes, so the key can be read any
            // number of times.
            return () -> new ByteArrayInputStream(bos.toByteArray());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        }
    }

}
