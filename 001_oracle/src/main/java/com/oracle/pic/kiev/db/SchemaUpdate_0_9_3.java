/*
 * Defines the upgrade from 0.9.2 to 0.9.3. It adds an Epoch column to KievTransactorState, a
 * KievTransactorEpoch sequence, and a KievTransactorAuditLog table whose Id is drawn from its own
 * sequence and whose rows are range-partitioned by day on WhenCreated. The four DDLs run in list
 * order, and the ID sequence must come before the table because the table's Id default names that
 * sequence's nextval.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * 0.9.3 release
 *
 * KievTransactorAuditLog table for recording state changes of the leader Transactor
 */
public class SchemaUpdate_0_9_3 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_9_3;

    public static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("0.4.0", "1.0.0");

    //Add Epoch column to KievTransactorState table
    private static final DDL ADD_EPOCH_TO_TRANSACTOR_STATE = new DDL(
            "Add epoch",
            "ALTER TABLE KievTransactorState ADD (Epoch NUMBER(19) DEFAULT 0 NOT NULL)"
    );

    //Sequence for transactor epochs
    private static final DDL CREATE_EPOCH_SEQUENCE = new DDL(
            "Create epoch sequence",
            "CREATE SEQUENCE KievTransactorEpoch",
            "INCREMENT BY 1",
            "MINVALUE 1"
    );

    //Sequence definition required by KIEV_TX_AUDIT_LOG_...
    private static final DDL KIEV_TX_AUDIT_LOG_ID_SEQUENCE_DDL = new DDL(
            "CREATE KievTXAUDITLOGID sequence",
            "CREATE SEQUENCE " + ID_Sequences.KievTxAuditLogID + "   "
                    + "INCREMENT BY 1        "
                    + "MINVALUE 1000        "
                    + "MAXVALUE " + Long.MAX_VALUE + "        "
                    + "NOORDER         "
                    + "NOCYCLE"
    );

    // Create transactor audit log table.
    private static final DDL CREATE_TRANSACTOR_AUDIT_LOG = new DDL(
            "CREATE transactor audit log table",
            "CREATE TABLE KievTransactorAuditLog (",
            "  Id NUMBER(19) ",
            "    DEFAULT " + ID_Sequences.KievTxAuditLogID + ".nextval NOT NULL ENABLE,   "
                + "LastCommittedTransactionId NUMBER(19) NOT NULL,",
            "  Epoch NUMBER(19) NOT NULL,",
            "  Host VARCHAR2(256) NOT NULL,",
            "  InstanceId VARCHAR2(256) NOT NULL,",
            "  WhenCreated TIMESTAMP(6) NOT NULL,",
            "  Type VARCHAR(64) NOT NULL,",
            "  Message VARCHAR(1024) NOT NULL,",
            "  CONSTRAINT KievTransactorAuditLog_PK PRIMARY KEY (Id)",
            ")",
            "PARTITION BY RANGE (WhenCreated)",
            "INTERVAL(NUMTODSINTERVAL(1, 'DAY'))",
            "(",
            "  PARTITION KievTxorAuditLog_Part_Default VALUES LESS THAN",
            "    (TO_DATE('2017-08-01 00:00:00','YYYY-MM-DD HH24:MI:SS'))",
            ")"
    );

    /**
     * Existing KievTransactorState rows get Epoch 0 from the column default, while
     * KievTransactorEpoch, which has no START WITH, begins at its MINVALUE of 1, above that
     * default. Audit log Ids start at 1000 and end at Long.MAX_VALUE, a 19-digit value that fits
     * NUMBER(19); because the sequence is NOCYCLE, nextval then fails instead of wrapping.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            ADD_EPOCH_TO_TRANSACTOR_STATE,
            CREATE_EPOCH_SEQUENCE,
            KIEV_TX_AUDIT_LOG_ID_SEQUENCE_DDL,
            CREATE_TRANSACTOR_AUDIT_LOG
    );

    private SchemaUpdate_0_9_3() {
        super(SchemaUpdate_0_9_2.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    /**
     * Kept after the static fields it passes, since an INSTANCE declared above them would hand
     * null values to the constructor.
     */
    static final SchemaUpdate_0_9_3 INSTANCE = new SchemaUpdate_0_9_3();
}
