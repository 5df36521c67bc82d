/*
 * Rebuilds a PkiCertificate from a JSON object with string fields key and cert and an array field
 * intermediates, the shape PkiCertificateSerializer writes. The key text is loaded through
 * PEMFileRSAPrivateKeySupplier, and each certificate is parsed with CertUtils.parsePEM.
 * Certificate parse failures are rethrown as IOException.
 */
package com.oracle.pic.commons.pki;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier;
import com.oracle.pic.commons.util.CertUtils;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PkiCertificateDeserializer extends StdDeserializer<PkiCertificate> {

    public PkiCertificateDeserializer() {
        this(null);
    }

    protected PkiCertificateDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public PkiCertificate deserialize(JsonParser jsonParser,
                                      DeserializationContext deserializationContext) throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        PEMFileRSAPrivateKeySupplier supplier =
                PEMFileRSAPrivateKeySupplier.newInstance(node.get("key").asText().getBytes());

        // A null supplier or an absent entry stops deserialization before any certificate is
        // parsed.
        if (supplier == null || !supplier.getKey("key").isPresent()) {
            throw new IOException("Failed to load private key from JSON blob");
        }

        X509Certificate leaf;
        List<X509Certificate> intermediates = new ArrayList<>();

        try {
            leaf = CertUtils.parsePEM(node.get("cert").asText());

            // Elements are parsed in array order, so the intermediates keep their JSON order.
            Iterator<JsonNode> iter = node.get("intermediates").elements();
            while (iter.hasNext()) {
                intermediates.add(CertUtils.parsePEM(iter.next().asText()));
            }
        } catch (CertificateException e) {
            // The CertificateException is wrapped because deserialize declares only IOException.
            throw new IOException(e);
        }

        // The key is looked up again under the same name and cast to fit the builder's
        // RSAPrivateKey field.
        return PkiCertificate.builder()
                .privateKey((RSAPrivateKey) supplier.getKey("key").get())
                .leafCertificate(leaf)
                .intermediateCerts(intermediates)
                .build();
    }
}
