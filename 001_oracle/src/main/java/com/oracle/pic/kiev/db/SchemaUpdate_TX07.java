/*
 * Rebuilds the KIEVTRANSACTIONS and KIEVTRANSACTIONKEYS tables so they are range-partitioned on
 * COMMITTRANSACTIONID, then adds back their indexes, primary keys and check constraints. The DDLS
 * list fixes the order of steps. Each temp table is first created from its original's columns. The
 * original is then dropped and the temp renamed into its place, and only after that are indexes
 * and constraints built on the final names. The private constructor passes this ordered list, the
 * TX06 version and this VERSION to SchemaUpdate, and the static INSTANCE is the only object
 * created.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * SchemaUpdate that makes schema TX07 changes.
 *
 * This class has only one instance.
 */
public class SchemaUpdate_TX07 extends SchemaUpdate {

    /**
     * Target version of this update; SchemaUpdate_TX08 passes it as its own starting version.
     */
    public static final SchemaVersion VERSION = SchemaVersion.V_TX07;

    /**
     * Width of each automatic range partition on COMMITTRANSACTIONID; the value is concatenated
     * into the CREATE TABLE text of both temp tables.
     */
    private static final Integer PARTITION_INTERVAL = 500_000;

    private static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("1.0.0", "0.4.0");

