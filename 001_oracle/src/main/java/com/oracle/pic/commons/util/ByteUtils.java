package com.oracle.pic.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The {@code ByteUtils} class provides some useful utility methods for handling
 * byte arrays.
 */
public final class ByteUtils {

    /**
     * The private constructor prevents instances. All members are static.
     */
    private ByteUtils() {
    }

    /**
     * Convert a String representing a byte array into an actual byte array. For example:
     *   "0000000000000001" == new byte[]{0, 0, 0, 0, 0, 0, 0, 1}.
     *   "00000000" == new byte[]{0, 0, 0, 0}.
     *   "00" == new byte[]{0}
     *
     * The format of the string is every two characters represents a 8-bit value.  All lengths must
     * be even.  The character can be numeric (0-9) or alphabetic (a-f) in either upper or lower case. The method
     * expects the most significant byte to be the first character.
     *
     * @param byteArrayString The String representation of the byte array.
     * @return A byte array representation of the byteArrayString.
     */
    public static byte[] byteStringToByteArray(String byteArrayString) {
        // Odd lengths are rejected because each byte takes exactly two hex characters. An empty
        // string gives an empty array.
        if (byteArrayString.length() % 2 != 0) {
            throw new IllegalArgumentException("byteArrayString must have an even number of characters");
        }
        byte[] result = new byte[byteArrayString.length() / 2];
        for (int x = 0; x < result.length; x++) {
            int strIndex = x * 2;
            // Two hex digits parse to 0..255, and the cast wraps values above 127, e.g. "ff" gives
            // 255 and then (byte) -1. A non-hex character throws NumberFormatException.
            result[x] = (byte) (int) Integer.valueOf(byteArrayString.substring(strIndex, strIndex + 2), 16);
        }
        return result;
    }

    /**
     * Converts a {@code long} into an array of bytes using the given {@code byteOrder}.
     *
     * @param value     The long to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return The long as an array of bytes.
     */
    public static byte[] longToByteArray(long value, ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // A fresh buffer is big-endian. The order must be set before putLong, or the bytes come
        // out big-endian regardless of the argument.
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.order(byteOrder);
        buffer.putLong(value);
        // The backing array is exactly Long.BYTES long. For value 1 in LITTLE_ENDIAN it is
        // {1,0,0,0,0,0,0,0}, and in BIG_ENDIAN it is {0,0,0,0,0,0,0,1}.
        return buffer.array();
    }

    /**
     * Converts an {@code int} into an array of bytes using the given {@code byteOrder}.
     *
     * @param value     The int to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return The int as an array of bytes.
     */
    public static byte[] intToByteArray(int value, ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // This works the same way as longToByteArray, with 4 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(byteOrder);
        buffer.putInt(value);
        return buffer.array();
    }

    /**
     * Converts a {@code short} into an array of bytes using the given {@code byteOrder}.
     *
     * @param value     The short to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return The short as a 2 byte array.
     */
    public static byte[] shortToByteArray(short value, ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // This works the same way as longToByteArray, with 2 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
        buffer.order(byteOrder);
        buffer.putShort(value);
        return buffer.array();
    }

    /**
     * Converts a {@code float} into an array of bytes using the given {@code byteOrder}.
     *
     * @param value     The float to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return The float as an array of bytes.
     */
    public static byte[] floatToByteArray(float value, ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The float is written as its 4-byte IEEE 754 bit pattern.
        ByteBuffer buffer = ByteBuffer.allocate(Float.BYTES);
        buffer.order(byteOrder);
        buffer.putFloat(value);
        return buffer.array();
    }

    /**
     * Converts a {@code double} into an array of bytes using the given {@code byteOrder}.
     *
     * @param value     The double to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return The double as an array of bytes.
     */
    public static byte[] doubleToByteArray(double value, ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The double is written as its 8-byte IEEE 754 bit pattern.
        ByteBuffer buffer = ByteBuffer.allocate(Double.BYTES);
        buffer.order(byteOrder);
        buffer.putDouble(value);
        return buffer.array();
    }

    /**
     * Converts a byte array into a {@code long} using the given {@code byteOrder}.
     *
     * @param bytes      The array of bytes to be converted.
     * @param byteOrder  The order the bytes should be set in.
     * @return A long consisting of the given byte array.
     */
    public static long byteArrayToLong(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The length must match exactly. Shorter arrays are not padded and longer ones are not
        // truncated.
        if (bytes.length != 8) {
            throw new IllegalArgumentException("bytes must be an array of size: 8");
        }
        // wrap reads the caller's array in place, starting at index 0.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);
        return buffer.getLong();
    }

