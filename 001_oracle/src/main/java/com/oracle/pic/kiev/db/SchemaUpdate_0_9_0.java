package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * 0.9.0 release.
 * <p/>
 * Changes:
 *    - KievTransactorHosts table to keep track of the Kiev transactor hosts
 *    - KievTransactorState table to track last committed transactionId and corresponding instance/host
 *    - SupportedLibVersions column added to KievDataStoreMetadata
 *
 */
class SchemaUpdate_0_9_0 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_9_0;

    public static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("0.4.0", "1.0.0");

    //Add SupportedLibVersions column to KievDataStoreMetadata table
    private static final DDL KIEV_METADATA_SUPPORTED_LIB_COLUMN_ADD = new DDL(
            "Add supported library version column to KievDataStoreMetadata table",
            "ALTER TABLE KievDataStoreMetadata ADD (SupportedLibVersions VARCHAR2(1024) NULL)"
    );

    //KievTransactorHosts will keep track of which host and the corresponding instance that is running Kiev Transactor.
    private static final DDL KIEV_TRANSACTOR_HOSTS = new DDL(
            "CREATE KievTransactorHosts table",
            "CREATE TABLE KievTransactorHosts (",
            "  Host VARCHAR2(256) NOT NULL,",
            "  InstanceId VARCHAR2(256) NOT NULL,",
            "  LastHeartbeat TIMESTAMP NOT NULL,",
            "  IsLeader CHAR(1) NOT NULL,",
            "  CONSTRAINT KievTransactorHosts_PK PRIMARY KEY (Host, InstanceId),",
            "  CONSTRAINT KievTransactorHosts_CK1 CHECK (IsLeader IN ('Y', 'N'))",
            ")"
    );

    //KievTransactorState table will keep track of Kiev Transactor state (last committed transaction) and corresponding
    //instance/host running
    //There is unique CONSTRAINT on EntryID column to ensure only single row can be inserted into the table
    private static final DDL KIEV_TRANSACTOR_STATE = new DDL(
            "CREATE KievTransactorState table",
            "CREATE TABLE KievTransactorState(",
            "  EntryId NUMBER(19) DEFAULT 1 NOT NULL,",
            "  Host VARCHAR2(256) NOT NULL,",
            "  InstanceId VARCHAR2(256) NOT NULL,",
            "  LastCommittedTransactionId NUMBER(19) NOT NULL,",
            "  CONSTRAINT KievTransactorState_PK PRIMARY KEY (EntryId),",
            "  CONSTRAINT KievTransactorState_CK_EntryId CHECK (EntryId=1),",
            "  CONSTRAINT KievTransactorState_FK FOREIGN KEY (Host, InstanceId) ",
            "    REFERENCES KievTransactorHosts (Host, InstanceId) ON DELETE CASCADE",
            ")"
    );

    /**
     * The KievTransactorState foreign key references KievTransactorHosts (Host, InstanceId), so
     * the hosts table has to be created before the state table. Swapping them makes that CREATE
     * fail.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            KIEV_METADATA_SUPPORTED_LIB_COLUMN_ADD,
            KIEV_TRANSACTOR_HOSTS,
            KIEV_TRANSACTOR_STATE
    );

    private SchemaUpdate_0_9_0() {
        // Upgrades from the 0.4.0 schema to 0.9.0. The starting version is the previous update's
        // VERSION.
        super(SchemaUpdate_0_4_0.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    /**
     * Must stay after DDLS and the other constants. Static fields initialize in textual order, so
     * placing this line above them would pass null to the superclass constructor.
     */
    static final SchemaUpdate_0_9_0 INSTANCE = new SchemaUpdate_0_9_0();
}
