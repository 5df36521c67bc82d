package com.oracle.pic.identity.authentication.key.jwk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.oracle.pic.identity.authentication.Constants;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for converting between {@link RSAPublicKey}s, {@link JWK}s and usable formats for serialisation.
 * <code><pre>
 * {@link RSAPublicKey} <-> {@link JWK} <-> (Optional)JSON serialised String -> (Optional)Base64 encoded String
 * </pre></code>
 */
@ParametersAreNonnullByDefault
public class JWKs {

    private static final Logger log = LoggerFactory.getLogger(JWKs.class);

    /**
     * disable changes the shared Constants mapper itself and returns it. Unknown JWK fields are
     * then ignored wherever that mapper is used.
     */
    private static final ObjectMapper MAPPER =
            Constants.OBJECT_MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);


    /**
     * Convert a {@link RSAPublicKey} to a corrersponding {@link JWK}
     */
    public static JWK toJwk(RSAPublicKey publicKey, String keyId) {
        Preconditions.checkNotNull(publicKey);
        Preconditions.checkArgument(!StringUtils.isBlank(keyId));

        // The modulus is encoded without its sign byte, but the exponent keeps toByteArray's form.
        // For exponent 65537 that is the three bytes 01 00 01, which need no stripping because the
        // top bit is clear.
        return new JWK(keyId,
                String.valueOf(Base64.encodeBase64URLSafeString(toUnsignedByteArray(publicKey.getModulus()))),
                String.valueOf(Base64.encodeBase64URLSafeString(publicKey.getPublicExponent().toByteArray())));
    }

    private static byte[] toUnsignedByteArray(BigInteger value) {
        // For a 2048-bit modulus with the top bit set, toByteArray gives 257 bytes starting with
        // 0x00, and 256 bytes are returned.
        byte[] signedValue = value.toByteArray();

        // The value is expected to have its top bit set, so its two's complement form starts with a 0x00
        // sign byte. That byte is stripped off and the rest returned; any other leading byte is rejected.
        if (signedValue[0] != 0x00) {
            throw new IllegalArgumentException("Value must be a positive BigInteger");
        }

        return Arrays.copyOfRange(signedValue, 1, signedValue.length);
    }

    /**
     * Create a {@link JWK} by deserialising a JSON string
     */
    public static Optional<JWK> toJwk(String json) {
        Preconditions.checkArgument(!StringUtils.isBlank(json));

        JWK jwk;
        try {
            jwk = MAPPER.readValue(json, JWK.class);
        } catch (IOException e) {
            // Malformed JSON yields an empty Optional. Blank input throws IllegalArgumentException
            // through the precondition instead.
            log.info("Exception reading or de-serializing jwk: {}", e.getMessage());
            return Optional.empty();
        }

        return Optional.of(jwk);
    }

    /**
     * Convert a {@link JWK} to the corrersponding {@link RSAPublicKey}
     */
    public static Optional<RSAPublicKey> toPublicKeyFromJwk(JWK jwk) {
        Preconditions.checkNotNull(jwk);

        RSAPublicKey key;
        try {
            key = (RSAPublicKey) KeyFactory
                    .getInstance("RSA")
                    .generatePublic(
                            new RSAPublicKeySpec(
                                    new BigInteger(1, Base64.decodeBase64(jwk.getModulus())),
                                    new BigInteger(1, Base64.decodeBase64(jwk.getPublicExponent()))));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
            log.info("Failed to construct public key from JWK: {}", ex.getMessage());
            return Optional.empty();
        }

        return Optional.of(key);
    }

    /**
     * Convert a Base64 encoded JSON string of a {@link JWK} to the corrersponding {@link RSAPublicKey}
     *
     * Note, not all JSON strings are Base64 encoded
     */
    public static Optional<RSAPublicKey> toPublicKeyFromEncodedJwk(String encodedJwk) {
        Preconditions.checkArgument(!StringUtils.isBlank(encodedJwk));

        // Input that decodes to something other than JWK JSON ends up as an empty Optional from
        // the JSON parsing step.
        String decoded = new String(Base64.decodeBase64(encodedJwk), Charsets.UTF_8);
        return toPublicKeyFromJson(decoded);
    }

    /**
     * Convert a JSON string of a {@link JWK} to the corrersponding {@link RSAPublicKey}
     */
    public static Optional<RSAPublicKey> toPublicKeyFromJson(String json) {
        Preconditions.checkArgument(!StringUtils.isBlank(json));

        Optional<JWK> jwk = toJwk(json);
        if (!jwk.isPresent()) {
            return Optional.empty();
        }

        return toPublicKeyFromJwk(jwk.get());
    }

    /**
     * Construct a JSON String representation for a JWK
     */
    public static Optional<String> toJsonString(JWK jwk) {
        Preconditions.checkNotNull(jwk);

        String json;
        try {
            json = MAPPER.writeValueAsString(jwk);
        } catch (JsonProcessingException e) {
            log.info("Failed to JSON serialize JWK: {}", e.getMessage());
            return Optional.empty();
        }

        return Optional.of(json);
    }

    /**
     * Construct a Base64 String representation of a JSON serialised JWK
     */
    public static Optional<String> toBase64UrlEncodedString(JWK jwk) {
        Optional<String> jsonOptional = toJsonString(jwk);
        if (jsonOptional.isPresent()) {
            // This uses URL-safe Base64 without padding. toPublicKeyFromEncodedJwk decodes this
            // form.
            return Optional.of(Base64.encodeBase64URLSafeString(jsonOptional.get().getBytes(Charsets.UTF_8)));
        } else {
            return jsonOptional;
        }
    }
}
