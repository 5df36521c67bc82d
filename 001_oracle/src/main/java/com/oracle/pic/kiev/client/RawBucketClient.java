package com.oracle.pic.kiev.client;

import com.google.common.base.Preconditions;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.RawDataStore;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.api.FrontendStreamClient;
import com.oracle.pic.kiev.api.model.BatchGetRequest;
import com.oracle.pic.kiev.api.model.GetRequest;
import com.oracle.pic.kiev.api.model.NonUniqueIndexGetRequest;
import com.oracle.pic.kiev.api.model.PrefixScanRequest;
import com.oracle.pic.kiev.api.model.ScanRequest;
import com.oracle.pic.kiev.api.requests.BatchGetUniqueValueRequest;
import com.oracle.pic.kiev.api.requests.GetNextIdentityValueRequest;
import com.oracle.pic.kiev.api.requests.GetValueRequest;
import com.oracle.pic.kiev.api.requests.NonUniqueGetValuesRequest;
import com.oracle.pic.kiev.api.requests.PrefixScanValues20190208Request;
import com.oracle.pic.kiev.api.requests.ScanValues20190208Request;
import com.oracle.pic.kiev.client.exceptions.KievClientExceptionTranslator;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.model.Convert;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * A RawBucket whose every call is sent as a request to the front-end stream client. Requests are
 * addressed by compartment, store name and bucket name. Service errors (BmcException) are rethrown
 * as unchecked exceptions by the translator.
 */
public class RawBucketClient implements RawBucket {

    @NonNull
    private final KievId kievId;

    @NonNull
    private final RawDataStoreClient storeClient;

    @NonNull
    private final BucketDescription bd;

    @NonNull
    private final FrontendStreamClient readerClient;

    @NonNull
    private final KievClientExceptionTranslator exceptionTranslator;

    /**
     * The reader client is taken from the store client once, here, and reused for every request.
     */
    public RawBucketClient(KievId kievId, RawDataStoreClient storeClient, BucketDescription bd) {
        this.kievId = kievId;
        this.storeClient = storeClient;
        this.bd = bd;
        this.readerClient = storeClient.getFrontendClient();
        this.exceptionTranslator = KievClientExceptionTranslator.DEFAULT_TRANSLATOR;
    }

    @Override
    public long getID() {
        return bd.getBucketID();
    }

    @Override
    public BucketDescription getDescription() {
        return bd;
    }

    @Override
    public RawDataStore getDataStore() {
        return storeClient;
    }

