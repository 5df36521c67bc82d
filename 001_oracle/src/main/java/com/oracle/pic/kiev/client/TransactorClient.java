/*
 * Runs the transaction lifecycle against a remote frontend service: begin, commit, abort, and a
 * lookup of the latest committed transaction. Each request is scoped by the store's compartment ID
 * and store name. Commit turns the transaction's work list into write keys, validations tied to
 * write positions, and merged identity-column updates, and it also sends the read set; ranges read
 * are always sent empty. Service errors go through the default translator, except in commit, which
 * maps status codes to conflict, duplicate-key, throttled or internal exceptions itself.
 */
package com.oracle.pic.kiev.client;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.api.FrontendClient;
import com.oracle.pic.kiev.api.model.AbortTransactionDetails;
import com.oracle.pic.kiev.api.model.BeginTransactionDetails;
import com.oracle.pic.kiev.api.model.CommitTransactionDetails;
import com.oracle.pic.kiev.api.model.IdentityUpdate;
import com.oracle.pic.kiev.api.model.ReadKey;
import com.oracle.pic.kiev.api.model.Transaction;
import com.oracle.pic.kiev.api.model.WriteKeys;
import com.oracle.pic.kiev.api.model.WriteValidation;
import com.oracle.pic.kiev.api.requests.AbortTransactionRequest;
import com.oracle.pic.kiev.api.requests.BeginTransactionRequest;
import com.oracle.pic.kiev.api.requests.CommitTransactionRequest;
import com.oracle.pic.kiev.api.requests.ListTransactionsRequest;
import com.oracle.pic.kiev.client.exceptions.KievClientExceptionTranslator;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.ThrottledException;
import com.oracle.pic.kiev.model.Convert;
import com.oracle.pic.kiev.tx.BucketKey;
import com.oracle.pic.kiev.tx.CommitTransactionState;
import com.oracle.pic.kiev.tx.DeleteValueWorkItem;
import com.oracle.pic.kiev.tx.SetValueWorkItem;
import com.oracle.pic.kiev.tx.TransactionRecord;
import com.oracle.pic.kiev.tx.TransactionResult;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.Transactor;
import com.oracle.pic.kiev.tx.UpdateIdentityValueWorkItem;
import com.oracle.pic.kiev.tx.WorkItem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Implementation of {@link Transactor} interface that delegates calls to the frontend via {@link FrontendClient}.
 */
public class TransactorClient implements Transactor {

    private final FrontendClient frontendClient;
    private final KievId kievId;
    private final String appName;
    /**
     * Always the shared default translator; the constructor offers no way to supply another.
     */
    private final KievClientExceptionTranslator exceptionTranslator;

    /**
     * The stored appName is sent by commit and abort, while beginTransaction uses its own appName
     * argument instead.
     */
    public TransactorClient(KievId kievId, String appName, FrontendClient transactionClient) {
        this.kievId = kievId;
        this.appName = appName;
        this.frontendClient = transactionClient;
        this.exceptionTranslator = KievClientExceptionTranslator.DEFAULT_TRANSLATOR;
    }

