/*
 * Encodes a UUID as 16 big-endian bytes, high 64 bits first, and as the Base64 text Jackson
 * produces for a byte array. The from-methods reverse both steps, so for any UUID u,
 * uuidFromBytes(uuidToBytes(u)) equals u.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.UUID;

public class UUIDUtils {

    private static final ObjectMapper BYTES_MAPPER = new ObjectMapper();

    public static UUID uuidFromBytes(byte[] bytes) {
        LongBuffer buffer = ByteBuffer.wrap(bytes).asLongBuffer();
        // The long at index 0 becomes the first UUID constructor argument, which is the most
        // significant half. This matches uuidToBytes, which writes the most significant bits
        // first.
        long leastSignificantBits = buffer.get(0);
        long mostSignificantBits = buffer.get(1);
        UUID uuid = new UUID(leastSignificantBits, mostSignificantBits);
        return uuid;
    }

    static String uuidToBytesString(UUID uuid) {
        // Jackson renders a byte array as Base64 text, so the 16 bytes become a 24-character
        // string.
        return BYTES_MAPPER.convertValue(uuidToBytes(uuid), String.class);
    }

    public static UUID uuidFromBytesString(String bytesString) {
        // Converting a String to byte[] makes Jackson decode it as Base64.
        return uuidFromBytes(BYTES_MAPPER.convertValue(bytesString, byte[].class));
    }

    public static byte[] uuidToBytes(UUID uuid) {
        // ByteBuffer uses big-endian order by default, so each long is stored with its highest
        // byte first.
        ByteBuffer bytes = ByteBuffer.allocate(16);
        LongBuffer longView = bytes.asLongBuffer();
        longView.put(0, uuid.getMostSignificantBits());
        longView.put(1, uuid.getLeastSignificantBits());
        return bytes.array();
    }

    static byte[] uuidStringToBytes(String uuidString) {
        UUID uuid = UUID.fromString(uuidString);
        return uuidToBytes(uuid);
    }

}
