/*
 * Computes the checksum one bit at a time, most significant bit first; an empty array returns the
 * initial 0xFFFF unchanged.
 */
package com.oracle.pic.commons.rid.util;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF) of a byte array, used as the
 * checksum field of request ids.
 */
public final class CRC16 {

    private CRC16() {
    }

    public static int fromBytes(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // crc is not masked inside the loop, so bits above 16 build up, but they never flow back
        // into the low 16 bits; this mask drops them.
        return crc & 0xFFFF;
    }
}
