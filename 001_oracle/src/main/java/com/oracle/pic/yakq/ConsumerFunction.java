/*
 * Callback invoked with each deserialized payload and its enqueue metadata.
 */
package com.oracle.pic.yakq;

import java.time.Instant;

@FunctionalInterface
public interface ConsumerFunction<T> {
    void consumeOneRecord(T payload, long enqueueTxnId, Instant approxEnqueueTime) throws NonRetryableException;
}
