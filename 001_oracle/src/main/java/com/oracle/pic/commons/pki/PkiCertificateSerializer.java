/*
 * Writes a PkiCertificate as a JSON object with string fields key and cert, both PEM text from the
 * certificate's getters, and an array field intermediates with one PEM string per intermediate
 * certificate. PkiCertificateDeserializer reads this same shape back.
 */
package com.oracle.pic.commons.pki;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.oracle.pic.commons.util.CertUtils;

import java.io.IOException;
import java.security.cert.X509Certificate;

public class PkiCertificateSerializer extends StdSerializer<PkiCertificate> {

    public PkiCertificateSerializer() {
        this(null);
    }

    protected PkiCertificateSerializer(Class<PkiCertificate> t) {
        super(t);
    }

    /**
     * Serializes the private key, leaf certificate, and intermediates as unencrypted PEM formatted strings.
     * @param pkiCertificate
     * @param jsonGenerator
     * @param serializerProvider
     * @throws IOException
     */
    @Override
    public void serialize(PkiCertificate pkiCertificate,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("key", pkiCertificate.getKeyAsPEM());
        jsonGenerator.writeStringField("cert", pkiCertificate.getLeafCertAsPEM());
        jsonGenerator.writeArrayFieldStart("intermediates");
        // With a null or empty list the array is still opened and closed, so intermediates is
        // always written, as an empty array if need be.
        if (pkiCertificate.getIntermediateCerts() != null && pkiCertificate.getIntermediateCerts().size() > 0) {
            for (X509Certificate cert : pkiCertificate.getIntermediateCerts()) {
                // Each certificate becomes its own array element rather than one joined string as
                // from getIntermediateCertsAsPEM.
                jsonGenerator.writeString(CertUtils.convertCertificateToPEM(cert));
            }
        }
        jsonGenerator.writeEndArray();
        jsonGenerator.writeEndObject();
    }
}
