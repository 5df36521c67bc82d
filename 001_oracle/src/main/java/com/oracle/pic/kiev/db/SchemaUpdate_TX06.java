/*
 * Re-keys KievTransactions and KievTransactionKeys on primary keys led by CommitTransactionId, as
 * the upgrade from 0.9.4. It also adds supporting indexes and an IdempotencyToken column, and
 * disables the KievTransactorState foreign key. For each table, a unique index is built first, the
 * old key is dropped with KEEP INDEX and its index is then dropped by name, and the new key is
 * attached to the prepared index. Most steps go through ResilientDDL, using either
 * resilientOnAlreadyExist or resilientOnErrorCode with specific Oracle error numbers; the two
 * ENABLE VALIDATE steps and the foreign key disable are plain DDL.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * Performs the schema upgrade to add indexes to the KievTransactions table and to
 * re-key KievTransactions and KievTransactionKeys on the commit transaction id.
 */
public class SchemaUpdate_TX06 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_TX06;

    private static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("1.0.0", "0.4.0");

    /**
     * Names the KievTransactions indexes this update creates, AK4 through AK9; AK9 is the unique
     * index on IdempotencyToken.
     */
    final public static Set<String> EXPECTED_KT_INDEXES = ImmutableSet.of(
            "KIEVTRANSACTIONS_AK4", "KIEVTRANSACTIONS_AK5",
            "KIEVTRANSACTIONS_AK6", "KIEVTRANSACTIONS_AK7",
            "KIEVTRANSACTIONS_AK8", "KIEVTRANSACTIONS_AK9"
    );

    /**
     * Of these, AK1 (the new key's unique index) and AK2 (on TransactionId) are created here;
     * KIEVTRANSACTIONKEYS_AK is not touched by this update.
     */
    final public static Set<String> EXPECTED_KTK_INDEXES = ImmutableSet.of(
            "KIEVTRANSACTIONKEYS_AK", "KIEVTRANSACTIONKEYS_AK1", "KIEVTRANSACTIONKEYS_AK2"
    );

    /**
     * ONLINE lets Oracle build the index while the table keeps taking DML, as in the other ONLINE
     * index steps.
     */
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK4 = ResilientDDL.resilientOnAlreadyExist(
            "Create non-unique index for commit txn id",
            "CREATE INDEX KIEVTRANSACTIONS_AK4 ON KIEVTRANSACTIONS (COMMITTRANSACTIONID) ONLINE"
    );

    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK5 = ResilientDDL.resilientOnAlreadyExist(
            "Create non-unique index for commit txn id/status",
            "CREATE INDEX KIEVTRANSACTIONS_AK5 ON KIEVTRANSACTIONS (STATUS, COMMITTRANSACTIONID, TRANSACTIONID, GCPRUNED) ONLINE"
    );

    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK6 = ResilientDDL.resilientOnAlreadyExist(
            "Create non-unique index for commit txn id/status/endtime",
            "CREATE INDEX KIEVTRANSACTIONS_AK6 ON KIEVTRANSACTIONS (ENDTIME, COMMITTRANSACTIONID, STATUS) ONLINE"
    );

    private static final DDL CREATE_INDEX_KIEVTRANSACTIONS_AK7 = ResilientDDL.resilientOnAlreadyExist(
            "Create non-unique index for commit txn start id/begin time",
            "CREATE INDEX KIEVTRANSACTIONS_AK7 ON KIEVTRANSACTIONS (BEGINTIME, COMMITTRANSACTIONID, TRANSACTIONID) ONLINE"
    );

    /**
     * AK8 must exist before ADD_CONSTRAINT_KIEVTRANSACTIONS_PK, which names it in USING INDEX so
     * the new key reuses it instead of building its own.
     */
    private static final DDL CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK8 = ResilientDDL.resilientOnAlreadyExist(
            "Create unique index for commit and start txn id",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONS_AK8 ON KIEVTRANSACTIONS (TRANSACTIONID, COMMITTRANSACTIONID)" +
            "ONLINE"
    );

    /**
     * KEEP INDEX removes only the constraint and leaves KIEVTRANSACTIONS_PK as a plain index,
     * which the next step drops by name. The old key has to be gone before a new one can be added
     * under the same constraint name.
     */
    private static final DDL DROP_CONSTRAINT_KIEVTRANSACTIONS_PK = ResilientDDL.resilientOnErrorCode(
            "Drop transactionId PK for KievTransactions",
            "ALTER TABLE KievTransactions DROP CONSTRAINT KIEVTRANSACTIONS_PK KEEP INDEX ONLINE",
            2443, 25129
    );

    private static final DDL DROP_INDEX_KIEVTRANSACTIONS_PK = ResilientDDL.resilientOnErrorCode(
            "Drop KievTransactions PK",
            "DROP INDEX KIEVTRANSACTIONS_PK ONLINE",
            // ORA-01418: specified index does not exist
            1418
    );

    /**
     * ENABLE NOVALIDATE makes the key enforce new rows at once without scanning existing rows; the
     * full check is left to ENABLE_VALIDATE_KIEVTRANSACTIONS_PK.
     */
    private static final DDL ADD_CONSTRAINT_KIEVTRANSACTIONS_PK = ResilientDDL.resilientOnErrorCode(
            "Create CommitTransactionId and transactionId PK for KievTransactions",
            "ALTER TABLE KievTransactions ADD CONSTRAINT KIEVTRANSACTIONS_PK PRIMARY KEY (CommitTransactionId, " +
            "TransactionId) USING INDEX " +
            "KIEVTRANSACTIONS_AK8 ENABLE NOVALIDATE",
            // ORA-02260: table can have only one primary key
            2260
    );

    /**
     * Fails if rows already in the table repeat a (CommitTransactionId, TransactionId) pair, since
     * no error code is tolerated here.
     */
    private static final DDL ENABLE_VALIDATE_KIEVTRANSACTIONS_PK = new DDL(
            "Enable validation of Kiev transactions PK",
            "ALTER TABLE KievTransactions ENABLE VALIDATE CONSTRAINT KIEVTRANSACTIONS_PK"
    );

    /**
     * The old KievTransactions indexes AK, AK2 and AK3 are dropped only after the new key has been
     * validated.
     */
    private static final DDL DROP_INDEX_KIEVTRANSACTIONS_AK = ResilientDDL.resilientOnErrorCode(
            "Drop existing index KIEVTRANSACTIONS_AK for KievTransactions",
            "DROP INDEX KIEVTRANSACTIONS_AK ONLINE",
            // ORA-01418: specified index does not exist
            1418
    );

    private static final DDL DROP_INDEX_KIEVTRANSACTIONS_AK2 = ResilientDDL.resilientOnErrorCode(
            "Drop existing index KIEVTRANSACTIONS_AK2 for KievTransactions",
            "DROP INDEX KIEVTRANSACTIONS_AK2 ONLINE",
            // ORA-01418: specified index does not exist
            1418
    );

    private static final DDL DROP_INDEX_KIEVTRANSACTIONS_AK3 = ResilientDDL.resilientOnErrorCode(
            "Drop existing index KIEVTRANSACTIONS_AK3 for KievTransactions",
            "DROP INDEX KIEVTRANSACTIONS_AK3 ONLINE",
            // ORA-01418: specified index does not exist
            1418
    );

    /**
     * DEFAULT NULL leaves every existing row with a null token.
     */
    private static final DDL ADD_IDEMPOTENCY_TOKEN_COLUMN = ResilientDDL.resilientOnErrorCode(
            "Add idempotency token in KievTransactions table",
            "ALTER TABLE KievTransactions ADD IdempotencyToken VARCHAR2(64) DEFAULT NULL",
            // ORA-01430: column being added already exists in table
            1430
    );

    /**
     * Oracle does not store all-null keys in a B-tree unique index, so the many existing null
     * tokens do not collide; only non-null tokens must be unique.
     */
    private static final DDL CREATE_IDEMPOTENCY_TOKEN_INDEX = ResilientDDL.resilientOnAlreadyExist(
            "Create index for idempotency token",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONS_AK9 ON KIEVTRANSACTIONS (IdempotencyToken) ONLINE"
    );

    /**
     * Must precede ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK, which names this index in USING INDEX.
     */
    private static final DDL CREATE_UNIQUE_INDEX_KIEVTRANSACTIONKEYS_AK1 = ResilientDDL.resilientOnAlreadyExist(
            "Create unique index for new PK of KievTransactionKeys",
            "CREATE UNIQUE INDEX KIEVTRANSACTIONKEYS_AK1 ON KIEVTRANSACTIONKEYS (COMMITTRANSACTIONID, STEPNUMBER)" +
            "ONLINE"
    );

    /**
     * Uses the same pattern as for KievTransactions: the constraint is dropped first, its index is
     * kept, and DROP_INDEX_KIEVTRANSACTIONKEYS_PK then removes that index by name.
     */
    private static final DDL DROP_CONSTRAINT_KIEVTRANSACTIONKEYS_PK = ResilientDDL.resilientOnErrorCode(
            "Drop transactionId PK for KievTransactionKeys",
            "ALTER TABLE KievTransactionKeys DROP CONSTRAINT KIEVTRANSACTIONKEYS_PK KEEP INDEX ONLINE",
            2443, 25129
    );

    private static final DDL DROP_INDEX_KIEVTRANSACTIONKEYS_PK = ResilientDDL.resilientOnErrorCode(
            "Drop KievTransactionKeys PK",
            "DROP INDEX KIEVTRANSACTIONKEYS_PK ONLINE",
            // ORA-01418: specified index does not exist
            1418
    );

    /**
     * Runs ahead of the key drop, so TransactionId stays indexed while KievTransactionKeys is
     * re-keyed on CommitTransactionId.
     */
    private static final DDL CREATE_INDEX_KIEVTRANSACTIONKEYS_AK2 = ResilientDDL.resilientOnAlreadyExist(
            "Create temp non-unique index",
            "CREATE INDEX KIEVTRANSACTIONKEYS_AK2 ON KIEVTRANSACTIONKEYS (TransactionId) ONLINE"
    );

    /**
     * Mirrors ADD_CONSTRAINT_KIEVTRANSACTIONS_PK, with the same code 2260 and ENABLE NOVALIDATE;
     * existing rows are checked by the next DDL.
     */
    private static final DDL ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK = ResilientDDL.resilientOnErrorCode(
            "Recreate PK for KievTransactionKeys",
            "ALTER TABLE KievTransactionKeys ADD CONSTRAINT KIEVTRANSACTIONKEYS_PK PRIMARY KEY (COMMITTRANSACTIONID, " +
            "STEPNUMBER) USING INDEX " +
            "KIEVTRANSACTIONKEYS_AK1 ENABLE NOVALIDATE",
            2260
    );

    /**
     * Fails if existing rows repeat a (CommitTransactionId, StepNumber) pair.
     */
    private static final DDL ENABLE_VALIDATE_KIEVTRANSACTIONKEYS_PK = new DDL(
            "Enable validation of Kiev transaction keys PK",
            "ALTER TABLE KievTransactionKeys ENABLE VALIDATE CONSTRAINT KIEVTRANSACTIONKEYS_PK"
    );

    /**
     * KievTransactorState_FK, created in 0.9.0 with ON DELETE CASCADE, stops being enforced. State
     * rows are no longer checked against KievTransactorHosts, and deleting a host row no longer
     * deletes the state row.
     */
    private static final DDL DISABLE_KIEVTRANSACTORSTATE_FK = new DDL(
            "Disable Foreign Key Constraint KievTransactorState_FK",
            "ALTER TABLE KievTransactorState DISABLE CONSTRAINT KievTransactorState_FK"
    );

    /**
     * Order matters here: each unique index precedes the ADD CONSTRAINT that names it, each old
     * key is dropped before its replacement takes its name, and each ENABLE VALIDATE follows its
     * NOVALIDATE add.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            CREATE_INDEX_KIEVTRANSACTIONS_AK4,          // non-unique index on commit txn id
            CREATE_INDEX_KIEVTRANSACTIONS_AK5,          // non-unique compound commit/transaction/status
            CREATE_INDEX_KIEVTRANSACTIONS_AK6,          // non-unique compound commit/status/endtime
            CREATE_INDEX_KIEVTRANSACTIONS_AK7,          // non-unique compound begintime/commit/transaction start id
            CREATE_UNIQUE_INDEX_KIEVTRANSACTIONS_AK8,   // unique start/commit/pair (new)
            DROP_CONSTRAINT_KIEVTRANSACTIONS_PK,        // old primary key on transactionId
            DROP_INDEX_KIEVTRANSACTIONS_PK,             // associated primary key index
            ADD_CONSTRAINT_KIEVTRANSACTIONS_PK,         // new primary key on [transactionId/committransactionid]
            ENABLE_VALIDATE_KIEVTRANSACTIONS_PK,        // enable and validates the new PK
            DROP_INDEX_KIEVTRANSACTIONS_AK,             // Remove old index KIEVTRANSACTIONS_AK
            DROP_INDEX_KIEVTRANSACTIONS_AK2,            // Remove old index KIEVTRANSACTIONS_AK2
            DROP_INDEX_KIEVTRANSACTIONS_AK3,            // Remove old index KIEVTRANSACTIONS_AK3
            ADD_IDEMPOTENCY_TOKEN_COLUMN,               // Add the idempotency token column
            CREATE_IDEMPOTENCY_TOKEN_INDEX,             // create an index on the idempotency column
            CREATE_INDEX_KIEVTRANSACTIONKEYS_AK2,           // temp non unique index on transactionId
            CREATE_UNIQUE_INDEX_KIEVTRANSACTIONKEYS_AK1,    // unique pair index on CommitTransactionId/StepNumber
            DROP_CONSTRAINT_KIEVTRANSACTIONKEYS_PK,         // Drop old PK
            DROP_INDEX_KIEVTRANSACTIONKEYS_PK,              // Drop old PK index
            ADD_CONSTRAINT_KIEVTRANSACTIONKEYS_PK,          // Add pair PK (CommitTransactionId/StepNumber)
            ENABLE_VALIDATE_KIEVTRANSACTIONKEYS_PK,         // enable and validate PK
            DISABLE_KIEVTRANSACTORSTATE_FK                  // disable KievTransactorState foreign key constraint
    );

    /**
     * Declared after DDLS and SUPPORTED_LIB_VERSIONS, because static fields initialize in textual
     * order; an INSTANCE declared above them would pass null to the constructor.
     */
    static final SchemaUpdate_TX06 INSTANCE = new SchemaUpdate_TX06();

    private SchemaUpdate_TX06() {
        super(SchemaUpdate_0_9_4.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

}
