/*
 * Immutable stored row holding a queue record's payload, enqueue time, attempt count and enqueue
 * position, built with a generated builder and declared as a Kiev entity with a non-unique index
 * over the transaction id and sequence columns. The static from method fills a new row from a
 * YakqRecord, and the nested Key carries the same transaction id and sequence pair.
 */
package com.oracle.pic.yakq;

import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievIndex;

import java.beans.ConstructorProperties;
import java.sql.Timestamp;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder(toBuilder = true)
@KievEntity(builderClass = FailedYakqRecord.FailedYakqRecordBuilder.class, builderPrefix = "")
@KievIndex(name = FailedYakqRecord.INDEX_BY_TXN_ID, columns = {"KievTxnID", FailedYakqRecord.SEQ_WITHIN_COL_NAME}, unique = false)
public class FailedYakqRecord {
    public static final String INDEX_BY_TXN_ID = "failuresByTxnId";
    public static final String SEQ_WITHIN_COL_NAME = "seqWithinEnqueueTxn";

    @HashKey
    @NonNull
    @Column(type = ColumnType.UUID_STRING, nullable = false)
    private final String id;

    @NonNull
    @Column(type = ColumnType.BLOB, nullable = false)
    private final byte[] bytes;

    @NonNull
    @Column(type = ColumnType.TIMESTAMP)
    private final Timestamp approxEnqueueTime;

    // Lombok @NonNull makes the generated constructor, and so build(), throw NullPointerException
    // when this is missing; the two Long columns below have no such check and may be null.
    @Column(type = ColumnType.INT)
    @NonNull
    private final Integer minConsumeAttempts;

    // transaction id and sequence number copied from the original YakqRecord
    @Column(type = ColumnType.LONG)
    private final Long enqueueTxnId;

    @Column(type = ColumnType.LONG)
    private final Long seqWithinEnqueueTxn;

    // Maps getKievTxnId to enqueueTxnId and getSeqWithinTxn to seqWithinEnqueueTxn; a null id,
    // bytes, enqueue time or attempt count on the source makes build() throw.
    public static FailedYakqRecord from(YakqRecord other) {
        return FailedYakqRecord.builder()
            .id(other.getId())
            .bytes(other.getBytes())
            .approxEnqueueTime(other.getApproxEnqueueTime())
            .minConsumeAttempts(other.getMinConsumeAttempts())
            .enqueueTxnId(other.getKievTxnId())
            .seqWithinEnqueueTxn(other.getSeqWithinTxn())
            .build();
    }

    @KievEntity(builderClass = Key.KeyBuilder.class, builderPrefix = "")
    @Value
    public static class Key {
        @Column(type = ColumnType.LONG)
        private final Long enqueueTxnId;

        @Column(type = ColumnType.LONG)
        private final Long seqWithinEnqueueTxn;

        @Builder
        @ConstructorProperties({"enqueueTxnId", "seqWithinEnqueueTxn"})
        Key(Long enqueueTxnId, Long seqWithinEnqueueTxn) {
            this.enqueueTxnId = enqueueTxnId;
            this.seqWithinEnqueueTxn = seqWithinEnqueueTxn;
        }

        public static KeyBuilder builder() {
            return new KeyBuilder();
        }
    }
}