    /**
     * Converts a byte array into an {@code int} using the given {@code byteOrder}.
     *
     * @param bytes      The array of bytes to be converted.
     * @param byteOrder  The order the bytes should be set in.
     * @return An int consisting of the given byte array.
     */
    public static int byteArrayToInt(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // Exactly 4 bytes are required, the same rule as byteArrayToFloat.
        if (bytes.length != 4) {
            throw new IllegalArgumentException("bytes must be an array of size: 4");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);
        return buffer.getInt();
    }

    /**
     * Converts a byte array into a {@code short} using the given {@code byteOrder}.
     *
     * @param bytes      The array of bytes to be converted.
     * @param byteOrder  The order the bytes should be set in.
     * @return A short consisting of the given byte array.
     */
    public static short byteArrayToShort(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // Exactly 2 bytes are required.
        if (bytes.length != 2) {
            throw new IllegalArgumentException("bytes must be an array of size: 2");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);
        return buffer.getShort();
    }

    /**
     * Converts a byte array into a {@code float} using the given {@code byteOrder}.
     *
     * @param bytes      The array of bytes to be converted.
     * @param byteOrder  The order the bytes should be set in.
     * @return A float consisting of the given byte array.
     */
    public static float byteArrayToFloat(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The 4 bytes are read as an IEEE 754 float bit pattern.
        if (bytes.length != 4) {
            throw new IllegalArgumentException("bytes must be an array of size: 4");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);
        return buffer.getFloat();
    }

    /**
     * Converts a byte array into a {@code double} using the given {@code byteOrder}.
     *
     * @param bytes      The array of bytes to be converted.
     * @param byteOrder  The order the bytes should be set in.
     * @return A double consisting of the given byte array.
     */
    public static double byteArrayToDouble(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The 8 bytes are read as an IEEE 754 double bit pattern.
        if (bytes.length != 8) {
            throw new IllegalArgumentException("bytes must be an array of size: 8");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);
        return buffer.getDouble();
    }

    /**
     * Converts a byte array into a {@code String} of hex values using the given {@code byteOrder}.
     *
     * @param bytes     The array of bytes to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return A String of hex values consisting of the given byte array.
     */
    public static String byteArrayToHexString(byte[] bytes, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // Wrapping covers the whole array, so every element is rendered.
        return byteBufferToHexString(ByteBuffer.wrap(bytes), byteOrder);
    }

    /**
     * Converts a ByteBuffer into a {@code String} of hex values using the given {@code byteOrder}.
     *
     * @param buffer    The ByteBuffer to be converted.
     * @param byteOrder The order the bytes should be set in.
     * @return A String of hex values consisting of the given ByteBuffer.
     */
    public static String byteBufferToHexString(ByteBuffer buffer, ByteOrder byteOrder) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer can't be null");
        }
        if (byteOrder == null) {
            throw new IllegalArgumentException("byteOrder can't be null");
        }
        // The slice re-bases indices at the buffer's current position. Only bytes from position to
        // limit are rendered. The absolute get(x) calls below leave the caller's position, limit
        // and order unchanged.
        buffer = buffer.slice();
        StringBuffer sb = new StringBuffer();
        // byteOrder only sets the order of the output text; the buffer's own order has no effect
        // on single-byte reads. Each byte becomes two upper-case digits, and negative bytes print
        // as unsigned, e.g. (byte) -1 gives "FF". An empty buffer gives "".
        if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
            for (int x = 0; x < buffer.remaining(); x++) {
                sb.append(String.format("%02X", buffer.get(x)));
            }
        } else if (ByteOrder.LITTLE_ENDIAN.equals(byteOrder)) {
            // Little-endian walks the bytes backwards, so {0x01, 0x02} renders as "0201" instead
            // of "0102".
            for (int x = buffer.remaining() - 1; x >= 0; x--) {
                sb.append(String.format("%02X", buffer.get(x)));
            }
        } else {
            throw new IllegalStateException("Don't know how to convert bytes in order: " + byteOrder);
        }
        return sb.toString();
    }
}
