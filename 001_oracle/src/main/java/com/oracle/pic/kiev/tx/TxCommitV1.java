package com.oracle.pic.kiev.tx;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * v1 of a transaction commit payload. This represents a transaction comprised
 * of all work items that are to be committed together. A single work item can
 * be an upsert, a delete or an identity column update.
 */
@Value
@Builder
public class TxCommitV1 implements MutationLogPayload {

    /**
     * map resolves WorkItem types by name through valueOf, so these names must match WorkItem.Type
     * names.
     */
    public enum WriteType {
        UPSERT,
        DELETE,
        UPDATE_IDENTITY_COLUMN;
    }

    private final List<TxCommitV1Payload> payload;

    /**
     * Adapt the list of work items from one transaction into a {@link MutationLogPayload}
     *
     * @param wis A {@link List} of {@link WorkItem} tied to the same transaction
     * @return A new {@link MutationLogPayload} containing the transaction commit
     */
    public static TxCommitV1 toPayload(List<WorkItem> wis) {
        return TxCommitV1.builder().payload(adapt(wis)).build();
    }

    /**
     * Returns the {@link com.oracle.pic.kiev.tx.MutationLogPayload.PayloadType}
     * for this {@link MutationLogPayload}
     *
     * @return {@link com.oracle.pic.kiev.tx.MutationLogPayload.PayloadType} for this {@link MutationLogPayload}
     */
    @Override
    public PayloadType getPayloadType() {
        return PayloadType.TX_COMMIT;
    }

    /**
     * Returns the {@link com.oracle.pic.kiev.tx.MutationLogPayload.PayloadVersion}
     * for this {@link MutationLogPayload}
     *
     * @return {@link com.oracle.pic.kiev.tx.MutationLogPayload.PayloadVersion} for this {@link MutationLogPayload}
     */
    @Override
    public PayloadVersion getPayloadVersion() {
        return PayloadVersion.V1;
    }

    /**
     * Sets become UPSERT and identity updates become UPDATE_IDENTITY_COLUMN. Other items go by type name, so a SET item
     * from another class fails in valueOf.
     */
    private static WriteType map(WorkItem wi) {
        if (wi instanceof SetValueWorkItem) {
            return WriteType.UPSERT;
        } else if (wi instanceof UpdateIdentityValueWorkItem) {
            return WriteType.UPDATE_IDENTITY_COLUMN;
        } else {
            return WriteType.valueOf(wi.getType().name());
        }
    }

    private static List<TxCommitV1Payload> adapt(List<WorkItem> wis) {
        List<TxCommitV1Payload> list = new ArrayList<>();
        // Zero-based position of each item in the input list, e.g. three items get 0, 1 and 2.
        long order = 0;
        for (WorkItem wi : wis) {
            TxCommitV1Payload payload = TxCommitV1Payload.builder()
                    .bucketId(wi.getBucketID())
                    .bucketName(wi.getBucketName())
                    .type(map(wi))
                    .contents(adapt(wi))
                    .order(order++)
                    .build();
            list.add(payload);
        }
        return list;
    }

    /**
     * A null bucket key, as identity updates return, or null values give null lists rather than
     * empty ones.
     */
    private static TxCommitV1PayloadContents adapt(WorkItem wi) {
        TxCommitV1PayloadContents contents = TxCommitV1PayloadContents.builder()
                .keys(wi.getBucketKey() == null ? null : MutationLogColumnValue.adapt(wi.getBucketKey().getKey()))
                .values(wi.getValues() == null ? null : MutationLogColumnValue.adapt(wi.getValues()))
                .build();
        return contents;
    }
}
