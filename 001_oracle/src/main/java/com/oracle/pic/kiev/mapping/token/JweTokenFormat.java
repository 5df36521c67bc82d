/*
 * Pagination tokens of format version 2: the token's JSON is encrypted as a compact JWE with
 * direct AES-256-GCM encryption. The header's key ID names the TokenKeyDO used. deserializePayload
 * reads that ID back, looks for a key with the same ID and format version among the supplied keys,
 * decrypts, and parses the JSON into a PaginationToken. generateKey produces the raw AES key bytes
 * that such keys hold.
 */
package com.oracle.pic.kiev.mapping.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.oracle.pic.kiev.exceptions.ExpiredTokenException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.mapping.InvalidPaginationTokenException;
import com.oracle.pic.kiev.mapping.PaginationToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.List;
import java.util.Optional;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

final class JweTokenFormat extends TokenFormat {
    // Version with the JWE format as currently implemented
    static final long VERSION = 2;

    private static final String KEY_ALGORITHM = "AES";

    private static final EncryptionMethod ENCRYPTION_METHOD = EncryptionMethod.A256GCM;

    /**
     * Floating-point numbers read into untyped fields become BigDecimal instead of Double, so
     * decimal values in a token are not rounded on the way back.
     */
    private static final ObjectMapper OBJECT_MAPPER =
            new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private static final JweTokenFormat INSTANCE = new JweTokenFormat();

    private JweTokenFormat() {
        super(VERSION);
    }

    public static JweTokenFormat instance() {
        return INSTANCE;
    }

    @Override
    protected byte[] serializePayload(TokenKeyDO keyDO, PaginationToken token) {
        JWEObject jweObject;
        // With the "dir" algorithm the key itself encrypts the content and no key is wrapped, so
        // the header key ID is the only link from a token back to its key.
        JWEHeader header =
                new JWEHeader.Builder(JWEAlgorithm.DIR, ENCRYPTION_METHOD)
                        .keyID(keyDO.getKeyId().toString())
                        .build();
        try {
            Payload payload = new Payload(OBJECT_MAPPER.writeValueAsString(token));
            jweObject = new JWEObject(header, payload);
            // Direct encryption with A256GCM needs a 256-bit key, which matches what generateKey
            // returns.
            jweObject.encrypt(new DirectEncrypter(keyDO.getData().getKey()));
        } catch (JsonProcessingException | JOSEException e) {
            throw new KievInternalException(e);
        }
        // The compact serialization is dot-separated Base64URL text, which is pure ASCII, so UTF-8
        // encoding maps it byte for byte.
        return jweObject.serialize().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected PaginationToken deserializePayload(List<TokenKeyDO> keys, byte[] payload) throws ExpiredTokenException {
        try {
            JWEObject jweObject = JWEObject.parse(new String(payload));
            // A key must match both this format's version and the numeric key ID from the header.
            // A missing key and a key no longer valid for deserialization are both reported as
            // expired rather than invalid.
            Optional<TokenKeyDO> keyDO = keys.stream()
                    .filter((k) -> (k.getData().getFormatVersion() == version)
                            && (k.getKeyId() == Long.parseLong(jweObject.getHeader().getKeyID()))).findAny();
            if (!keyDO.isPresent() || !keyDO.get().validForDeserialization()) {
                throw new ExpiredTokenException();
            }
            jweObject.decrypt(new DirectDecrypter(keyDO.get().getData().getKey()));
            return OBJECT_MAPPER.readValue(jweObject.getPayload().toString(), PaginationToken.class);
        } catch (IOException | ParseException | JOSEException e) {
            // Parse, decryption and JSON errors all end in the same
            // InvalidPaginationTokenException, and the cause is not attached.
            throw new InvalidPaginationTokenException("Invalid pagination token");
        }
    }

    @Override
    public byte[] generateKey() {
        final KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new KievInternalException(e);
        }
        // cekBitLength for A256GCM is 256, so the encoded key is 32 bytes.
        keyGen.init(ENCRYPTION_METHOD.cekBitLength());
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }
}