    @Override
    public TransactionStartInfo beginTransaction(String appName, String transactionName) {
        BeginTransactionDetails details = BeginTransactionDetails.builder()
                .application(appName)
                .name(transactionName)
                .build();
        BeginTransactionRequest request = BeginTransactionRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .beginTransactionDetails(details)
                .build();
        try {
            Transaction txn = frontendClient.beginTransaction(request).getTransaction();
            // The idempotency token and protocol version kept in the start info are sent back
            // unchanged by commit, tying the commit to this begin.
            return new TransactionStartInfo(txn.getBeginTime().toInstant(), txn.getSnapshotId(), appName, transactionName, txn.getIdempotencyToken(), txn.getProtocolVersion());
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    @Override
    public Optional<TransactionRecord> getLatestCommittedTransaction() {
        ListTransactionsRequest request = ListTransactionsRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .filter(ListTransactionsRequest.Filter.LatestCommitted).build();
        try {
            List<Transaction> txns = frontendClient.listTransactions(request).getItems();
            // Only the first listed transaction is used; an empty list yields Optional.empty().
            return txns.stream().findFirst().map(t -> TransactionRecord.builder()
                    .transactionStartID(t.getSnapshotId())
                    .transactionCommitID(t.getCommitId())
                    .build());
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    @Override
    public TransactionResult commit(CommitTransactionState transaction, String transactionName) throws CommitConflictException, DuplicateKeyException {
        // Writes and validations come from a single pass, so each validation's writeIndex points
        // at the right entry in the write list.
        Pair<List<WriteKeys>, List<WriteValidation>> modelWrites = convertKeysWritten(transaction.getWorkList());
        CommitTransactionDetails details = CommitTransactionDetails.builder()
                .application(appName)
                .snapshotId(transaction.getTransactionID())
                .name(transactionName)
                .beginTime(Date.from(transaction.getBeginState().getBeginTime()))
                .keysRead(convertKeysRead(transaction.getReadSet()))
                .keysWritten(modelWrites.getKey())
                .writeValidations(modelWrites.getValue())
                .rangesRead(Collections.emptyList())
                .identitiesUpdated(convertIdentities(transaction.getWorkList()))
                .idempotencyToken(transaction.getBeginState().getIdempotencyToken())
                .protocolVersion(transaction.getBeginState().getProtocolVersion())
                .build();
        CommitTransactionRequest request = CommitTransactionRequest.builder()
                .compartmentId(kievId.getCompartmentId())
                .storeName(kievId.getStoreName())
                .commitTransactionDetails(details)
                .build();

        try {
            Transaction txn = frontendClient.commitTransaction(request).getTransaction();
            // The result time is the local clock at return, not a time reported by the service.
            return new TransactionResult(Instant.now(), txn.getCommitId());
        } catch (BmcException e) {
            // A 409 from the service means another transaction conflicted with this commit.
            if (e.getStatusCode() == Response.Status.CONFLICT.getStatusCode()) {
                throw new CommitConflictException(e.getMessage());
            } else if (e.getStatusCode() == Response.Status.BAD_REQUEST.getStatusCode()
                    && e.toString().contains("DuplicateKeyExceptionStart ")) {
                throw new DuplicateKeyException(e.getMessage());
            } else if (e.getStatusCode() == 429) {
                throw new ThrottledException("Request has been throttled with message: " + e.getMessage());
            } else {
                // Everything else, including 404 and all 5xx codes, becomes an internal exception
                // that wraps the original.
                throw new KievInternalException("Unexpected error doing transaction commit", e);
            }
        }
    }

    @Override
    public Instant abort(long transactionID) {
        try {
            // The name field carries the store ID's string form, not a transaction name.
            AbortTransactionDetails details = AbortTransactionDetails.builder()
                    .application(appName)
                    .name(kievId.toString())
                    .snapshotId(transactionID)
                    .build();
            AbortTransactionRequest request = AbortTransactionRequest.builder()
                    .compartmentId(kievId.getCompartmentId())
                    .storeName(kievId.getStoreName())
                    .abortTransactionDetails(details)
                    .build();
            frontendClient.abortTransaction(request);
            // The local time after the service call returns is used as the abort time.
            return Instant.now();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    @Override
    public Instant fail(long transactionID) {
        // Failing a transaction is handled the same way as aborting it.
        return abort(transactionID);
    }

    @Override
    public void close() throws Exception {
        this.frontendClient.close();
    }

    /**
     * Each read key keeps its bucket, index name and key column values; the result follows the
     * set's iteration order.
     */
    private List<ReadKey> convertKeysRead(Set<BucketKey> keysRead) {
        return keysRead.stream().map(k ->
                ReadKey.builder()
                        .bucket(k.getBucketName())
                        .index(k.getIndexName())
                        .columnValues(Convert.toModel(k.getKey()))
                        .build()).collect(Collectors.toList());
    }

    /**
     * writeIndex counts only entries actually added to the write list, because identity items add
     * none. For example, [SET with testExists, UPDATE_IDENTITY_COLUMN, DELETE, SET with
     * testUniqueIndexes] gives writes 0, 1 and 2, with ExistsHrk at 0 and ExistsUniqueIndex at 2.
     */
    private Pair<List<WriteKeys>, List<WriteValidation>> convertKeysWritten(List<WorkItem> workItems) {
        ImmutableList.Builder<WriteKeys> builder = ImmutableList.builder();
        ImmutableList.Builder<WriteValidation> validationsBuilder = ImmutableList.builder();
        int writeIndex = 0;

        for (WorkItem item : workItems) {
            WriteKeys.Builder wkBuilder = WriteKeys.builder();
            wkBuilder.bucket(item.getBucketName());

            switch (item.getType()) {
                case SET:
                    // Throws IllegalStateException if the type tag and the item's class disagree.
                    Preconditions.checkState(item instanceof SetValueWorkItem);
                    SetValueWorkItem setItem = (SetValueWorkItem) item;

                    wkBuilder.isDelete(false);
                    // The written row is the distinct union of the key columns and the value
                    // columns.
                    wkBuilder.columnValues(Convert.toModel(ColumnValueSet.createDistinctUnion(
                            setItem.getBucketKey().getKey(), setItem.getValues())).getValues());
                    builder.add(wkBuilder.build());

                    // Both validations may be attached to the same write, and both use the current
                    // writeIndex before it advances.
                    if (setItem.testExists()) {
                        validationsBuilder.add(WriteValidation.builder()
                                .type(WriteValidation.Type.ExistsHrk)
                                .writeIndex(writeIndex)
                                .build());
                    }

                    if (setItem.testUniqueIndexes()) {
                        validationsBuilder.add(WriteValidation.builder()
                                .type(WriteValidation.Type.ExistsUniqueIndex)
                                .writeIndex(writeIndex)
                                .build());
                    }

                    // The increment must come after the validations are added, or they would point
                    // at the next write.
                    writeIndex++;

                    break;

                case DELETE:
                    Preconditions.checkState(item instanceof DeleteValueWorkItem);

                    ColumnValueSet key = ((DeleteValueWorkItem) item).getBucketKey().getKey();

                    wkBuilder.isDelete(true);
                    wkBuilder.columnValues(Convert.toModel(key).getValues());
                    builder.add(wkBuilder.build());

                    // Deletes take a position in the write list too, even though they never carry
                    // validations.
                    writeIndex++;

                    break;

                case UPDATE_IDENTITY_COLUMN:
                    // Identity columns updated separately
                    break;

                default:
                    // Any type not handled above stops the whole commit before a request is sent.
                    throw new UnsupportedOperationException("WorkItem type '" + item.getType() + "' is not supported.");

            }
        }
        return Pair.of(builder.build(), validationsBuilder.build());
    }

    /**
     * Merges identity updates into one per bucket by keeping the smallest expected value and the
     * largest update value. For example, items (expected 5, update 8) then (expected 3, update 10)
     * on one bucket give expected 3, update 10.
     */
    private List<IdentityUpdate> convertIdentities(List<WorkItem> workItems) {
        Map<String, IdentityUpdate> identities = new HashMap<>();

        for (WorkItem rawItem : workItems) {
            if (rawItem.getType() != WorkItem.Type.UPDATE_IDENTITY_COLUMN)
                continue;

            // The cast relies on the type tag matching the class; unlike convertKeysWritten, there
            // is no check first.
            UpdateIdentityValueWorkItem item = (UpdateIdentityValueWorkItem) rawItem;

            long expectedValue = item.getExpectedValue();
            long updateValue = item.getUpdateValue();

            IdentityUpdate existing = identities.get(item.getBucketName());

            if (existing != null) {
                // Two updates for one bucket must name the same identity column, ignoring case;
                // otherwise IllegalStateException is thrown.
                Preconditions.checkState(existing.getName().equalsIgnoreCase(
                        item.getIdentityColumnKey().getIdentityColumnName()));
                expectedValue = Math.min(existing.getExpectedValue(), item.getExpectedValue());
                updateValue = Math.max(existing.getUpdateValue(), item.getUpdateValue());
            }

            IdentityUpdate update = IdentityUpdate.builder()
                    .bucket(item.getBucketName())
                    .name(item.getIdentityColumnKey().getIdentityColumnName())
                    .expectedValue(expectedValue)
                    .updateValue(updateValue)
                    .build();

            // Replaces the bucket's earlier entry, so only the merged update is kept.
            identities.put(item.getBucketName(), update);
        }

        // Updates come back in HashMap order, which is unspecified.
        return new ArrayList<>(identities.values());
    }
}
