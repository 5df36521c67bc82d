package com.oracle.pic.yakq;

/**
 * Converts records of type {@code T} to bytes that can be stored in a yakq, and back again.
 *
 * @see JacksonSerializer
 */
public interface Serializer<T> {

    /**
     * Produce bytes capable of being returned to this object with {@link #fromBytes(byte[])}.
     */
    byte[] toBytes(T object);

    /**
     * Restore a record of the reference type {@code T} from the provided bytes, which were produced by this object's
     * {@link #toBytes(Object)} method.
     *
     * @param bytes The bytes to take and convert into a parsed object.
     *
     * @return An object of type {@code T} which was represented by the provided bytes.
     */
    T fromBytes(byte[] bytes);
}
