package com.oracle.pic.kiev.db.txagecache;

import com.google.common.base.Preconditions;

import java.lang.reflect.Array;

import lombok.NonNull;

/**
 * A circular buffer with a fixed capacity that does not grow or shrink over time.
 * <p>
 * This class is not thread-safe, but thread safety can be layered on top.
 *
 * @param <T> the contained value type
 */
public class CircularBuffer<T> {

    /**
     * array.length is the fixed capacity. Live elements occupy head .. head+size-1, wrapping
     * modulo the length.
     */
    private final T[] array;

    /**
     * The index of the first element, inclusive.
     */
    private int head;

    /**
     * The number of contained elements.
     */
    private int size;

    /**
     * Construct a new buffer to hold {@code capacity} elements of type T
     *
     * @param clazz    a {@link Class} object describing T
     * @param capacity the number of elements that the buffer will hold
     */
    @SuppressWarnings("unchecked")
    public CircularBuffer(Class<T> clazz, int capacity) {
        // A generic array cannot be created directly, so Array.newInstance builds one of the
        // runtime class. With capacity 0, offer always returns false.
        this.array = ((T[]) Array.newInstance(clazz, capacity));
        this.head = 0;
        this.size = 0;
    }

    /**
     * Empty the buffer.
     */
    public void clear() {
        // Slots are not nulled, so old elements stay referenced until overwritten.
        this.size = 0;
        this.head = 0;
    }

    /**
     * Get the ith element in the buffer. The 0 element is the least recently offered element in the buffer.
     *
     * @param idx an index from 0 to the buffer's {@link #size()}, exclusive
     * @return the element
     */
    public T get(int idx) {
        Preconditions.checkElementIndex(idx, this.size);
        return this.array[translateIndex(idx)];
    }

    /**
     * Get the most recently offered element.
     *
     * @return the element, or null if the buffer is empty
     */
    public T peekMostRecentlyOffered() {
        if (this.size == 0) {
            return null;
        }
        return get(this.size - 1);
    }

    /**
     * Offer an element to the buffer. If the buffer has capacity to hold another element, it will be added to the
     * buffer, otherwise nothing will happen.
     *
     * @param element the element to offer.
     * @return true if the element was added to the buffer.
     */
    public boolean offer(@NonNull T element) {
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (this.size >= this.array.length) {
            // No more space
            return false;
        }
        // Writes to the slot just past the newest element, wrapping to the array start when
        // needed.
        this.array[translateIndex(this.size)] = element;
        this.size++;
        return true;
    }

    /**
     * Remove the least recently offered element from the buffer.
     *
     * @return the removed element, or null if the buffer is empty
     */
    public T removeLeastRecentlyOffered() {
        if (this.size == 0) {
            return null;
        } else {
            T result = get(0);
            this.size--;
            // Advances head by one with wrap-around. The vacated slot keeps its reference until
            // reused.
            this.head = translateIndex(1);
            return result;
        }
    }

    public int size() {
        return this.size;
    }

    public int getCapacity() {
        return this.array.length;
    }

    /**
     * Translate an index relative to the head (0 is the first element) to an index in {@link #array}
     */
    private int translateIndex(int idx) {
        // Only reached when size > 0 or size < length, so the capacity is nonzero here. idx must
        // be non-negative.
        return (this.head + idx) % this.array.length;
    }

    @Override
    public String toString() {
        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (first) {
                first = false;
            } else {
                result.append(", ");
            }
            result.append(get(i));
        }
        return result.toString();
    }
}
