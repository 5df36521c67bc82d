/*
 * Wraps a Bucket so that each read, scan and write on it goes through a retryer built from the
 * owning RetryableDataStore's RetryPolicy. Each such method hands a lambda that calls the same
 * method on the delegate to RetryHelper.call, together with the retryer that matches its result
 * type. An ExecutionException coming out of that call is converted by RetryHelper.toUnchecked and
 * thrown. Identity and description getters go straight to the delegate, and getDataStore hands
 * back the retrying store rather than the delegate's own.
 */
package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Retryer;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Two wrappers are equal only when they wrap equal delegates and belong to equal retrying stores;
 * the retryers take no part in equality or hashing.
 */
@EqualsAndHashCode(of = {"delegate", "dataStore"})
public class RetryableBucket implements Bucket {

    // The wrapped bucket that does the real work; Lombok adds a getter for it and rejects null in
    // the constructor.
    @Getter
    @NonNull
    private final Bucket delegate;

    // The retrying store this bucket came from; it supplies the retry policy and is what
    // getDataStore returns.
    @NonNull
    private final RetryableDataStore dataStore;

    // Retryer is generic in its result type, so one instance is kept per result type used here:
    // ReadResult for lookups, BucketScanResult for scans, ColumnValueSet for writes.
    @NonNull
    private final Retryer<ReadResult> readResultRetryer;
    @NonNull
    private final Retryer<BucketScanResult> scanResultRetryer;
    @NonNull
    private final Retryer<ColumnValueSet> cvsRetryer;

    // All three retryers are built from the same policy, taken from the store once at
    // construction, so they share its limits while staying separate objects.
    public RetryableBucket(@NonNull Bucket delegate, @NonNull RetryableDataStore dataStore) {
        this.delegate = delegate;
        this.dataStore = dataStore;
        this.readResultRetryer = RetryHelper.toKievRetryer(dataStore.getRetryPolicy());
        this.scanResultRetryer = RetryHelper.toKievRetryer(dataStore.getRetryPolicy());
        this.cvsRetryer = RetryHelper.toKievRetryer(dataStore.getRetryPolicy());
    }

    // Lookup path shared by the ReadResult methods below: the call runs through readResultRetryer,
    // and toUnchecked must return an unchecked type for the throw to compile, since the method
    // declares no checked exceptions.
    @Override
    public ReadResult getValue(Transaction txn, ColumnValueSet keyValues) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.getValue(txn, keyValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult getValue(Transaction txn, String indexName, ColumnValueSet keyValues) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.getValue(txn, indexName, keyValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult batchGetValue(Transaction txn, String indexName, Set<ColumnValueSet> keyValueSets) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.batchGetValue(txn, indexName, keyValueSets));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult getValues(Transaction txn, String indexName, ColumnValueSet keyValues, int limit) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.getValues(txn, indexName, keyValues, limit));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult rangeGetValues(Transaction txn, int limit, Direction dir, ColumnValueSet startingKeyValues, Bounding bounding) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.rangeGetValues(txn, limit, dir, startingKeyValues, bounding));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult rangeGetValues(Transaction txn, int limit, Direction dir, ColumnValueSet startingKeyValues, Bounding bounding, ColumnValueSet equalsOnlyKeys) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.rangeGetValues(txn, limit, dir, startingKeyValues, bounding, equalsOnlyKeys));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult nonTransactionalGetValue(long asOfTxnId, ColumnValueSet keyValues) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.nonTransactionalGetValue(asOfTxnId, keyValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ReadResult nonTransactionalGetValue(long asOfTxnId, String indexName, ColumnValueSet keyValues) {
        try {
            return RetryHelper.call(readResultRetryer, () -> delegate.nonTransactionalGetValue(asOfTxnId, indexName, keyValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    // Although this is a point lookup, it returns BucketScanResult, so it uses scanResultRetryer
    // rather than readResultRetryer.
    @Override
    public BucketScanResult batchNonTransactionalGetValue(long asOfTxnId, String indexName, Set<ColumnValueSet> keyValues) {
        try {
            return RetryHelper.call(scanResultRetryer, () -> delegate.batchNonTransactionalGetValue(asOfTxnId, indexName, keyValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public BucketScanResult scanValues(long asOfTxnID, int limit, Direction dir, ColumnSetDescription index, ColumnValueSet startingKeyValues, Bounding bounding) {
        try {
            return RetryHelper.call(scanResultRetryer, () -> delegate.scanValues(asOfTxnID, limit, dir, index, startingKeyValues, bounding));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public BucketScanResult scanValues(long asOfTxnID, int limit, Direction dir, ColumnSetDescription index, ColumnValueSet startingKeyValues, Bounding bounding, ColumnValueSet equalsOnlyKeys) {
        try {
            return RetryHelper.call(scanResultRetryer, () -> delegate.scanValues(asOfTxnID, limit, dir, index, startingKeyValues, bounding, equalsOnlyKeys));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    // The retried call may run the delegate's put more than once. A failure that reaches the catch
    // leaves only through toUnchecked.
    @Override
    public ColumnValueSet putValue(Transaction txn, ColumnValueSet keyValues, ColumnValueSet columnValues) throws DuplicateKeyException {
        try {
            return RetryHelper.call(cvsRetryer, () -> delegate.putValue(txn, keyValues, columnValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    @Override
    public ColumnValueSet setValue(Transaction txn, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        try {
            return RetryHelper.call(cvsRetryer, () -> delegate.setValue(txn, keyValues, columnValues));
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    // deleteValue has no result, so it borrows cvsRetryer and has its lambda return null to fit
    // the ColumnValueSet result type.
    @Override
    public void deleteValue(Transaction txn, ColumnValueSet keyValues) {
        try {
            RetryHelper.call(cvsRetryer, () -> {
                delegate.deleteValue(txn, keyValues);
                return null;
            });
        } catch (ExecutionException e) {
            throw RetryHelper.toUnchecked(e);
        }
    }

    // The ID comes from the delegate directly and is never retried.
    @Override
    public long getID() {
        return delegate.getID();
    }

    @Override
    public BucketDescription getDescription() {
        return delegate.getDescription();
    }

    // Returns the retrying wrapper, not the delegate's store, so that code navigating from a
    // bucket back to its store keeps retrying.
    @Override
    public DataStore getDataStore() {
        return dataStore;
    }
}
