package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.exceptions.ThrottledException;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import lombok.NonNull;

/**
 * A helper class to retry on KievException
 */
class RetryHelper {

    /**
     * Converts a {@link RetryPolicy} to {@link Retryer<T>} instance with defined policy.
     */
    static <T> Retryer<T> toKievRetryer(@NonNull RetryPolicy policy) {
        // Only KievInternalException and ThrottledException are retried. Any other exception ends
        // the call at once as an ExecutionException.
        RetryerBuilder<T> retryerBuilder = RetryerBuilder.<T>newBuilder()
                .withStopStrategy(policy.getStopStrategy())
                .withWaitStrategy(new JitterWaitStrategy(policy.getWaitStrategy(), policy.getWaitJitterPercent()))
                .retryIfExceptionOfType(KievInternalException.class)
                .retryIfExceptionOfType(ThrottledException.class);
        // The listener is optional in RetryPolicy, so it is added only when set.
        if (null != policy.getRetryListener()) {
            retryerBuilder.withRetryListener(policy.getRetryListener());
        }
        return retryerBuilder.build();
    }

    /**
     * Runs the using retryer {@link Retryer<T>}} and hanldes the {@link RetryException} which throws when
     * attempts exceeds the given number or time.
     *
     * {@link RetryException} wraps the origin exception which caused the retried attempt failed, we
     * must get rid of it and build it as our exception.
     */
    static <T> T call(Retryer<T> retryer, Callable<T> callable) throws ExecutionException {
        try {
            // RetryException is thrown when the stop strategy ends retrying; other failures
            // propagate as ExecutionException.
            return retryer.call(callable);
        } catch (RetryException e) {
            // The cause is the exception of the last failed attempt.
            Throwable cause = e.getCause();
            // ThrottledException keeps its type and message so callers can still tell throttling
            // apart. Every other cause becomes KievInternalException, and both keep the
            // RetryException as their cause.
            if (cause instanceof ThrottledException) {
                throw new ThrottledException(cause.getMessage(), e);
            } else {
                throw new KievInternalException(e);
            }
        }
    }

    /**
     * Converts a {@link ExecutionException} to {@link RuntimeException}
     *
     * Since a checked {@link ExecutionException} is an unchecked exception for most cases, so we need
     * to convert it to {@link RuntimeException} manually.
     */
    static RuntimeException toUnchecked(ExecutionException e) {
        // An ExecutionException without a cause fails here with IllegalStateException.
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof RuntimeException) {
            // Unchecked causes are returned unwrapped, and checked causes are wrapped in
            // KievInternalException.
            return (RuntimeException) e.getCause();
        } else {
            return new KievInternalException(e.getCause());
        }
    }

    /**
     * Rethrow the {@link ColumnAlreadyExists} check inside the {@link ExecutionException}
     */
    static void rethrowIfColumnAlreadyExists(ExecutionException e) throws ColumnAlreadyExists {
        // This returns normally when the cause is of another type. The same holds for each
        // rethrowIf method below, so they can be chained and followed by toUnchecked.
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof ColumnAlreadyExists) {
            throw (ColumnAlreadyExists) e.getCause();
        }
    }

    /**
     * Rethrow the {@link BucketAlreadyExists} check inside the {@link ExecutionException}
     */
    static void rethrowIfBucketAlreadyExists(ExecutionException e) throws BucketAlreadyExists {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof BucketAlreadyExists) {
            throw (BucketAlreadyExists) e.getCause();
        }
    }

    /**
     * Rethrow the {@link IndexAlreadyExists} check inside the {@link ExecutionException}
     */
    static void rethrowIfIndexAlreadyExists(ExecutionException e) throws IndexAlreadyExists {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof IndexAlreadyExists) {
            throw (IndexAlreadyExists) e.getCause();
        }
    }

    /**
     * Rethrow the {@link UniqueIndexCreationFailedException} check inside the {@link ExecutionException}
     */
    static void rethrowIfUniqueIndexCreationFailed(ExecutionException e) throws UniqueIndexCreationFailedException  {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof UniqueIndexCreationFailedException ) {
            throw (UniqueIndexCreationFailedException ) e.getCause();
        }
    }

    /**
     * Rethrow the {@link BucketNotFound} check inside the {@link ExecutionException}
     */
    static void rethrowIfBucketNotFound(ExecutionException e) throws BucketNotFound {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof BucketNotFound) {
            throw (BucketNotFound) e.getCause();
        }
    }

    /**
     * Rethrow the {@link SequenceAlreadyExists} check inside the {@link ExecutionException}
     */
    static void rethrowIfSequenceAlreadyExists(ExecutionException e) throws SequenceAlreadyExists {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof SequenceAlreadyExists) {
            throw (SequenceAlreadyExists) e.getCause();
        }
    }

    /**
     * Rethrow the {@link SequenceNotFound} check inside the {@link ExecutionException}
     */
    static void rethrowIfSequenceNotFound(ExecutionException e) throws SequenceNotFound {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof SequenceNotFound) {
            throw (SequenceNotFound) e.getCause();
        }
    }

    /**
     * Rethrow the {@link DuplicateKeyException} check inside the {@link ExecutionException}
     */
    static void rethrowIfDuplicateKeyException(ExecutionException e) throws DuplicateKeyException {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof DuplicateKeyException) {
            throw (DuplicateKeyException) e.getCause();
        }
    }

    /**
     * Rethrow the {@link CommitConflictException} check inside the {@link ExecutionException}
     */
    static void rethrowIfCommitConflictException(ExecutionException e) throws CommitConflictException {
        Preconditions.checkState(e.getCause() != null);
        if (e.getCause() instanceof CommitConflictException) {
            throw (CommitConflictException) e.getCause();
        }
    }
}
