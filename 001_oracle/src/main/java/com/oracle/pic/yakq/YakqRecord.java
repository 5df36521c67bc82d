/*
 * Defines an immutable, builder-built record whose annotations map it as a Kiev entity: a
 * UUID-string hash key, a required binary payload, an approximate enqueue timestamp and a minimum
 * consume-attempt count, plus a transaction id and a per-transaction sequence value that a
 * non-unique index is declared over. The nested Key holds just those two values, mapping its
 * sequence field to the record's sequence column name.
 */
package com.oracle.pic.yakq;

import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievIndex;
import com.oracle.pic.kiev.mapping.annotations.KievTxTimestamp;
import com.oracle.pic.kiev.mapping.annotations.SequenceColumn;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@KievEntity(builderClass = YakqRecord.YakqRecordBuilder.class, builderPrefix = "")
@KievIndex(
        columns = {"KievTxnID", "seqWithinTxn"},
        name = YakqRecord.INDEX_BY_TXN_ID,
        unique = false)
@Value
@Builder(toBuilder = true)
public final class YakqRecord {
    public static final String INDEX_BY_TXN_ID = "byTxnId";
    // Used here as both sequence and column name and as Key's column name, while the index above
    // repeats the same text as a literal, so a rename must change that literal too.
    public static final String SEQ_WITHIN_COL_NAME = "seqWithinTxn";
    // Lombok's NonNull makes building with a null value throw NullPointerException, as it does for
    // the other three NonNull fields.
    @NonNull
    @Column(type = ColumnType.UUID_STRING, nullable = false)
    @HashKey
    private String id;

    @NonNull
    @Column(type = ColumnType.BLOB, nullable = false)
    private byte[] bytes;

    @NonNull
    @Column(type = ColumnType.TIMESTAMP)
    private Timestamp approxEnqueueTime;

    @NonNull
    @Column(type = ColumnType.INT)
    private Integer minConsumeAttempts;

    @KievTxTimestamp
    private Long kievTxnId;

    @SequenceColumn(sequence = SEQ_WITHIN_COL_NAME, name = SEQ_WITHIN_COL_NAME)
    private Long seqWithinTxn;

    @KievEntity(builderClass = Key.KeyBuilder.class, builderPrefix = "")
    @Builder
    @Value
    public static final class Key {
        @Column(type = ColumnType.KIEV_TXN_ID)
        private Long kievTxnId;

        /**
         * Named sequenceTimestamp in Java but mapped to the record's sequence column.
         */
        @Column(type = ColumnType.LONG, name = SEQ_WITHIN_COL_NAME)
        private Long sequenceTimestamp;
    }
}
