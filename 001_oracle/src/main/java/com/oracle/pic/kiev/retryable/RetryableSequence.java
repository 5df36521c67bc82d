/*
 * Wraps a Sequence so that reading its current value and drawing the next value both go through a
 * retryer built from the owning RetryableDataStore's policy. ID and description are read from the
 * delegate directly. getDataStore returns the retrying store.
 */
package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Retryer;
import com.oracle.pic.kiev.DataStoreBase;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;

import java.util.concurrent.ExecutionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@EqualsAndHashCode(of = {"delegate", "dataStore"})
public class RetryableSequence implements Sequence {

    @Getter
    @NonNull
    private final Sequence delegate;

    @NonNull
    private final RetryableDataStore dataStore;

    // Both value reads return long, so a single retryer serves them.
    @NonNull
    private final Retryer<Long> longRetryer;

    public RetryableSequence(@NonNull Sequence delegate, @NonNull RetryableDataStore dataStore) {
        this.delegate = delegate;
        this.dataStore = dataStore;
        this.longRetryer = RetryHelper.toKievRetryer(dataStore.getRetryPolicy());
    }

    @Override
    public long getID() {
        return delegate.getID();
    }

    // Returning the retrying store keeps callers who go from a sequence back to its store inside
    // the retrying layer.
    @Override
    public DataStoreBase getDataStore() {
        return dataStore;
    }

    @Override
    public SequenceDescription getDescription() {
        return delegate.getDescription();
    }

    @Override
    public long getCurrentValue() {
        try {
            return RetryHelper.call(longRetryer, delegate::getCurrentValue);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    // Each attempt calls the delegate's getNextValue again, so a retried call may draw the
    // delegate's next value more than once.
    @Override
    public long getNextValue() {
        try {
            return RetryHelper.call(longRetryer, delegate::getNextValue);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }
}
