/*
 * Turns a MonotonicInstant into a fixed 44-byte big-endian record and back. serialize writes the
 * magic bytes, the clock id's ticker id, nanosSinceTickerStartPoint, calibration id and
 * clockOffset, then appends a hash of everything before CHECKSUM_INDEX. deserialize checks the
 * length, magic bytes and that hash before reading any field, and rebuilds the clock id, reusing
 * the shared fabricated id when the ticker id matches it.
 */
package com.oracle.pic.commons.clock;

import static com.google.common.base.Preconditions.checkArgument;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.NonNull;

/**
 * A serialization mechanism for MonotonicInstants, with a magic-byte prefix and a trailing checksum.
 */
public class SerializerV1 implements Serializer {

    static final byte[] SERIAL_VERSION_1 = "aiv1".getBytes(StandardCharsets.US_ASCII);

    // Length of a serialized MonotonicInstant, in bytes:
    // magic bytes + tickerId + nanosSinceTickerStartPoint + calibrationId + clockOffset + hashCode
    private static final int LENGTH = 44;

    // the absolute byte position where the hash code is located.  This is the first index after the last "data"
    // byte.
    private static final int CHECKSUM_INDEX = 40;

    @Override
    public MonotonicInstant deserialize(@NonNull byte[] bytes) {
        checkArgument(bytes.length == LENGTH,
                "Cannot deserialize %s bytes - valid v1-serialized MonotonicInstants are %s bytes long.",
                bytes.length, LENGTH);

        final ByteBuffer buffer = java.nio.ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);

        final byte[] magicBytes = new byte[Serializer.MAGIC_BYTES_LENGTH];
        buffer.get(magicBytes);
        checkArgument(Arrays.equals(SERIAL_VERSION_1, magicBytes), "Unexpected magic bytes: %s",
                Arrays.toString(magicBytes));

        // The absolute getInt leaves the buffer position just after the magic bytes, so the
        // relative reads below still start at the ticker id.
        final int hashCodeFromBytes = buffer.getInt(CHECKSUM_INDEX);
        final int hashCodeFromComputation = hash(bytes, CHECKSUM_INDEX);
        checkArgument(hashCodeFromBytes == hashCodeFromComputation,
                "Hash code mismatch: %s observed, %s expected",
                hashCodeFromBytes, hashCodeFromComputation);

        byte[] tickerId = new byte[MonoClockId.TICKER_ID_LENGTH];
        buffer.get(tickerId);
        final long nanosSinceTickerStartPoint = buffer.getLong();

        final int calibrationId = buffer.getInt();
        final long clockOffset = buffer.getLong();

        MonoClockId id;
        // A fabricated ticker id is accepted only with the fabricated calibration id, so the
        // shared constant is returned instead of a new id.
        if (Arrays.equals(tickerId, MonoClockId.CLOCK_ID_FOR_FABRICATED_INSTANTS.getTickerId())) {
            checkArgument(calibrationId == MonoClockId.CLOCK_ID_FOR_FABRICATED_INSTANTS.getCalibrationId(),
                    "Found a value with the fabricated ticker id and an invalid calibrationId: %s", calibrationId);
            id = MonoClockId.CLOCK_ID_FOR_FABRICATED_INSTANTS;
        } else {
           id = MonoClockId.create(tickerId, calibrationId);
        }
        // The constructor adds clockOffset to the nanos with Math.addExact, so a record whose sum
        // overflows a long throws ArithmeticException here.
        return new MonotonicInstant(id, clockOffset, nanosSinceTickerStartPoint);
    }

    @Override
    public byte[] serialize(@NonNull MonotonicInstant instant) {
        final byte[] result = new byte[LENGTH];
        final ByteBuffer buffer = java.nio.ByteBuffer.wrap(result).order(ByteOrder.BIG_ENDIAN);
        buffer.put(SERIAL_VERSION_1);

        buffer.put(instant.getClockId().getTickerId());
        buffer.putLong(instant.exact().getNanosSinceTickerStartPoint());
        buffer.putInt(instant.getClockId().getCalibrationId());
        buffer.putLong(instant.exact().getClockOffset());

        // The hash is taken after all data fields are written; the following relative putInt lands
        // at CHECKSUM_INDEX only if those fields fill exactly the first 40 bytes.
        final int checksum = hash(result, CHECKSUM_INDEX);

        buffer.putInt(checksum);

        return result;
    }

    private int hash(@NonNull byte[] bytes, int len) {
        checkArgument(len <= bytes.length);

        // Arrays.hashCode-style polynomial over signed bytes, wrapping on overflow; for bytes {1,
        // 2}: 31*1+1 = 32, then 31*32+2 = 994.
        int result = 1;

        for (int i = 0; i < len; i++)
            result = 31 * result + bytes[i];

        return result;
    }
}
