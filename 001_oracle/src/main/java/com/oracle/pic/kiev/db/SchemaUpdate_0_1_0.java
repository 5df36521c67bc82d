/*
 * Defines the migration from 0.0.8 to 0.1.0. It adds a data-store metadata table and an
 * auto-sequence table, adds garbage-collection columns to KievBuckets and a commit column to
 * KievTransactions, and drops the foreign key from KievTransactionKeys to KievTransactions. The
 * steps run in DDLS order through the base class, and INSTANCE is created after DDLS during class
 * initialization.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Implementation of SchemaUpdate to get to 0.1.0 kiev version
 */
class SchemaUpdate_0_1_0 extends SchemaUpdate {

    static public final SchemaVersion VERSION = SchemaVersion.V_0_1_0;

    private static final DDL KIEV_DATA_STORE_METADATA_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievDataStoreMetadata table",
        // DDL lines
        "CREATE TABLE KievDataStoreMetadata (" +
        "    DataStoreName VARCHAR2(128) NOT NULL, " +
        "    DataStoreID VARCHAR2(36) NOT NULL, " +
        "    SchemaVersion VARCHAR2(16) NOT NULL, " +
        "    CONSTRAINT KievDataStoreMetadata_PK PRIMARY KEY (DataStoreID)" +
        ")"
    );

    /**
     * Existing bucket rows take the defaults 'N' and 1, which satisfy both check constraints, so
     * these NOT NULL columns can be added to a table that already has rows.
     */
    private static final DDL KIEV_BUCKETS_ADD_GARBAGE_COLUMNS_DDL = new DDL(
        // Comment
        "ALTER KievBuckets table ADD COLUMNS GCEnabled, MaxGarbageAge",
        // Statements
        //Table KievBuckets
        "ALTER TABLE KievBuckets ADD ( " +
            "    GCEnabled CHAR(1) DEFAULT 'N' NOT NULL, " +
            "    CONSTRAINT GCEnabled_YN CHECK (GCEnabled IN ('Y', 'N')), " +
            "    MaxGarbageAge NUMERIC(19) DEFAULT 1 NOT NULL, " +
            "    CONSTRAINT MaxGarbageAge_Range CHECK (MaxGarbageAge > 0) " +
            ")"
    );

    /**
     * Nullable, so existing transactions get no commit ID. This step must run before
     * KievTransactions_AK, which indexes this column.
     */
    private static final DDL KIEV_TRANSACTIONS_ADD_COMMIT_COLUMN_DDL =
        new DDL(
            "ALTER KievTxnID table ADD COLUMN CommitTransactionID",
            "ALTER TABLE KievTransactions " +
            "ADD CommitTransactionID NUMERIC(19) NULL");

    /**
     * Once this runs, KievTransactionKeys rows are no longer cascade-deleted with their
     * transaction and may hold transaction IDs that are absent from KievTransactions.
     */
    private static final DDL KIEV_TRANSACTION_KEYS_DROP_KIEV_TRANSACTIONS_FK =
        new DDL(
            "DROP KievTransactionKeys_FK foreign key",
            "ALTER TABLE KievTransactionKeys DROP CONSTRAINT KievTransactionKeys_FK");

    private static final DDL KIEV_TRANSACTIONS_AK_INDEX_DDL =
        new DDL(
            // DDL comment
            "CREATE KievTransactions(Commit, Status, TransactionID) index",
            // DDL lines
            "CREATE UNIQUE INDEX KievTransactions_AK ON KievTransactions (CommitTransactionID, Status, TransactionID)"
    );

    /**
     * Unlike the 0.0.8 foreign keys, neither of these has ON DELETE CASCADE, so a bucket or
     * sequence that is still referenced here cannot be deleted until these rows are removed.
     */
    private static final DDL CREATE_KIEV_AUTO_SEQUENCES_DDL =
        new DDL(
            // DDL comment
            "CREATE KievAutoSequences table",
            // DDL lines
            "CREATE TABLE KievAutoSequences ( " +
            "    BucketID NUMBER(19) NOT NULL, " +
            "    SequenceID NUMBER(19) NOT NULL, " +
            "    ColumnName VARCHAR2(30) NOT NULL, " +
            "    WhenCreated TIMESTAMP(6) NOT NULL, " +
            "    CONSTRAINT KievAutoSequences_FK1 FOREIGN KEY (BucketID) REFERENCES KievBuckets, " +
            "    CONSTRAINT KievAutoSequences_FK2 FOREIGN KEY (SequenceID) REFERENCES KievSequences "+
            ")"
        );

    /**
     * Allows only one row per column name per bucket, ignoring case.
     */
    private static final DDL KIEV_AUTO_SEQUENCES_UNIQUE_INDEX_DDL =
        new DDL(
            // DDL comment
            "CREATE KievAutoSequences (BucketId,ColumnName) index",
            // DDL lines
            "CREATE UNIQUE INDEX KievAutoSeqs_PK ON KievAutoSequences (BucketID,UPPER(ColumnName))"
        );

    private static final List<DDL> DDLS = ImmutableList.of(
        KIEV_DATA_STORE_METADATA_TABLE_DDL,
        KIEV_BUCKETS_ADD_GARBAGE_COLUMNS_DDL,
        KIEV_TRANSACTIONS_ADD_COMMIT_COLUMN_DDL,
        KIEV_TRANSACTION_KEYS_DROP_KIEV_TRANSACTIONS_FK,
        KIEV_TRANSACTIONS_AK_INDEX_DDL,
        CREATE_KIEV_AUTO_SEQUENCES_DDL,
        KIEV_AUTO_SEQUENCES_UNIQUE_INDEX_DDL
    );

    private SchemaUpdate_0_1_0() {
        // Starts from SchemaUpdate_0_0_8.VERSION, chaining this update onto the schema that the
        // 0.0.8 update produces.
        super(SchemaUpdate_0_0_8.VERSION, VERSION, DDLS);
    }

    final static SchemaUpdate_0_1_0 INSTANCE = new SchemaUpdate_0_1_0();

}
