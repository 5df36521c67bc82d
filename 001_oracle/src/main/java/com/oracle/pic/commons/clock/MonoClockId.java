/*
 * Immutable identity of a monotonic clock: a 16-byte ticker id plus a calibration counter. Arrays
 * are copied on the way in and out, so no caller can change an id after it is created. Lombok
 * equality covers both fields, while hasSameTickerAs compares only the ticker bytes.
 */
package com.oracle.pic.commons.clock;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Identifies the time source of an instant: the ticker (instants of one ticker can be compared)
 * and its calibration against the wall clock.
 */
@EqualsAndHashCode
public final class MonoClockId {

    public static final int TICKER_ID_LENGTH = 16;

    /**
     * The id of instants made from a wall-clock time rather than read from a clock.
     */
    public static final MonoClockId CLOCK_ID_FOR_FABRICATED_INSTANTS = new MonoClockId(new byte[TICKER_ID_LENGTH], 0);

    private final byte[] tickerId;
    private final int calibrationId;

    /**
     * Stores the array without copying; create passes a clone, and only the constant above passes
     * its own array.
     */
    private MonoClockId(byte[] tickerId, int calibrationId) {
        this.tickerId = tickerId;
        this.calibrationId = calibrationId;
    }

    public static MonoClockId create(@NonNull byte[] tickerId, int calibrationId) {
        if (tickerId.length != TICKER_ID_LENGTH) {
            throw new IllegalArgumentException("A ticker id has " + TICKER_ID_LENGTH + " bytes, not " + tickerId.length);
        }
        return new MonoClockId(tickerId.clone(), calibrationId);
    }

    public byte[] getTickerId() {
        return tickerId.clone();
    }

    public int getCalibrationId() {
        return calibrationId;
    }

    /**
     * Ignores the calibration id, so instants from recalibrations of one ticker still match.
     */
    public boolean hasSameTickerAs(@NonNull MonoClockId other) {
        return Arrays.equals(tickerId, other.tickerId);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : tickerId) {
            // Two lowercase hex digits per byte, so byte 10 gives 0a; the full id is 32 characters
            // followed by /calibration.
            hex.append(String.format("%02x", b));
        }
        return hex + "/" + calibrationId;
    }
}
