/*
 * Pagination tokens of format version 1: the token's JSON is encrypted with AES-GCM through Bouncy
 * Castle FIPS AEAD operators and stored as 16 nonce bytes followed by the ciphertext and its
 * 128-bit tag. serializePayload and deserializePayload mirror each other around the private
 * encrypt and decrypt helpers, which share one operator factory. The token carries no key ID, so
 * reading it uses a key chosen only by format version and validity.
 */
package com.oracle.pic.kiev.mapping.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.kiev.exceptions.ExpiredTokenException;
import com.oracle.pic.kiev.mapping.InvalidPaginationTokenException;
import com.oracle.pic.kiev.mapping.PaginationToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.crypto.CipherOutputStream;
import org.bouncycastle.crypto.SymmetricKey;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsInputAEADDecryptor;
import org.bouncycastle.crypto.fips.FipsOutputAEADEncryptor;

/**
 * Legacy pagination token format: the JSON token encrypted with AES-GCM,
 * prefixed by the random nonce used for the encryption.
 */
final class LegacyTokenFormat extends TokenFormat {
    static final long VERSION = 1;

    /**
     * Floats read into untyped fields become BigDecimal, as in the JWE format.
     */
    private static final ObjectMapper MAPPER =  new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    /**
     * Supplies both the per-token nonces and generated keys; a fresh random nonce for each token
     * keeps tokens under the same key from reusing a GCM nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final LegacyTokenFormat INSTANCE = new LegacyTokenFormat();

    private static final FipsAES.AEADOperatorFactory AEAD_OPERATOR_FACTORY =
            new FipsAES.AEADOperatorFactory();

    /**
     * MAC_LENGTH is in bits, so the tag is 16 bytes; NONCE_LENGTH is in bytes.
     */
    private static final int MAC_LENGTH = 128;
    private static final int NONCE_LENGTH = 16;

    private LegacyTokenFormat() {
        super(VERSION);
    }

    public static LegacyTokenFormat instance() {
        return INSTANCE;
    }

    @Override
    protected byte[] serializePayload(TokenKeyDO key, PaginationToken token) {
        final String jsonToken;
        try {
            jsonToken = MAPPER.writeValueAsString(token);
        } catch (JsonProcessingException e) {
            throw new InvalidPaginationTokenException("Failed to serialize: ", e);
        }
        final byte[] jsonBytes = jsonToken.getBytes(StandardCharsets.UTF_8);

        byte[] nonceBytes = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonceBytes);

        byte[] encryptedJsonBytes = encrypt(key.getData().getKey(), nonceBytes, jsonBytes);
        // GCM output is the plaintext length plus the 16-byte tag. For example, 100 bytes of JSON
        // give 116 encrypted bytes and a 132-byte token.
        byte[] tokenBytes = new byte[NONCE_LENGTH + encryptedJsonBytes.length];

        System.arraycopy(nonceBytes, 0, tokenBytes, 0, NONCE_LENGTH);
        System.arraycopy(encryptedJsonBytes, 0, tokenBytes, NONCE_LENGTH, encryptedJsonBytes.length);
        return tokenBytes;
    }

    @Override
    protected PaginationToken deserializePayload(List<TokenKeyDO> keys, byte[] payload)
            throws ExpiredTokenException {
        // findAny may return any valid version-1 key. When several exist, only the key that
        // encrypted the token will pass the GCM tag check.
        TokenKeyDO keyDO = keys.stream()
                .filter((k) -> (k.getData().getFormatVersion() == version) &&
                        k.validForDeserialization()).findAny()
                .orElseThrow(() -> new ExpiredTokenException("No legacy key found."));

        // Assumes the payload holds at least the 16 nonce bytes that serializePayload puts in
        // front.
        byte[] nonceBytes = Arrays.copyOfRange(payload, 0, NONCE_LENGTH);
        byte[] encryptedJsonBytes = Arrays.copyOfRange(payload, NONCE_LENGTH, payload.length);
        byte[] jsonBytes = decrypt(nonceBytes, encryptedJsonBytes, keyDO.getData().getKey());
        try {
            return MAPPER.readValue(jsonBytes, PaginationToken.class);
        } catch (IOException e) {
            throw new InvalidPaginationTokenException("Failed to deserialize PaginationToken from: " +
                    payload, e);
        }
    }

    @Override
    public byte[] generateKey() {
        // Random 256-bit AES key
        byte[] keyBytes = new byte[32];
        RANDOM.nextBytes(keyBytes);
        return keyBytes;
    }

    /**
     * Encrypts with AES-GCM using the given nonce and a 128-bit tag; the result is the ciphertext
     * with the tag appended.
     */
    private static byte[] encrypt(byte[] key, byte[] nonce, byte[] payload) {
        SymmetricKey k = new SymmetricSecretKey(FipsAES.ALGORITHM, key);
        FipsOutputAEADEncryptor<FipsAES.AuthParameters> encryptor = AEAD_OPERATOR_FACTORY.createOutputAEADEncryptor(k,
                FipsAES.GCM.withIV(nonce).withMACSize(MAC_LENGTH));

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // Closing the stream at the end of this block finishes GCM and appends the tag, so bOut is
        // read only after the block ends.
        try (CipherOutputStream enc = encryptor.getEncryptingStream(bOut)) {
            enc.update(payload);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create PaginationToken", e);
        }
        return bOut.toByteArray();
    }

    private static byte[] decrypt(byte[] nonce, byte[] encryptedPayload, byte[] key) {
        SymmetricKey k = new SymmetricSecretKey(FipsAES.ALGORITHM, key);
        FipsInputAEADDecryptor<FipsAES.AuthParameters> encryptor = AEAD_OPERATOR_FACTORY.createInputAEADDecryptor(k,
                FipsAES.GCM.withIV(nonce).withMACSize(MAC_LENGTH));

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // The decrypting stream checks the data against the trailing tag. The loop copies bytes
        // one at a time until read returns -1.
        try (InputStream in = encryptor.getDecryptingStream(new ByteArrayInputStream(encryptedPayload))) {
            int ch;
            while ((ch = in.read()) >= 0) {
                bOut.write(ch);
            }
        } catch (IOException e) {
            // I/O failures while decrypting become InvalidPaginationTokenException, while encrypt
            // turns them into IllegalStateException.
            throw new InvalidPaginationTokenException("Failed to create PaginationToken", e);
        }
        return bOut.toByteArray();
    }
}