    @Override
    public ReadResult getValue(long transactionID, String indexName, ColumnValueSet keyValues) {
        GetValueRequest request = GetValueRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .getRequest(GetRequest.builder()
                        .index(indexName)
                        .key(Convert.toModel(keyValues))
                        .transactionId(transactionID)
                        .build())
                .build();
        // Each call opens its own scope, which is closed on every exit. Success is recorded only
        // when no exception is thrown first.
        try (MetricsScope scope = MetricsScope.create("getValueClient")) {
            List<ColumnValueSet> result = readerClient.getValueStream(request);
            // A unique-index lookup may return zero or one row. More than one throws
            // IllegalStateException before success is recorded, and the message names the key.
            Preconditions.checkState(result.size() <= 1, "Get on a unique index should only have one value: " + keyValues);
            scope.recordSuccess();
            // The rows are already in memory, so closing this result releases nothing.
            return new ReadResultList(result);
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Fetches the values for several keys of a unique index with a single request.
     *
     * NOTE: The caller is responsible for closing {@link BucketScanResult} object so it can release underlying resources.
     * @param transactionId a valid transaction ID
     * @param indexName Unique index to be queried on
     * @param keySet Set containing the values (keys) for this index.
     * @return the values found for the given keys
     */
    @Override
    public BucketScanResult batchGetValue(long transactionId, String indexName, Set<ColumnValueSet> keySet) {

        // Keys come from a Set, so the request holds no duplicate keys, in the set's iteration
        // order.
        List<com.oracle.pic.kiev.api.model.ColumnValueSet> modelKeySets = keySet.stream()
                .map(Convert::toModel)
                .collect(Collectors.toList());

        BatchGetUniqueValueRequest request = BatchGetUniqueValueRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .batchGetRequest(BatchGetRequest.builder()
                        .index(indexName)
                        .keys(modelKeySets)
                        .transactionId(transactionId)
                        .build())
                .build();

        // The stream is returned unread and no metrics scope is opened. The caller must close the
        // result.
        try {
            return readerClient.batchGetUniqueValueStream(request);
        } catch (BmcException ex) {
            throw exceptionTranslator.translateUnchecked(ex);
        }
    }

    @Override
    public ReadResult getValues(long transactionID, String indexName, ColumnValueSet keyValues, int limit) {
        NonUniqueGetValuesRequest request = NonUniqueGetValuesRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .nonUniqueIndexGetRequest(NonUniqueIndexGetRequest.builder()
                        .limit(limit)
                        .getRequest(GetRequest.builder()
                                .index(indexName)
                                .key(Convert.toModel(keyValues))
                                .transactionId(transactionID)
                                .build())
                        .build())
                .build();
        // The limit is passed to the service unchanged. Unlike getValue, any number of rows up to
        // the limit is accepted.
        try (MetricsScope scope = MetricsScope.create("getValuesClient")) {
            List<ColumnValueSet> result = readerClient.nonUniqueGetValuesStream(request);
            scope.recordSuccess();
            return new ReadResultList(result);
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Scans using the index, starting in the specified direction at a specified starting point,
     * reading at most the specified limit.
     * <p>
     * NOTE: The caller is responsible for closing {@link BucketScanResult} object so it can release underlying resources.
     *
     * @param transactionID a valid transaction ID
     * @param dir scan direction
     * @param startingKeyValues starting values for hash columns and range columns for the index
     * @param bounding whether the starting point is included in results
     * @param limit max number of objects to read
     * @param index must be an index in the schema for this bucket
     * @return the result of the scan
     */
    @Override
    public BucketScanResult scanValues(long transactionID, int limit, Bucket.Direction dir, ColumnSetDescription index,
                                       ColumnValueSet startingKeyValues, Bucket.Bounding bounding) {
        ScanValues20190208Request request = ScanValues20190208Request.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .scanRequest(ScanRequest.builder()
                        .bounding(Convert.toModel(bounding))
                        .startKey(Convert.toModel(startingKeyValues))
                        .transactionId(transactionID)
                        .limit(limit)
                        .index(index.getName())
                        .direction(Convert.toModel(dir))
                        .build())
                .build();
        // Success here means only that the stream was obtained. Rows are read later by the caller,
        // outside this scope.
        try (MetricsScope scope = MetricsScope.create("scanValuesClient")) {
            BucketScanResult bsr = readerClient.scanValuesStream(request);
            scope.recordSuccess();
            return bsr;
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Performs a prefix scan on the given index, restricted to rows matching equalsOnlyKeys.
     * Without equalsOnlyKeys this is a plain scan.
     * <p>
     * NOTE: The caller is responsible for closing {@link BucketScanResult} object so it can release underlying resources.
     *
     * @param transactionID a valid transaction ID
     * @param dir scan direction
     * @param startingKeyValues starting values for hash columns and range columns for the index
     * @param bounding whether the starting point is included in results
     * @param limit max number of objects to read
     * @param index must be an index in the schema for this bucket
     * @param equalsOnlyKeys key component for prefix search on hash and range columns
     * @return the result of the scan
     */
    @Override
    public BucketScanResult scanValues(long transactionID, int limit, Bucket.Direction dir, ColumnSetDescription index,
                                       ColumnValueSet startingKeyValues, Bucket.Bounding bounding, ColumnValueSet equalsOnlyKeys) {
        // A null prefix falls back to the plain scan with the same arguments.
        if (null == equalsOnlyKeys) {
            return scanValues(transactionID, limit, dir, index, startingKeyValues, bounding);
        }

        // The prefix wraps a full scan request. Start key, bounding, limit and direction apply
        // inside the prefix.
        PrefixScanValues20190208Request request = PrefixScanValues20190208Request.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .prefixScanRequest(PrefixScanRequest.builder()
                        .prefix(Convert.toModel(equalsOnlyKeys))
                        .scanRequest(ScanRequest.builder()
                                .bounding(Convert.toModel(bounding))
                                .startKey(Convert.toModel(startingKeyValues))
                                .transactionId(transactionID)
                                .limit(limit)
                                .index(index.getName())
                                .direction(Convert.toModel(dir))
                                .build())
                        .build())
                .build();
        try (MetricsScope scope = MetricsScope.create("prefixScanValuesClient")) {
            BucketScanResult bsr = readerClient.prefixScanValuesStream(request);
            scope.recordSuccess();
            return bsr;
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    @Override
    public long getNextIdentityValue() {
        GetNextIdentityValueRequest request = GetNextIdentityValueRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .bucket(bd.getName())
                .build();
        try {
            // A new request is sent on every call, and nothing is cached on this side.
            return readerClient.getNextIdentityValue(request).getValue();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Two clients are equal when they share the bucket description and the reader client. The id
     * and store client are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RawBucketClient that = (RawBucketClient) obj;
        if (!this.bd.equals(that.bd)) {
            return false;
        }
        if (!this.readerClient.equals(that.readerClient)) {
            return false;
        }
        return true;
    }

    /**
     * Uses only the description. This stays consistent with equals, because equal clients always
     * have equal descriptions.
     */
    @Override
    public int hashCode() {
        return bd.hashCode();
    }

    /**
     * Single-pass view over a materialized list. Once iterated it cannot be restarted.
     */
    private static class ReadResultList implements ReadResult {

        private final Iterator<ColumnValueSet> iterator;

        private ReadResultList(List<ColumnValueSet> results) {
            this.iterator = results.iterator();
        }

        @Override
        public void close() {
            // No-op. Source list is already materialized into memory
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public ColumnValueSet next() {
            return iterator.next();
        }
    }
}
