/*
 * Wraps a string column value with its AL32UTF8 encoding, computed once in the constructor, and
 * bases hashing, equality and ordering on those bytes rather than on the string.
 */
package com.oracle.pic.kiev.cache;

import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;

import java.util.Arrays;

import oracle.sql.CharacterSet;

/**
 * String ColumnValue that keeps the UTF-8 encoding of its value, so that equality, hashing and compareTo
 * work on the UTF-8 bytes of the string.
 */
public class EncodedStringColumnValue extends ColumnValueSet.ColumnValue implements Comparable<EncodedStringColumnValue> {
    private final byte[] encoded;

    public EncodedStringColumnValue(String value) {
        super(DataType.STRING, value);

        // Null and empty strings both keep null bytes, so they are equal, and their hashes match
        // because Arrays.hashCode of null is 0.
        encoded = null == value || value.isEmpty() ? null : CharacterSet.stringToAL32UTF8(value);
    }

    @Override
    public int hashCode() {
        int hash = getType().name().hashCode();
        if (getValue() != null) {
            hash += 13 * Arrays.hashCode(encoded);
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!getClass().equals(obj.getClass())) {
            return false;
        }

        final EncodedStringColumnValue other = (EncodedStringColumnValue) obj;
        if (!this.getType().equals(other.getType())) {
            return false;
        }
        return Arrays.equals(this.encoded, other.encoded);
    }

    @Override
    public int compareTo(EncodedStringColumnValue value) {
        // Ordering uses the shared raw-byte comparator, with null byte arrays passed through
        // checkCompareNull.
        return ColumnValueSet.checkCompareNull(this.encoded, value.encoded, ColumnValueSet.RAW_BYTES_COMPARATOR);
    }
}
