/*
 * Checked exception, so methods that throw it must declare it; the default retry policy in
 * YakqConsumerConfig aborts on it instead of retrying.
 */
package com.oracle.pic.yakq;

/**
 * Thrown while consuming a record that can never be processed (it cannot be read or makes no
 * sense): the record goes to the failure bucket at once instead of being tried again.
 */
public class NonRetryableException extends Exception {
    public NonRetryableException(String message) {
        super(message);
    }

    public NonRetryableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString(), as Throwable sets it.
     */
    public NonRetryableException(Throwable cause) {
        super(cause);
    }
}
