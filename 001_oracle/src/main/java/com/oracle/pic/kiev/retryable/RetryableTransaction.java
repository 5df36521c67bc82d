/*
 * Wraps a Transaction so that abort, commit and close each go through one Void retryer built from
 * the given RetryPolicy. Tracing, dumping, IDs, state and times are passed straight to the
 * delegate. commit is the only method that lets declared checked exceptions out, through
 * rethrowIf… helpers run before toUnchecked.
 */
package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Retryer;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;

import java.util.Date;
import java.util.concurrent.ExecutionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Equality and hash code depend only on the wrapped transaction.
 */
@EqualsAndHashCode(of = "delegate")
public class RetryableTransaction implements Transaction {

    @Getter
    @NonNull
    private final Transaction delegate;

    @NonNull
    private final RetryPolicy retryPolicy;

    @NonNull
    private final Retryer<Void> voidRetryer;

    public RetryableTransaction(@NonNull Transaction delegate, @NonNull RetryPolicy retryPolicy) {
        this.delegate = delegate;
        this.retryPolicy = retryPolicy;
        this.voidRetryer = RetryHelper.toKievRetryer(retryPolicy);
    }

    /**
     * Tracing and dump are diagnostic calls on the delegate and are not retried.
     */
    @Override
    public void setTrace(boolean trace) {
        delegate.setTrace(trace);
    }

    @Override
    public void dump() {
        delegate.dump();
    }

    @Override
    public void abort() {
        try {
            RetryHelper.call(voidRetryer, () -> {
                delegate.abort();
                return null;
            });
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * Each attempt calls commit on the same delegate transaction again.
     */
    @Override
    public void commit() throws DuplicateKeyException, CommitConflictException {
        try {
            RetryHelper.call(voidRetryer, () -> {
                delegate.commit();
                return null;
            });
        } catch (ExecutionException e) {
            // Both rethrowIf… checks must run before toUnchecked; otherwise DuplicateKeyException
            // and CommitConflictException could never reach the caller as checked exceptions.
            RetryHelper.rethrowIfDuplicateKeyException(e);
            RetryHelper.rethrowIfCommitConflictException(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public long getTransactionID() {
        return delegate.getTransactionID();
    }

    @Override
    public long getStartTransactionID() {
        return delegate.getStartTransactionID();
    }

    @Override
    public State getState() {
        return delegate.getState();
    }

    @Override
    public Date getBeginTime() {
        return delegate.getBeginTime();
    }

    @Override
    public Date getEndTime() {
        return delegate.getEndTime();
    }

    /**
     * close shares voidRetryer with abort and commit, and a failure that reaches the catch leaves
     * unchecked.
     */
    @Override
    public void close() {
        try {
            RetryHelper.call(voidRetryer, () -> {
                delegate.close();
                return null;
            });
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }
}
