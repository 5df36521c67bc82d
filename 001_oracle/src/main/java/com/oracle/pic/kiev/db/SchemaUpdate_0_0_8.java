/*
 * Defines the first migration, from SchemaVersion.NONE to 0.0.8, which builds the whole initial
 * schema: ID sequences, bucket tables with their key and value definitions, transaction tables,
 * and the identity, sequence and index tables. Each DDL constant builds one statement by string
 * concatenation, splicing in ID_Sequences names and SchemaUpdate.maxSequenceValue. DDLS fixes the
 * order in which the base class runs them. The single INSTANCE is built during class
 * initialization.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Implementation of SchemaUpdate to get to 0.0.8 kiev version
 */
class SchemaUpdate_0_0_8 extends SchemaUpdate {

    static public final SchemaVersion VERSION = SchemaVersion.V_0_0_8;

    /**
     * BucketID defaults to KievBucketID.nextval, so inserts may omit it. The enum constant's name
     * becomes the sequence name in the SQL text.
     */
    private static final DDL KIEV_BUCKETS_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievBuckets table",
        // DDL lines
        "CREATE TABLE KievBuckets ( " +
            "    BucketID NUMBER(19) " +
            "    DEFAULT " + ID_Sequences.KievBucketID + ".nextval NOT NULL ENABLE, " +
            "    Name VARCHAR2(30) NOT NULL, " +
            "    BucketComment VARCHAR2(2000), " +
            "    CONSTRAINT KievBuckets_PK PRIMARY KEY (BucketID), " +
            "    WhenCreated TIMESTAMP(6) NOT NULL " +
            ")"
    );

    /**
     * Unique on UPPER(Name), so bucket names are unique regardless of case: "Orders" and "ORDERS"
     * cannot both exist.
     */
    private static final DDL KIEV_BUCKETS_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievBuckets Name index",
        // DDL lines
        "CREATE UNIQUE INDEX KievBuckets_AK ON KievBuckets (UPPER(Name))"
    );

    /**
     * Rows are keyed by (BucketID, KeyID) and are deleted with their bucket through the cascading
     * foreign key. KeyID defaults to the next KievBucketKeyID value.
     */
    private static final DDL KIEV_BUCKET_KEYS_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketKeys table",
        // DDL lines
        "CREATE TABLE KievBucketKeys ( " +
            "    BucketID NUMBER(19) NOT NULL, " +
            "    KeyID NUMBER(19) " +
            "    DEFAULT " + ID_Sequences.KievBucketKeyID + ".nextval NOT NULL ENABLE, " +
            "    CONSTRAINT KievBucketKeys_PK PRIMARY KEY (BucketID, KeyID), " +
            "    CONSTRAINT KievBucketKeys_FK1 FOREIGN KEY (BucketID) " +
            "REFERENCES KievBuckets ON DELETE CASCADE, " +
            "    Name VARCHAR2(30) NOT NULL, " +
            "    KeyType VARCHAR2(30) NOT NULL, " +
            "    KeyOrder NUMERIC(13) NOT NULL, " +
            "    DataType VARCHAR2(30) NOT NULL, " +
            "    Length NUMBER(13), " +
            "    Precision NUMBER(13), " +
            "    Scale NUMBER(13), " +
            "    Nullable VARCHAR2(1) NOT NULL, " +
            "    WhenCreated TIMESTAMP(6) NOT NULL " +
            ")"
    );

    /**
     * Key names are unique within a bucket, ignoring case, while the same name may appear in
     * different buckets.
     */
    private static final DDL KIEV_BUCKET_KEYS_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketKeys (BucketID, Name) index",
        // DDL lines
        "CREATE UNIQUE INDEX KievBucketKeys_AK ON KievBucketKeys (BucketID, UPPER(Name))"
    );

    /**
     * Same layout as KievBucketKeys but without KeyType. ValueID is drawn from KievBucketValueID,
     * and rows are removed when their bucket is deleted.
     */
    private static final DDL KIEV_BUCKET_VALUES_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketValues table",
        // DDL lines
        "CREATE TABLE KievBucketValues ( " +
            "    BucketID NUMBER(19) NOT NULL, " +
            "    ValueID NUMBER(19) " +
            "    DEFAULT " + ID_Sequences.KievBucketValueID + ".nextval NOT NULL ENABLE, " +
            "    CONSTRAINT KievBucketValues_PK PRIMARY KEY (BucketID, ValueID), " +
            "    CONSTRAINT KievBucketValues_FK1 FOREIGN KEY (BucketID) " +
            "REFERENCES KievBuckets ON DELETE CASCADE, " +
            "    Name VARCHAR2(30) NOT NULL, " +
            "    ValueOrder NUMBER(13) NOT NULL, " +
            "    DataType VARCHAR2(30) NOT NULL, " +
            "    Length NUMBER(13), " +
            "    Precision NUMBER(13), " +
            "    Scale NUMBER(13), " +
            "    Nullable VARCHAR2(1) NOT NULL, " +
            "    WhenCreated TIMESTAMP(6) NOT NULL " +
            ")"
    );

    private static final DDL KIEV_BUCKET_VALUES_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketValues (BucketID, Name) index",
        // DDL lines
        "CREATE UNIQUE INDEX KievBucketValues_AK ON KievBucketValues (BucketID, UPPER(Name))"
    );

    /**
     * TransactionID has no DEFAULT, so inserts must supply it, unlike the bucket ID columns.
     */
    private static final DDL KIEV_TRANSACTIONS_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievTransactions table",
        // DDL lines
        "CREATE TABLE KievTransactions ( " +
            "    TransactionID NUMBER(19) NOT NULL, " +
            "    ApplicationName VARCHAR(80) NOT NULL, " +
            "    TransactionName VARCHAR(80) NOT NULL, " +
            "    CONSTRAINT KievTransactions_PK PRIMARY KEY (TransactionID), " +
            "    Status VARCHAR2(16) NOT NULL, " +
            "    BeginTime TIMESTAMP(6) NOT NULL, " +
            "    EndTime TIMESTAMP(6) " +
            ")"
    );

    /**
     * Each transaction's steps are keyed by (TransactionID, StepNumber) and are cascade-deleted
     * with the transaction. UniqueifierPresent accepts only 'Y' or 'N'.
     */
    private static final DDL KIEV_TRANSACTION_KEYS_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievTransactionKeys table",
        // DDL lines
        "CREATE TABLE KievTransactionKeys (" +
            "    TransactionID NUMBER(19) NOT NULL," +
            "    CommitTransactionID NUMBER(19) NOT NULL," +
            "    BucketID NUMBER(19) NOT NULL," +
            "    IndexID NUMBER(19) NOT NULL," +
            "    StepNumber NUMBER(13) NOT NULL," +
            "    KeyRead NUMBER(19) NULL," +
            "    KeyWritten NUMBER(19) NULL," +
            "    Uniqueifier NUMBER(19) NULL," +
            "    UniqueifierPresent CHAR(1) NOT NULL," +
            "    CONSTRAINT UniqueifierPresent_YN CHECK (UniqueifierPresent IN ('Y', 'N'))," +
            "    CONSTRAINT KievTransactionKeys_PK PRIMARY KEY (TransactionID, StepNumber)," +
            "    CONSTRAINT KievTransactionKeys_FK FOREIGN KEY (TransactionID) " +
            "REFERENCES KievTransactions (TransactionID) ON DELETE CASCADE " +
            ")"
    );

    /**
     * Non-unique, so several rows may share one (CommitTransactionID, BucketID) pair.
     */
    private static final DDL KIEV_TRANSACTION_KEYS_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievTransactionKeys (Commit, BucketId) index",
        // DDL lines
        "CREATE INDEX KievTransactionKeys_AK ON KievTransactionKeys (CommitTransactionID, BucketID)"
    );

    /**
     * Named directly rather than through ID_Sequences, and created with ORDER, unlike the NOORDER
     * ID sequences. No column DEFAULT uses it, so it can be created after the tables.
     */
    private static final DDL KIEV_TRANSACTION_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievTransactionID sequence",
        // DDL lines
        "CREATE SEQUENCE KievTransactionID " +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "          ORDER " +
            "        NOCYCLE"
    );

    /**
     * Concatenation gives "CREATE SEQUENCE KievBucketID   INCREMENT BY 1 ..." with MINVALUE 1000,
     * so the lowest BucketID it can generate is 1000. NOCYCLE makes the sequence fail rather than
     * wrap once maxSequenceValue is reached.
     */
    private static final DDL KIEV_BUCKET_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketID sequence",
        // DDL lines
        "CREATE SEQUENCE " + ID_Sequences.KievBucketID +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1000 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "        NOORDER " +
            "        NOCYCLE"
    );

    /**
     * Same settings as the KievBucketID sequence; it feeds the KeyID default of KievBucketKeys.
     */
    private static final DDL KIEV_BUCKET_KEY_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketKeyID sequence",
        // DDL lines
        "CREATE SEQUENCE " + ID_Sequences.KievBucketKeyID +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1000 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "        NOORDER " +
            "        NOCYCLE"
    );

    /**
     * Same settings; it feeds the ValueID default of KievBucketValues.
     */
    private static final DDL KIEV_BUCKET_VALUE_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievBucketValueID sequence",
        // DDL lines
        "CREATE SEQUENCE " + ID_Sequences.KievBucketValueID +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1000 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "        NOORDER " +
            "        NOCYCLE"
    );

    /**
     * Same settings; it feeds the SequenceID default of KievSequences.
     */
    private static final DDL KIEV_SEQUENCE_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievSequenceID sequence",
        // DDL lines
        "CREATE SEQUENCE " + ID_Sequences.KievSequenceID +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1000 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "        NOORDER " +
            "        NOCYCLE"
    );

    /**
     * Same settings; it feeds the IndexID default of KievIndexes.
     */
    private static final DDL KIEV_INDEX_ID_SEQUENCE_DDL = new DDL(
        // DDL comment
        "CREATE KievIndexID sequence",
        // DDL lines
        "CREATE SEQUENCE " + ID_Sequences.KievIndexID +
            "   INCREMENT BY 1 " +
            "       MINVALUE 1000 " +
            "       MAXVALUE " + SchemaUpdate.maxSequenceValue +
            "        NOORDER " +
            "        NOCYCLE"
    );

    /**
     * One row per (BucketID, Name), cascade-deleted with its bucket; KievTxnID is the only
     * nullable column.
     */
    private static final DDL KIEV_IDENTITIES_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievIdentities table",
        // DDL lines
        "CREATE TABLE KievIdentities ( " +
            "     BucketID NUMBER(19) NOT NULL, " +
            "      Name VARCHAR2(30) NOT NULL, " +
            "      StartWith NUMBER(19) NOT NULL, " +
            "      IncrementBy NUMBER(19) NOT NULL, " +
            "      NextValue NUMBER(19) NOT NULL, " +
            "      KievTxnID NUMBER(19), " +
            "      CONSTRAINT KievIdentities_PK PRIMARY KEY (BucketID, Name), " +
            "      CONSTRAINT KievIdentities_FK1 FOREIGN KEY (BucketID) " +
            "REFERENCES KievBuckets ON DELETE CASCADE " +
            ")"
    );

    /**
     * SequenceID defaults to the next KievSequenceID value. Unlike the other metadata tables, this
     * table has no foreign key to KievBuckets.
     */
    private static final DDL KIEV_SEQUENCES_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievSequences table",
        // DDL lines
        "CREATE TABLE KievSequences ( " +
            "    SequenceID NUMBER(19) " +
            "    DEFAULT " + ID_Sequences.KievSequenceID + ".nextval NOT NULL ENABLE, " +
            "     Name VARCHAR2(30) NOT NULL, " +
            "     SequenceComment VARCHAR2(2000), " +
            "     CONSTRAINT KievSequences_PK PRIMARY KEY (SequenceID), " +
            "     WhenCreated TIMESTAMP(6) NOT NULL, " +
            "     StartsWith NUMBER(19) NOT NULL, " +
            "     IncrementBy NUMBER(19) NOT NULL" +
            ")"
    );

    /**
     * Sequence names are unique across the whole table, ignoring case.
     */
    private static final DDL KIEV_SEQUENCES_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievSequences Name index",
        // DDL lines
        "CREATE UNIQUE INDEX KievSequences_AK ON KievSequences (UPPER(Name))"
    );

    /**
     * IndexID defaults to KievIndexID.nextval, and rows cascade-delete with their bucket.
     */
    private static final DDL KIEV_INDEXES_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievIndexes table",
        // DDL lines
        "CREATE TABLE KievIndexes ( " +
            "     IndexID NUMBER(19)" +
            "     DEFAULT " + ID_Sequences.KievIndexID + ".nextval NOT NULL ENABLE, " +
            "      BucketID NUMBER(19) NOT NULL," +
            "      IndexName VARCHAR2(30) NOT NULL," +
            "      WhenCreated TIMESTAMP(6) NOT NULL, " +
            "      IsUnique CHAR(1) NOT NULL, " +
            "      CONSTRAINT KievIndexes_FK1 FOREIGN KEY (BucketID) " +
            "REFERENCES KievBuckets ON DELETE CASCADE," +
            "      CONSTRAINT KievIndexes_PK PRIMARY KEY (IndexID)" +
            ")"
    );

    /**
     * Index names are unique across all buckets, ignoring case, not just within one bucket.
     */
    private static final DDL KIEV_INDEXES_AK_INDEX_DDL = new DDL(
        // DDL comment
        "CREATE KievIndexes IndexName index",
        // DDL lines
        "CREATE UNIQUE INDEX KievIndexes_AK ON KievIndexes (UPPER(IndexName))"
    );

    /**
     * The CHECK counts 1 for each non-null column among ValueID and KeyID and requires a total of
     * 1. ValueID 5 with KeyID null gives 1+0=1 and passes; both null gives 0 and both set gives 2,
     * and those fail. Rows are removed when their index is deleted.
     */
    private static final DDL KIEV_INDEX_COLUMNS_TABLE_DDL = new DDL(
        // DDL comment
        "CREATE KievIndexColumns table",
        // DDL lines
        "CREATE TABLE KievIndexColumns ( " +
            "     IndexID NUMBER(19) NOT NULL, " +
            "     Ordering NUMBER(5) NOT NULL, " +
            "     ValueID NUMBER(19), " +
            "     KeyID NUMBER(19), " +
            "     CONSTRAINT KievIndexColumns_PK PRIMARY KEY (IndexID, Ordering), " +
            "     CHECK( CASE WHEN ValueID IS NULL THEN 0 ELSE 1 END + CASE WHEN KeyID IS NULL THEN 0 ELSE 1 END = 1), " +
            "     CONSTRAINT KievIndexColumns_FK1 FOREIGN KEY (IndexID) " +
            "REFERENCES KievIndexes ON DELETE CASCADE" +
            ")"
    );

    /**
     * Order matters. The five ID sequences come first because the table DEFAULT clauses call their
     * nextval. KievBuckets precedes the tables that reference it, KievTransactions precedes
     * KievTransactionKeys, KievIndexes precedes KievIndexColumns, and each index follows its
     * table.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
        KIEV_BUCKET_ID_SEQUENCE_DDL,
        KIEV_BUCKET_KEY_ID_SEQUENCE_DDL,
        KIEV_BUCKET_VALUE_ID_SEQUENCE_DDL,
        KIEV_SEQUENCE_ID_SEQUENCE_DDL,
        KIEV_INDEX_ID_SEQUENCE_DDL,

        KIEV_BUCKETS_TABLE_DDL,
        KIEV_BUCKETS_AK_INDEX_DDL,
        KIEV_BUCKET_KEYS_DDL,
        KIEV_BUCKET_KEYS_AK_INDEX_DDL,
        KIEV_BUCKET_VALUES_TABLE_DDL,
        KIEV_BUCKET_VALUES_AK_INDEX_DDL,
        KIEV_TRANSACTIONS_TABLE_DDL,
        KIEV_TRANSACTION_KEYS_TABLE_DDL,
        KIEV_TRANSACTION_KEYS_AK_INDEX_DDL,
        KIEV_TRANSACTION_ID_SEQUENCE_DDL,
        KIEV_IDENTITIES_TABLE_DDL,
        KIEV_SEQUENCES_TABLE_DDL,
        KIEV_SEQUENCES_AK_INDEX_DDL,
        KIEV_INDEXES_TABLE_DDL,
        KIEV_INDEXES_AK_INDEX_DDL,
        KIEV_INDEX_COLUMNS_TABLE_DDL
    );

    /**
     * Private, so INSTANCE is the only object; it takes the schema from SchemaVersion.NONE to
     * 0.0.8.
     */
    private SchemaUpdate_0_0_8() {
        super(SchemaVersion.NONE, VERSION, DDLS);
    }

    /**
     * Must stay after DDLS. Static fields initialize in textual order, so moving this line above
     * DDLS would pass null to the constructor and throw NullPointerException during class
     * initialization.
     */
    static final SchemaUpdate_0_0_8 INSTANCE = new SchemaUpdate_0_0_8();

}
