package com.oracle.pic.commons.rid.util;

import java.util.BitSet;
import java.util.Random;

import lombok.NonNull;

/* This class includes a set of bit operations needed to build/parse a request id */
public class BitwiseOperation {

    /**
     * This is a shared, non-cryptographic generator. It only supplies the filler bits of a call
     * stack id.
     */
    private static final Random rand = new Random();

    /**
     * An operation that write a number to a given bit offset of given length
     *    MSB is in the highest index
     *    LSB is in the lowest index
     *  Examples:
     *      write 3 to offset 16 with bit width 2:      bitSet[16:17] = 2'b11
     *      write 3 to offset 16 with bit width 8:      bitSet[16:23] = 8'b11
     * @param num      number to write
     * @param offset   the lowest index to write
     * @param bitWidth The width of num to write
     * @param bitSet   the target set
     */
    public static void writeNumToBits(long num, int offset, int bitWidth, @NonNull BitSet bitSet) {
        // The range checks run before any bit is written, so a rejected call leaves bitSet
        // unchanged.
        if (num < 0) {
            throw new IllegalArgumentException(String.format("Negative number: %d is not supported", num));
        } else if (bitWidth < 0 || bitWidth > 63) {
            throw new IllegalArgumentException(String.format("Given length: %d is out of bound [0,64)", bitWidth));
        } else if (num > (1L << bitWidth) - 1) {
            throw new IllegalArgumentException(String.format("Input num is too large to encode with given bit length. " +
                    "input: %d, bit length: %d, largest number can encode with given length: %d",
                    num, bitWidth, 1L << bitWidth));
        }
        int idx = 0;
        // The loop only sets bits and never clears them. Bits that are already set inside the
        // range stay set.
        while (num != 0) {
            if (num % 2 != 0)
                bitSet.set(offset + idx);
            ++idx;
            num = num >>> 1;
        }
    }

    /**
     * An operation that read a byte array to a long number, lowest index byte first
     *  Examples:
     *      read [0x0B, 0x0A] to a long number 0x0A0B
     * @param bytes The array of bytes to be read
     */
    public static long readBytesToNum(byte[] bytes) {
        // At most 8 bytes fit in a long. An empty array returns 0.
        if (bytes.length > 8) {
            throw new IllegalArgumentException(String.format("Given byte's length %d is out of bound [0,64)", bytes.length));
        }
        long num = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // The mask stops sign extension, so byte 0xFF adds 255 rather than -1.
            num += ((long) bytes[i] & 0xFFL) << (8 * i);
        }
        return num;
    }

    /**
     * An operation that read a bit set to a long number
     * @param bits The bit set to read
     */
    public static long readBitsToNum(BitSet bits) {
        // BitSet.length() is the highest set bit plus one, so trailing clear bits are ignored.
        if (bits.length() > 64) {
            throw new IllegalArgumentException(String.format("Given byte's length %d is out of bound [0,64)", bits.length()));
        }
        long num = 0;
        for (int i = 0; i < bits.length(); ++i) {
            num += bits.get(i) ? (1L << i) : 0;
        }
        return num;
    }

    /**
     * An operation that random fill the bit set from lowerBound to upper bound
     */
    public static void randomFill(int lowerBound, int upperBound, BitSet bits) {
        // Bits are filled over the range lowerBound (inclusive) to upperBound (exclusive). An
        // empty range leaves the set unchanged.
        for (int i = lowerBound; i < upperBound; ++i) {
            bits.set(i, rand.nextBoolean());
        }
    }
}
