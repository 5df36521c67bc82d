/*
 * Creates the interval-partitioned KievMutationLog table after disabling the
 * KievTransactorState_FK constraint, in the order fixed by DDLS. The private constructor passes
 * TX07's version, this VERSION, the list and the library versions to SchemaUpdate, and INSTANCE is
 * the only object created.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * SchemaUpdate that makes schema TX08 changes.
 *
 * This class has only one instance.
 */
public class SchemaUpdate_TX08 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_TX08;

    private static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("1.0.0", "0.4.0");

    private SchemaUpdate_TX08() {
        super(SchemaUpdate_TX07.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    /**
     * Holds Lsn values below 0. From 0 up, rows go into 50,000-wide partitions, so Lsn 120,000
     * lands in the one for 100,000 to 149,999.
     */
    public static final String KIEV_MUTATION_LOG_DEFAULT_PART = "KievMutationLog_Part_Default";

    /**
     * The primary key and the unique key on IdempotencyToken and Lsn both use LOCAL indexes,
     * partitioned like the table.
     */
    private static final DDL KIEV_MUTATION_LOG = ResilientDDL.resilientOnAlreadyExist("CREATE KievMutationLog table",
            "CREATE TABLE KievMutationLog (Lsn NUMBER(38) NOT NULL, CONSTRAINT KievMutationLog_PK PRIMARY KEY (Lsn) USING INDEX LOCAL, " +
            "BeginTransactionId NUMBER(38), Created TIMESTAMP(6) NOT NULL, Type VARCHAR2(256), TypeVersion NUMBER(13), Payload CLOB, " +
            "IdempotencyToken VARCHAR2(64), TouchedKeys CLOB, PayloadLength NUMBER(19)," +
            "CONSTRAINT KIEVMUTATIONLOG_AK1 UNIQUE (IdempotencyToken, Lsn) USING INDEX LOCAL) " +
            "partition BY range(Lsn) Interval (50000) ( partition " + KIEV_MUTATION_LOG_DEFAULT_PART + " VALUES LESS THAN (0) )");

    private static final DDL DISABLE_KIEVTRANSACTORSTATE_FK = new DDL("Disable Foreign Key Constraint KievTransactorState_FK",
            "ALTER TABLE KievTransactorState DISABLE CONSTRAINT KievTransactorState_FK");

    private static final List<DDL> DDLS = ImmutableList.of(
            DISABLE_KIEVTRANSACTORSTATE_FK,
            KIEV_MUTATION_LOG
    );

    /**
     * An instance of this class. This class does not have any data, so only one instance is necessary.
     */
    static final SchemaUpdate_TX08 INSTANCE = new SchemaUpdate_TX08();
}
