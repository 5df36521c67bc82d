/*
 * Encodes a pagination token as URL-safe Base64 of an 8-byte big-endian format version followed by
 * a format-specific payload. serialize() picks the format from the key's formatVersion and writes
 * its header; deserialize() decodes, reads the header to find the format, and hands the remaining
 * bytes and all keys to that format. Formats are looked up through a lazily built, shared
 * version-to-instance map. Subclasses supply payload handling and key generation. Example: version
 * 2 is written as the header bytes 00 00 00 00 00 00 00 02.
 */
package com.oracle.pic.kiev.mapping.token;

import com.google.common.primitives.Longs;
import com.oracle.pic.kiev.exceptions.ExpiredTokenException;
import com.oracle.pic.kiev.mapping.InvalidPaginationTokenException;
import com.oracle.pic.kiev.mapping.PaginationToken;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.Validate;

/**
 * Format for text encoded serialized pagination tokens.
 */
public abstract class TokenFormat {

    /**
     * Versions for different token formats.
     */
    public static final long LEGACY_VERSION = 1L;
    public static final long JWE_VERSION = 2L;

    /**
     * Built on the first call to instance(); compareAndSet keeps the first map stored when several
     * threads build one at once, and every later call reads that map.
     */
    private static final AtomicReference<Map<Long, TokenFormat>> FORMATS = new AtomicReference<>();

    //Length of the version header, a long of 8 bytes
    private static final int VERSION_HEADER_LENGTH = 8;

    private static final Base64.Decoder DECODER = Base64.getUrlDecoder();
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder();

    protected final long version;
    private final byte[] versionBytes;

    TokenFormat(long version) {
        // Version 0 and negative versions are rejected, so no valid header encodes a value below
        // 1.
        Validate.isTrue(version > 0);
        this.version = version;
        this.versionBytes = Longs.toByteArray(version);
    }

    public static TokenFormat instance(long version) {
        if (FORMATS.get() == null) {
            Map<Long, TokenFormat> map = new HashMap<>();
            map.put(LEGACY_VERSION, LegacyTokenFormat.instance());
            map.put(JWE_VERSION, JweTokenFormat.instance());
            FORMATS.compareAndSet(null, Collections.unmodifiableMap(map));
        }
        // Returns null for a version with no registered format.
        return FORMATS.get().get(version);
    }

    public static PaginationToken deserialize(List<TokenKeyDO> keys, String token) throws ExpiredTokenException {
        try {
            // Malformed Base64 raises IllegalArgumentException, which the catch below turns into
            // InvalidPaginationTokenException.
            final byte[] decoded = DECODER.decode(token.getBytes(StandardCharsets.UTF_8));
            // A token of 8 bytes or fewer holds at most the header, so there is no payload to
            // read.
            if (decoded.length <= VERSION_HEADER_LENGTH) {
                throw new InvalidPaginationTokenException("Invalid PaginationToken length");
            }
            byte[] versionBytes = Arrays.copyOfRange(decoded, 0, VERSION_HEADER_LENGTH);
            long version = Longs.fromByteArray(versionBytes);
            TokenFormat format = instance(version);
            if (format == null) {
                throw new InvalidPaginationTokenException("Invalid PaginationToken");
            }
            byte[] payload = Arrays.copyOfRange(decoded, VERSION_HEADER_LENGTH, decoded.length);
            return format.deserializePayload(keys, payload);
        } catch (RuntimeException e) {
            // Every RuntimeException is wrapped, including the InvalidPaginationTokenException
            // instances thrown above, and the message carries the raw token text.
            throw new InvalidPaginationTokenException("Failed to deserialize PaginationToken from: " + token, e);
        }
    }

    public static String serialize(TokenKeyDO key, PaginationToken pt) {
        TokenFormat format = instance(key.getData().getFormatVersion());
        byte[] payloadBytes = format.serializePayload(key, pt);
        // The layout is the header followed by the payload, the exact inverse of the split in
        // deserialize().
        byte[] decoded = new byte[VERSION_HEADER_LENGTH + payloadBytes.length];
        System.arraycopy(format.getVersionBytes(), 0, decoded, 0, VERSION_HEADER_LENGTH);
        System.arraycopy(payloadBytes, 0, decoded, VERSION_HEADER_LENGTH, payloadBytes.length);
        return ENCODER.encodeToString(decoded);
    }

    protected abstract byte[] serializePayload(TokenKeyDO key, PaginationToken pt);

    protected abstract PaginationToken deserializePayload(List<TokenKeyDO> keys, byte[] payload) throws ExpiredTokenException;

    public abstract byte[] generateKey();

    public long getVersion() {
        return version;
    }

    private byte[] getVersionBytes() {
        return versionBytes;
    }

}