    /**
     * Runs only from the INSTANCE initializer, which comes after DDLS is assigned, so the list
     * passed here is not null.
     */
    private SchemaUpdate_TX07() {
        super(SchemaUpdate_TX06.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    /**
     * Holds every COMMITTRANSACTIONID below 0, such as the -1 that the check constraint below
     * requires for uncommitted rows; higher ids go into interval partitions.
     */
    public static final String KIEV_TRANSACTIONS_DEFAULT_PART = "Kt_Part_Default";
    public static final String KIEV_TRANSACTION_KEYS_DEFAULT_PART = "Ktk_Part_Default";

    /**
     * Uppercase names of the six indexes, AK4 to AK9, that this update creates on
     * KIEVTRANSACTIONS.
     */
    public static final Set<String> EXPECTED_KT_INDEXES = ImmutableSet.of(
           "KIEVTRANSACTIONS_AK4",
           "KIEVTRANSACTIONS_AK5",
           "KIEVTRANSACTIONS_AK6",
           "KIEVTRANSACTIONS_AK7",
           "KIEVTRANSACTIONS_AK8",
           "KIEVTRANSACTIONS_AK9");

    /**
     * Both indexes built on KIEVTRANSACTIONKEYS below; KievTransactionKeys_AK is written in mixed
     * case but is unquoted, so Oracle stores it in uppercase as listed here.
     */
    public static final Set<String> EXPECTED_KTK_INDEXES = ImmutableSet.of(
            "KIEVTRANSACTIONKEYS_AK",
            "KIEVTRANSACTIONKEYS_AK1");

    /**
     * The 1=2 predicate is false for every row, so the new table gets the original's columns but
     * no rows. Interval partitioning starts at 0. With an interval of 500,000, id 1,234,567 falls
     * in the partition for 1,000,000 up to 1,499,999, which is created automatically on first
     * insert.
     */
    private static final DDL CREATE_TMP_KIEVTRANSACTIONS_PARTITION_ENABLED = ResilientDDL.resilientOnAlreadyExist("Create temp KievTransactions with partitions enabled",
            "CREATE TABLE KIEVTRANSACTIONS_TMP partition by range(COMMITTRANSACTIONID) interval (" + PARTITION_INTERVAL +
            ") (" +
            "partition " + KIEV_TRANSACTIONS_DEFAULT_PART + " values less than (0)) " +
            "AS (Select * from KIEVTRANSACTIONS where 1=2)");
    /**
     * Built the same way as the KIEVTRANSACTIONS copy, with the same 500,000 interval and its own
     * partition for ids below 0.
     */
    private static final DDL CREATE_TMP_KIEVTRANSACTIONKEYS_PARTITION_ENABLED = ResilientDDL.resilientOnAlreadyExist("Create temp KievTransactionKeys with partitions enabled",
            "CREATE TABLE KIEVTRANSACTIONKEYS_TMP partition by range(COMMITTRANSACTIONID) interval (" + PARTITION_INTERVAL +
            ") (" +
            "partition " + KIEV_TRANSACTION_KEYS_DEFAULT_PART + " values less than (0)) " +
            "AS (Select * from KIEVTRANSACTIONKEYS where 1=2)");

    /**
     * Must run after the temp copy exists, because the copy reads this table's columns; dropping
     * it frees the name for the rename that follows.
     */
    private static final DDL DROP_KIEVTRANSACTIONS_TABLE = ResilientDDL.resilientOnErrorCode("Drop original KievTransactions table",
            "DROP TABLE KIEVTRANSACTIONS", 942);
    /**
     * After this rename, the indexes and constraints below can address the partitioned table by
     * its usual name.
     */
    private static final DDL RENAME_KIEVTRANSACTIONS_TMP_TABLE = ResilientDDL.resilientOnErrorCode("Rename KievTransactions_tmp table to KievTransactions",
            "RENAME KIEVTRANSACTIONS_TMP to KIEVTRANSACTIONS", 4043);

    private static final DDL DROP_KIEVTRANSACTIONKEYS_TABLE = ResilientDDL.resilientOnErrorCode("Drop original KievTransactionKeys table",
            "DROP TABLE KIEVTRANSACTIONKEYS", 942);
    private static final DDL RENAME_KIEVTRANSACTIONKEYS_TMP_TABLE = ResilientDDL.resilientOnErrorCode("Rename KievTransactionKeys_tmp table to KievTransactionKeys",
            "RENAME KIEVTRANSACTIONKEYS_TMP to KIEVTRANSACTIONKEYS", 4043);

    /**
     * LOCAL gives the index one partition per table partition; ONLINE lets DML continue while the
     * index builds.
     */
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK4 = ResilientDDL.resilientOnAlreadyExist("Create non-unique index for commit txn id",
            "CREATE INDEX KIEVTRANSACTIONS_AK4 ON KIEVTRANSACTIONS (COMMITTRANSACTIONID) ONLINE LOCAL");
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK5 = ResilientDDL.resilientOnAlreadyExist("Create non-unique index for commit txn id/status",
            "CREATE INDEX KIEVTRANSACTIONS_AK5 ON KIEVTRANSACTIONS (STATUS, COMMITTRANSACTIONID, TRANSACTIONID, GCPRUNED) ONLINE LOCAL");
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK6 = ResilientDDL.resilientOnAlreadyExist("Create non-unique index for commit txn id/status/endtime",
            "CREATE INDEX KIEVTRANSACTIONS_AK6 ON KIEVTRANSACTIONS (ENDTIME, COMMITTRANSACTIONID, STATUS) ONLINE LOCAL");
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK7 = ResilientDDL.resilientOnAlreadyExist("Create non-unique index for commit txn start id/begin time",
            "CREATE INDEX KIEVTRANSACTIONS_AK7 ON KIEVTRANSACTIONS (BEGINTIME, COMMITTRANSACTIONID, TRANSACTIONID) ONLINE LOCAL");
    /**
     * Must exist before ADD_CONSTRAINT_KIEVTRANSACTIONS_PK, which names it in USING INDEX.
     */
    private static final DDL CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK8 = ResilientDDL.resilientOnAlreadyExist("Create unique index for commit and start txn id",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONS_AK8 ON KIEVTRANSACTIONS (TRANSACTIONID, COMMITTRANSACTIONID) ONLINE LOCAL");
    private static final DDL CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK9 = ResilientDDL.resilientOnAlreadyExist("Create index for idempotency token",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONS_AK9 ON KIEVTRANSACTIONS (IDEMPOTENCYTOKEN, COMMITTRANSACTIONID) ONLINE LOCAL");

    /**
     * ENABLE NOVALIDATE enforces the key on new DML without checking rows already present; the
     * next step then validates existing rows.
     */
    private static final DDL ADD_CONSTRAINT_KIEVTRANSACTIONS_PK = ResilientDDL.resilientOnErrorCode("Create CommitTransactionId and transactionId PK for KievTransactions",
            "ALTER TABLE KievTransactions ADD CONSTRAINT KIEVTRANSACTIONS_PK PRIMARY KEY (CommitTransactionId, TransactionId) " +
            "USING INDEX KIEVTRANSACTIONS_AK8 ENABLE NOVALIDATE", 2260);
    /**
     * Plain DDL, not ResilientDDL: it checks every existing row and fails if any row breaks the
     * key.
     */
    private static final DDL ENABLE_VALIDATE_KIEVTRANSACTIONS_PK = new DDL("Enable validation of Kiev transactions PK",
            "ALTER TABLE KievTransactions ENABLE VALIDATE CONSTRAINT KIEVTRANSACTIONS_PK");

    /**
     * Examples: id 42 with COMMITTED passes, -1 with ABORTED passes, and 0 with any status fails
     * both branches. NOVALIDATE leaves existing rows unchecked.
     */
    private static final DDL ADD_CONSTRAINT_COMMIT_TRANSACTION_ID = ResilientDDL.resilientOnErrorCode("KievTransaction table add CommitTxnId constraint",
            "ALTER TABLE KievTransactions ADD CONSTRAINT KievTransaction_CTID CHECK (" +
            "    (CommitTransactionID > 0 AND Status = 'COMMITTED') OR" +
            "    (CommitTransactionID = -1 AND Status IN ('ABORTED', 'IN_FLIGHT', 'FAILED')) " +
            ") ENABLE NOVALIDATE", 2264);

    private static final DDL ADD_CONSTRAINT_GC_PRUNED = ResilientDDL.resilientOnErrorCode("KievTransaction table add constraint for GCPruned",
            "ALTER TABLE KievTransactions ADD CONSTRAINT KievTransaction_GCP CHECK (GCPruned IN ('N', 'Y')) ENABLE NOVALIDATE", 2264);

    /**
     * Indexes key rows by commit id and bucket; LOCAL partitions the index with the table, and it
     * is built without ONLINE.
     */
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONKEYS_AK = ResilientDDL.resilientOnErrorCode("CREATE KievTransactionKeys (Commit, BucketId) index",
            "CREATE INDEX KievTransactionKeys_AK ON KievTransactionKeys (CommitTransactionID, BucketID) LOCAL", 955);

    /**
     * Must exist before ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK, which uses it to enforce the key on
     * COMMITTRANSACTIONID and STEPNUMBER.
     */
    private static final DDL CREATE_UNIQUE_INDEX_KIEVTRANSACTIONKEYS_AK1 = ResilientDDL.resilientOnAlreadyExist("Create unique index for new PK of KievTransactionKeys",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONKEYS_AK1 ON KIEVTRANSACTIONKEYS (COMMITTRANSACTIONID, STEPNUMBER) ONLINE LOCAL");
    private static final DDL ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK = ResilientDDL.resilientOnErrorCode("Create PK for KievTransactionKeys",
            "ALTER TABLE KievTransactionKeys ADD CONSTRAINT KIEVTRANSACTIONKEYS_PK PRIMARY KEY (COMMITTRANSACTIONID, STEPNUMBER) " +
            "USING INDEX KIEVTRANSACTIONKEYS_AK1 ENABLE NOVALIDATE", 2260);
    /**
     * Validates existing rows against the new key; any repeated pair of COMMITTRANSACTIONID and
     * STEPNUMBER makes this step fail.
     */
    private static final DDL ENABLE_VALIDATE_KIEVTRANSACTIONKEYS_PK = new DDL("Enable validation of Kiev transaction keys PK",
            "ALTER TABLE KievTransactionKeys ENABLE VALIDATE CONSTRAINT KIEVTRANSACTIONKEYS_PK");

    /**
     * Allows only 'Y' or 'N'; like the other checks, it is added NOVALIDATE, so rows already
     * present are not checked.
     */
    private static final DDL ADD_CONSTRAINT_UNIQUEIFIERPRESENT_YN = ResilientDDL.resilientOnErrorCode("KievTransactionKeys table add UniqueifierPresent constraint",
            "ALTER TABLE KievTransactionKeys ADD CONSTRAINT UniqueifierPresent_YN CHECK (UniqueifierPresent IN ('Y', 'N')) ENABLE NOVALIDATE", 2264);

    /**
     * Steps run in list order, so each create, drop and rename stays ahead of the indexes and
     * constraints that depend on it. Static fields initialize in textual order, so this list must
     * stay above INSTANCE, or the constructor would receive null.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            CREATE_TMP_KIEVTRANSACTIONS_PARTITION_ENABLED,
            CREATE_TMP_KIEVTRANSACTIONKEYS_PARTITION_ENABLED,

            DROP_KIEVTRANSACTIONS_TABLE,
            RENAME_KIEVTRANSACTIONS_TMP_TABLE,
            DROP_KIEVTRANSACTIONKEYS_TABLE,
            RENAME_KIEVTRANSACTIONKEYS_TMP_TABLE,

            CREATE_INDEX_KIEVTRANSACTIONS_AK4,
            CREATE_INDEX_KIEVTRANSACTIONS_AK5,
            CREATE_INDEX_KIEVTRANSACTIONS_AK6,
            CREATE_INDEX_KIEVTRANSACTIONS_AK7,
            CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK8,
            CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK9,

            ADD_CONSTRAINT_KIEVTRANSACTIONS_PK,
            ENABLE_VALIDATE_KIEVTRANSACTIONS_PK,

            ADD_CONSTRAINT_COMMIT_TRANSACTION_ID,
            ADD_CONSTRAINT_GC_PRUNED,

            CREATE_INDEX_KIEVTRANSACTIONKEYS_AK,

            CREATE_UNIQUE_INDEX_KIEVTRANSACTIONKEYS_AK1,
            ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK,
            ENABLE_VALIDATE_KIEVTRANSACTIONKEYS_PK,
            ADD_CONSTRAINT_UNIQUEIFIERPRESENT_YN
    );

    /**
     * An instance of this class. This class does not have any data, so only one instance is necessary.
     */
    static final SchemaUpdate_TX07 INSTANCE = new SchemaUpdate_TX07();
}
