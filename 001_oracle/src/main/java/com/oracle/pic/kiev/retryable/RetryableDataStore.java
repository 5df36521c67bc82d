/*
 * Wraps a DataStore so that transactions, bucket and sequence management, enumeration, close and
 * the current transaction ID all go through retryers built from one RetryPolicy. Each such call
 * hands a lambda over the delegate to RetryHelper.call. Checked exceptions that the DataStore
 * interface declares are passed back by rethrowIf… helpers, and anything else is thrown through
 * RetryHelper.toUnchecked. Transactions, buckets and sequences it returns are themselves wrapped
 * in RetryableTransaction, RetryableBucket and RetryableSequence. Buckets and sequences receive
 * this store, and transactions receive the policy, so retrying carries on for objects obtained
 * from it.
 */
package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Retryer;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Equality and hash code depend on the delegate alone, so two wrappers over equal stores are equal
 * even when their retry policies differ.
 */
@EqualsAndHashCode(of = "delegate")
public class RetryableDataStore implements DataStore {

    @Getter
    @NonNull
    private final DataStore delegate;

    /**
     * Exposed through a getter because RetryableBucket and RetryableSequence read it from this
     * store to build their own retryers.
     */
    @Getter
    @NonNull
    private final RetryPolicy retryPolicy;

    /**
     * One retryer for each result type returned here, all from the same policy. voidRetryer serves
     * every method without a result and booleanRetryer serves both drops.
     */
    @NonNull
    private final Retryer<Transaction> transactionRetryer;
    @NonNull
    private final Retryer<Bucket> bucketRetryer;
    @NonNull
    private final Retryer<List<BucketDescription>> listBucketRetryer;
    @NonNull
    private final Retryer<Void> voidRetryer;
    @NonNull
    private final Retryer<Boolean> booleanRetryer;
    @NonNull
    private final Retryer<Long> longRetryer;
    @NonNull
    private final Retryer<Sequence> sequenceRetryer;
    @NonNull
    private final Retryer<List<SequenceDescription>> listSequenceRetryer;

    public RetryableDataStore(@NonNull DataStore delegate, @NonNull RetryPolicy retryPolicy) {
        this.delegate = delegate;
        this.retryPolicy = retryPolicy;
        this.transactionRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.bucketRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.listBucketRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.voidRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.booleanRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.longRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.sequenceRetryer = RetryHelper.toKievRetryer(retryPolicy);
        this.listSequenceRetryer = RetryHelper.toKievRetryer(retryPolicy);
    }

    /**
     * A null transaction from the delegate is passed back as null rather than wrapped. Otherwise
     * the wrapper gets the same policy, so its commit, abort and close are retried too.
     */
    @Override
    public Transaction beginTransaction(String name) {
        try {
            Transaction txn = RetryHelper.call(transactionRetryer, () -> delegate.beginTransaction(name));
            return null == txn ? null : new RetryableTransaction(txn, retryPolicy);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public Transaction beginReadOnlyTransaction(String name, long timestamp) {
        try {
            Transaction txn = RetryHelper.call(transactionRetryer, () -> delegate.beginReadOnlyTransaction(name, timestamp));
            return null == txn ? null : new RetryableTransaction(txn, retryPolicy);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * The rethrowIf… calls must come before toUnchecked, because that throw ends the block. They
     * are the only route by which the declared BucketAlreadyExists and IndexAlreadyExists can
     * leave this method.
     */
    @Override
    public Bucket createBucket(BucketDescription bucketDescription) throws BucketAlreadyExists, IndexAlreadyExists {
        try {
            Bucket bucket = RetryHelper.call(bucketRetryer, () -> delegate.createBucket(bucketDescription));
            // Passing this rather than the delegate makes the bucket report this store from
            // getDataStore and take its retry policy from it.
            return null == bucket ? null : new RetryableBucket(bucket, this);
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfBucketAlreadyExists(e);
            RetryHelper.rethrowIfIndexAlreadyExists(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * The method reference binds the final delegate field, so each retry attempt calls the same
     * store.
     */
    @Override
    public List<BucketDescription> enumerateBuckets() {
        try {
            return RetryHelper.call(listBucketRetryer, delegate::enumerateBuckets);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }


    @Override
    public Bucket getBucket(String bucketName) {
        try {
            Bucket bucket = RetryHelper.call(bucketRetryer, () -> delegate.getBucket(bucketName));
            return null == bucket ? null : new RetryableBucket(bucket, this);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * Only ColumnAlreadyExists is given the chance to leave as a checked exception; any other
     * failure is made unchecked.
     */
    @Override
    public void addColumnToBucket(String bucketName, ColumnDescription columnDescription) throws ColumnAlreadyExists {
        try {
            RetryHelper.call(voidRetryer, () -> {
                delegate.addColumnToBucket(bucketName, columnDescription);
                return null;
            });
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfColumnAlreadyExists(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public void addIndexToBucket(String bucketName, ColumnSetDescription indexDescription) throws IndexAlreadyExists, UniqueIndexCreationFailedException {
        try {
            RetryHelper.call(voidRetryer, () -> {
                delegate.addIndexToBucket(bucketName, indexDescription);
                return null;
            });
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfIndexAlreadyExists(e);
            RetryHelper.rethrowIfUniqueIndexCreationFailed(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * A failure carrying BucketNotFound can surface as the checked exception; any other failure is
     * made unchecked.
     */
    @Override
    public boolean dropBucket(String bucketName) throws BucketNotFound {
        try {
            return RetryHelper.call(booleanRetryer, () -> delegate.dropBucket(bucketName));
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfBucketNotFound(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * Reading the configuration is passed straight through with no retry.
     */
    @Override
    public DataStoreConfigBase getConfig() {
        return delegate.getConfig();
    }

    /**
     * close is retried like any other void call, so a failed close may reach the delegate more
     * than once before the error is thrown.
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

    @Override
    public long getCurrentTransactionID() {
        try {
            return RetryHelper.call(longRetryer, delegate::getCurrentTransactionID);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * Like createBucket, a null result stays null and a non-null sequence is wrapped with this
     * store. SequenceAlreadyExists is the one failure allowed out as a checked exception.
     */
    @Override
    public Sequence createSequence(SequenceDescription sequenceDescription) throws SequenceAlreadyExists {
        try {
            Sequence seq = RetryHelper.call(sequenceRetryer, () -> delegate.createSequence(sequenceDescription));
            return null == seq ? null : new RetryableSequence(seq, this);
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfSequenceAlreadyExists(e);
            throw RetryHelper.toUnchecked(e);
        }
    }


    @Override
    public Sequence getSequence(String sequenceName) {
        try {
            Sequence seq = RetryHelper.call(sequenceRetryer, () -> delegate.getSequence(sequenceName));
            return null == seq ? null : new RetryableSequence(seq, this);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }


    @Override
    public List<SequenceDescription> enumerateSequences() {
        try {
            return RetryHelper.call(listSequenceRetryer, delegate::enumerateSequences);
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public boolean dropSequence(String sequenceName) throws SequenceNotFound {
        try {
            return RetryHelper.call(booleanRetryer, () -> delegate.dropSequence(sequenceName));
        } catch (ExecutionException e) {
            RetryHelper.rethrowIfSequenceNotFound(e);
            throw RetryHelper.toUnchecked(e);
        }
    }

    /**
     * The connection count is read straight from the delegate without retry.
     */
    @Override
    public int getUsedConnectionCount() {
        return delegate.getUsedConnectionCount();
    }
}
