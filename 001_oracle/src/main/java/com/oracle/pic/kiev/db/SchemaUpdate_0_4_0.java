/*
 * Upgrades an Oracle schema from version 0.2.0 to 0.4.0 by handing one ordered, immutable list of
 * SQL statements to the SchemaUpdate base class. The first statements tighten KievTransactions: a
 * non-null CommitTransactionID tied to Status, and a Y/N GCPruned flag. Next come stats-tracking
 * columns on KievBuckets, a per-bucket KievBucketStatsLocks table, and a KievSettingsBag table
 * seeded with the database's default tablespaces. The list ends by creating two roles and granting
 * them rights, broad for KievMetadataManager and mostly read-only for KievDataUser. Order matters,
 * since later statements depend on tables, columns and roles that earlier ones create.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;

import java.util.List;

class SchemaUpdate_0_4_0 extends SchemaUpdate {

    /**
     * Target version of this update; the constructor passes it as the "to" version, and it is
     * public in the same way this class reads SchemaUpdate_0_2_0.VERSION.
     */
    public static final SchemaVersion VERSION = SchemaVersion.V_0_4_0;

    /**
     * Name/value store with a change time; the columns are only 80 characters, so longer names or
     * values are rejected on insert.
     */
    private static final DDL KIEV_SETTINGS_BAG = new DDL("CREATE KievSettingsBag table",
            "CREATE TABLE KievSettingsBag(\n"
                    + "  SettingName VARCHAR2(80) NOT NULL,\n"
                    + "  SettingValue VARCHAR2(80) NOT NULL,\n"
                    + "  WhenChanged TIMESTAMP(6) NOT NULL)");

    /**
     * The unique index is on UPPER(SettingName), so names are unique regardless of case: inserting
     * 'temp_tablespace' after 'TEMP_TABLESPACE' fails.
     */
    private static final DDL KIEV_SETTINGS_BAG_AK = new DDL("CREATE KievSettingsBag SettingName index",
            "CREATE UNIQUE INDEX KievSettingsBag_AK ON KievSettingsBag (UPPER(SettingName))");

    /**
     * Selecting from SYS.DUAL yields exactly one row, whose value is a scalar subquery on the
     * database properties; if that property were absent, the subquery would yield NULL and the NOT
     * NULL SettingValue column would reject the row. WhenChanged is stored as UTC via
     * SYS_EXTRACT_UTC.
     */
    private static final DDL KIEV_INSERT_SETTINGS_BAG_PERMANENT = new DDL("Store permanent tablespace",
            "INSERT INTO KievSettingsBag (SettingName, SettingValue, WhenChanged) "
                    + "SELECT 'PERMANENT_TABLESPACE', (SELECT Property_Value FROM SYS.Database_Properties WHERE Property_Name = 'DEFAULT_PERMANENT_TABLESPACE'), SYS_EXTRACT_UTC(SYSTIMESTAMP) FROM SYS.DUAL");

    /**
     * Same pattern as the permanent tablespace row, under the name 'TEMP_TABLESPACE'; the two
     * names differ even in upper case, so the unique index accepts both.
     */
    private static final DDL KIEV_INSERT_SETTINGS_BAG_TEMP = new DDL("Store temporary tablespace",
            "INSERT INTO KievSettingsBag (SettingName, SettingValue, WhenChanged) "
                    + "SELECT 'TEMP_TABLESPACE', (SELECT Property_Value FROM SYS.Database_Properties WHERE Property_Name = 'DEFAULT_TEMP_TABLESPACE'), SYS_EXTRACT_UTC(SYSTIMESTAMP) FROM SYS.DUAL");

    /**
     * Only these two role-creation statements use ResilientDDL; every other statement is a plain
     * DDL.
     */
    private static final ResilientDDL KIEV_META_ROLE = new ResilientDDL("CREATE KievMetadataManagerRole ROLE",
            "CREATE ROLE KievMetadataManager");

    private static final ResilientDDL KIEV_DATA_ROLE = new ResilientDDL("CREATE KievDataUserRole ROLE",
            "CREATE ROLE KievDataUser");

    /**
     * With ADMIN OPTION, holders of KievMetadataManager may grant these system privileges on to
     * other users or roles.
     */
    private static final DDL KIEV_META_ROLE_GRANT_01 = new DDL("GRANT CREATE SESSION to MetadataManager",
            "GRANT CREATE SESSION TO KievMetadataManager WITH ADMIN OPTION");

    private static final DDL KIEV_META_ROLE_GRANT_02 = new DDL("GRANT ALTER SESSION to MetadataManager",
            "GRANT ALTER SESSION TO KievMetadataManager WITH ADMIN OPTION");

    private static final DDL KIEV_META_ROLE_GRANT_03 = new DDL("GRANT TABLE rights to MetadataManager",
            "GRANT DROP ANY TABLE, CREATE ANY TABLE TO KievMetadataManager WITH ADMIN OPTION");

    private static final DDL KIEV_META_ROLE_GRANT_04 = new DDL("SEQUENCE rights to MetadataManager",
            "GRANT DROP ANY SEQUENCE, SELECT ANY SEQUENCE, CREATE ANY SEQUENCE TO KievMetadataManager WITH ADMIN OPTION");

    /**
     * These object grants need both the role and the named table to exist, so in the list they
     * come after the role creation and after the statements creating KievSettingsBag and
     * KievBucketStatsLocks.
     */
    private static final DDL KIEV_META_ROLE_GRANT_05 = new DDL("GRANT MODIFY ON KievDataStoreMetaData to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievDataStoreMetaData TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_06 = new DDL("GRANT MODIFY ON KievAutoSequences to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievAutoSequences TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_07 = new DDL("GRANT MODIFY ON KievBucketKeys to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievBucketKeys TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_08 = new DDL("GRANT MODIFY ON KievBucketValues to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievBucketValues TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_10 = new DDL("GRANT MODIFY ON KievIdentities to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievIdentities TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_11 = new DDL("GRANT MODIFY ON KievSequences to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievSequences TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_12 = new DDL("GRANT MODIFY ON KievTransactionKeys to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievTransactionKeys TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_13 = new DDL("GRANT MODIFY ON KievTransactions to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievTransactions TO KievMetadataManager");

    /**
     * Unlike the neighbouring grants, this one gives only SELECT.
     */
    private static final DDL KIEV_META_ROLE_GRANT_14 = new DDL("GRANT MODIFY ON KievTransactionID to MetadataManager",
            "GRANT SELECT ON KievTransactionID TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_15 = new DDL("GRANT MODIFY ON KievIndexes to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievIndexes TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_16 = new DDL("GRANT MODIFY ON KievIndexKeys to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER  ON KievIndexColumns TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_17 = new DDL("GRANT MODIFY ON KievBuckets to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER  ON KievBuckets TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_18 = new DDL("GRANT MODIFY ON KievSettingsBag to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER  ON KievSettingsBag TO KievMetadataManager");

    private static final DDL KIEV_META_ROLE_GRANT_19 = new DDL("GRANT CREATE INDEX to MetadataManager",
            "GRANT CREATE ANY INDEX TO KievMetadataManager WITH ADMIN OPTION");

    /**
     * SELECT_CATALOG_ROLE lets the grantee query the data dictionary views.
     */
    private static final DDL KIEV_META_ROLE_GRANT_20 = new DDL("GRANT SELECT_CATALOG_ROLE to MetadataManager",
            "GRANT SELECT_CATALOG_ROLE TO KievMetadataManager WITH ADMIN OPTION");

    private static final DDL KIEV_META_ROLE_GRANT_21 = new DDL("GRANT CREATE, DROP ANY TRIGGER to MetadataManager",
            "GRANT CREATE ANY TRIGGER, DROP ANY TRIGGER TO KievMetadataManager WITH ADMIN OPTION");

    private static final DDL KIEV_META_ROLE_GRANT_22 = new DDL("GRANT MODIFY ON KievBucketStatsLocks to MetadataManager",
            "GRANT SELECT, UPDATE, INSERT, DELETE, ALTER ON KievBucketStatsLocks TO KievMetadataManager");

    /**
     * The data-user grants carry no ADMIN OPTION, so holders cannot pass them on.
     */
    private static final DDL KIEV_DATA_ROLE_GRANT_01 = new DDL("GRANT CREATE SESSION to DataUser",
            "GRANT CREATE SESSION TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_02 = new DDL("GRANT ALTER SESSION to DataUser",
            "GRANT ALTER SESSION TO KievDataUser");

    /**
     * KievDataUser gets SELECT only on metadata tables; the only tables where it may also insert,
     * update and delete are KievTransactionKeys and KievTransactions.
     */
    private static final DDL KIEV_DATA_ROLE_GRANT_03 = new DDL("GRANT Read ON KievDataStoreMetaData to DataUser",
            "GRANT SELECT ON KievDataStoreMetaData TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_04 = new DDL("GRANT Read ON KievAutoSequences to DataUser",
            "GRANT SELECT ON KievAutoSequences TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_05 = new DDL("GRANT Read ON KievBucketKeys to DataUser",
            "GRANT SELECT ON KievBucketKeys TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_06 = new DDL("GRANT Read ON KievBucketValues to DataUser",
            "GRANT SELECT ON KievBucketValues TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_08 = new DDL("GRANT Read ON KievIdentities to DataUser",
            "GRANT SELECT ON KievIdentities TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_09 = new DDL("GRANT Read ON KievSequences to DataUser",
            "GRANT SELECT ON KievSequences TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_10 = new DDL("GRANT MODIFY ON KievTransactionKeys to DataUser",
            "GRANT SELECT, INSERT, UPDATE, DELETE ON KievTransactionKeys TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_11 = new DDL("GRANT MODIFY ON KievTransactions to DataUser",
            "GRANT SELECT, INSERT, UPDATE, DELETE ON KievTransactions TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_12 = new DDL("GRANT Read ON KievTransactionID to DataUser",
            "GRANT SELECT ON KievTransactionID TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_13 = new DDL("GRANT Read ON KievIndexes to DataUser",
            "GRANT SELECT ON KievIndexes TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_14 = new DDL("GRANT Read ON KievIndexColumns to DataUser",
            "GRANT SELECT ON KievIndexColumns TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_15 = new DDL("GRANT Read ON KievBuckets to DataUser",
            "GRANT SELECT ON KievBuckets TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_16 = new DDL("GRANT Read ON KievSettingsBag to DataUser",
            "GRANT SELECT ON KievSettingsBag TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_17 = new DDL("GRANT SELECT ANY SEQUENCE to DataUser",
            "GRANT SELECT ANY SEQUENCE TO KievDataUser");

    private static final DDL KIEV_DATA_ROLE_GRANT_18 = new DDL("GRANT SELECT_CATALOG_ROLE to MetadataManager",
            "GRANT SELECT_CATALOG_ROLE TO KievDataUser");

    /**
     * The two unique indexes that include CommitTransactionID are dropped before the column is
     * rewritten and made NOT NULL, then recreated in steps 5 and 6.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP1 = new DDL(
            "KievTransaction table step 1: drop KievTransactions_AK index",
            "DROP INDEX KievTransactions_AK");

    private static final DDL KIEV_TRANSACTIONS_STEP2 = new DDL(
            "KievTransaction table step 2: drop KievTransactions_AK3 index",
            "DROP INDEX KievTransactions_AK3");

    /**
     * Back-fills existing rows so step 4 can succeed: a NULL becomes -1, while a committed ID such
     * as 42 stays 42 because NVL returns its first argument when it is non-null.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP3 = new DDL(
            "KievTransaction table step 3: make NULL CommitTransactionID into -1",
            "UPDATE KievTransactions SET CommitTransactionID = NVL(CommitTransactionID, -1)");

    /**
     * Oracle rejects this if any NULL remains, which is why step 3 must run first.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP4 = new DDL(
            "KievTransaction table step 4: make CommitTransactionID NOT NULL",
            "ALTER TABLE KievTransactions MODIFY (CommitTransactionID NUMERIC(19) NOT NULL)");

    /**
     * Many rows now share CommitTransactionID -1, so rows can differ here only through Status and
     * TransactionID.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP5 = new DDL(
            "KievTransaction table step 5: rebuild AK index",
            "CREATE UNIQUE INDEX KievTransactions_AK ON KievTransactions (CommitTransactionID, Status, TransactionID)");

    private static final DDL KIEV_TRANSACTIONS_STEP6 = new DDL(
            "KievTransaction table step 6: rebuild AK3 index",
            "CREATE UNIQUE INDEX KievTransactions_AK3 ON KievTransactions (Status, CommitTransactionID, TransactionID)");

    /**
     * Ties the ID to the status: (42, 'COMMITTED') and (-1, 'ABORTED') pass, but (-1, 'COMMITTED')
     * and (42, 'IN_FLIGHT') are rejected. Any status outside the four listed fails, and step 3's
     * -1 back-fill would breach the check for existing committed rows that had a NULL ID.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP7 = new DDL(
            "KievTransaction table step 7: add constraint",
            "ALTER TABLE KievTransactions \n"
                    + "ADD CONSTRAINT KievTransaction_CTID\n"
                    + "CHECK (\n"
                    + "   (CommitTransactionID > 0 AND Status = 'COMMITTED')\n"
                    + "OR\n"
                    + "   (CommitTransactionID = -1 AND Status IN ('ABORTED', 'IN_FLIGHT', 'FAILED'))\n"
                    + ")");

    /**
     * Added as nullable, since Oracle will not add a NOT NULL column with no default to a table
     * that already has rows. Steps 9 and 10 then fill it and tighten it.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP8 = new DDL(
            "KievTransaction table step 8: add GCPruned column",
            "ALTER TABLE KievTransactions ADD  GCPruned CHAR(1)");

    private static final DDL KIEV_TRANSACTIONS_STEP9 = new DDL(
            "KievTransaction table step 9: initialize GCPruned column",
            "UPDATE KievTransactions SET GCPruned = 'N'");

    /**
     * Succeeds only because step 9 set every existing row to 'N'.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP10 = new DDL(
            "KievTransaction table step 10: make GCPruned NOT NULL",
            "ALTER TABLE KievTransactions MODIFY (GCPruned NOT NULL)");

    /**
     * Limits the flag to exactly 'N' or 'Y'; lower case or NULL are rejected.
     */
    private static final DDL KIEV_TRANSACTIONS_STEP11 = new DDL(
            "KievTransaction table step 11: add check constraint for GCPruned",
            "ALTER TABLE KievTransactions ADD CONSTRAINT KievTransaction_GCP CHECK (GCPruned IN ('N', 'Y'))");

    /**
     * Added nullable first for the same reason as GCPruned, then filled in step 2 and constrained
     * in step 3.
     */
    private static final DDL KIEV_BUCKETS_STEP1 = new DDL(
            "add stats management columns to KievBuckets table",
            "ALTER TABLE KievBuckets ADD ("
                    + "CurrentModCount NUMERIC(19), "
                    + "StatsLastCollectedModCount NUMERIC(19), "
                    + "StatsModFrequency NUMERIC(19), "
                    + "StatsLastCollectedTime TIMESTAMP(6))");

    /**
     * Existing buckets start with zero counts, a StatsModFrequency of 10000, and no
     * last-collection time.
     */
    private static final DDL KIEV_BUCKETS_STEP2 = new DDL(
            "initialize stats management columns for existing buckets",
            "UPDATE KievBuckets SET CurrentModCount = 0, StatsLastCollectedModCount = 0,"
                    + " StatsModFrequency = 10000, StatsLastCollectedTime = NULL");

    /**
     * StatsLastCollectedTime is left out, so it stays nullable and may keep the NULL set in step
     * 2.
     */
    private static final DDL KIEV_BUCKETS_STEP3 = new DDL(
            "mark stats management columns as NOT NULL",
            "ALTER TABLE KievBuckets MODIFY (CurrentModCount NUMERIC(19) NOT NULL, "
                    + "StatsLastCollectedModCount NUMERIC(19) NOT NULL, "
                    + "                                StatsModFrequency NUMERIC(19) NOT NULL)");

    /**
     * Holds at most one row per bucket, keyed by BucketID. The foreign key cascades, so deleting a
     * bucket also deletes its lock row, and a BucketID with no matching KievBuckets row is
     * rejected.
     */
    private static final DDL KIEV_BUCKET_LOCKS = new DDL(
            "add new KievBucketStatsLocks table",
            "CREATE TABLE KievBucketStatsLocks (\n"
                    + "   BucketID NUMBER(19) NOT NULL,\n"
                    + "   LockCollectTime TIMESTAMP(6) NULL,\n"
                    + "   CONSTRAINT KievBucketStatsLocks_PK PRIMARY KEY (BucketID),\n"
                    + "   CONSTRAINT KievBucketStatsLocks_FK FOREIGN KEY (BucketID) REFERENCES KievBuckets (BucketID) ON DELETE CASCADE\n"
                    + ")\n");

    /**
     * Gives each bucket existing at that moment one lock row with a NULL LockCollectTime; buckets
     * created later get no row from this statement.
     */
    private static final DDL KIEV_BUCKET_LOCKS2 = new DDL(
            "populate KievBucketStatsLocks table",
            "INSERT INTO KievBucketStatsLocks (BucketID, LockCollectTime)\n"
                    + "SELECT BucketID, NULL FROM KievBuckets\n");

    /**
     * Statements are listed in dependency order: tables and columns first, then the two roles,
     * then grants on those roles and tables. Reordering can break steps such as the NOT NULL
     * changes or grants on tables not yet created.
     */
    private static final List<DDL> DDLS =
            ImmutableList.of(
                    KIEV_TRANSACTIONS_STEP1, KIEV_TRANSACTIONS_STEP2, KIEV_TRANSACTIONS_STEP3, KIEV_TRANSACTIONS_STEP4,
                    KIEV_TRANSACTIONS_STEP5, KIEV_TRANSACTIONS_STEP6, KIEV_TRANSACTIONS_STEP7, KIEV_TRANSACTIONS_STEP8,
                    KIEV_TRANSACTIONS_STEP9, KIEV_TRANSACTIONS_STEP10, KIEV_TRANSACTIONS_STEP11, KIEV_BUCKETS_STEP1,
                    KIEV_BUCKETS_STEP2, KIEV_BUCKETS_STEP3, KIEV_BUCKET_LOCKS, KIEV_BUCKET_LOCKS2,
                    KIEV_SETTINGS_BAG, KIEV_SETTINGS_BAG_AK, KIEV_INSERT_SETTINGS_BAG_PERMANENT, KIEV_INSERT_SETTINGS_BAG_TEMP,
                    // Metadata Manager Role, Data User Role
                    KIEV_META_ROLE, KIEV_DATA_ROLE, KIEV_META_ROLE_GRANT_01, KIEV_META_ROLE_GRANT_02, KIEV_META_ROLE_GRANT_03,
                    KIEV_META_ROLE_GRANT_04, KIEV_META_ROLE_GRANT_05, KIEV_META_ROLE_GRANT_06, KIEV_META_ROLE_GRANT_07,
                    KIEV_META_ROLE_GRANT_08, KIEV_META_ROLE_GRANT_10,
                    KIEV_META_ROLE_GRANT_11, KIEV_META_ROLE_GRANT_12, KIEV_META_ROLE_GRANT_13, KIEV_META_ROLE_GRANT_14,
                    KIEV_META_ROLE_GRANT_15, KIEV_META_ROLE_GRANT_16, KIEV_META_ROLE_GRANT_17, KIEV_META_ROLE_GRANT_18,
                    KIEV_META_ROLE_GRANT_19, KIEV_META_ROLE_GRANT_20, KIEV_META_ROLE_GRANT_21, KIEV_META_ROLE_GRANT_22,
                    KIEV_DATA_ROLE_GRANT_01, KIEV_DATA_ROLE_GRANT_02, KIEV_DATA_ROLE_GRANT_03, KIEV_DATA_ROLE_GRANT_04,
                    KIEV_DATA_ROLE_GRANT_05, KIEV_DATA_ROLE_GRANT_06, KIEV_DATA_ROLE_GRANT_08,
                    KIEV_DATA_ROLE_GRANT_09, KIEV_DATA_ROLE_GRANT_10, KIEV_DATA_ROLE_GRANT_11, KIEV_DATA_ROLE_GRANT_12,
                    KIEV_DATA_ROLE_GRANT_13, KIEV_DATA_ROLE_GRANT_14, KIEV_DATA_ROLE_GRANT_15, KIEV_DATA_ROLE_GRANT_16,
                    KIEV_DATA_ROLE_GRANT_17, KIEV_DATA_ROLE_GRANT_18
            );

    /**
     * Private, so INSTANCE is the only object of this class; the arguments are the "from" version,
     * the "to" version and the statement list.
     */
    private SchemaUpdate_0_4_0() {
        super(SchemaUpdate_0_2_0.VERSION, VERSION, DDLS);
    }

    /**
     * Shared instance, built once when the class is initialised, after the static DDL fields above
     * it have been set.
     */
    static final SchemaUpdate_0_4_0 INSTANCE = new SchemaUpdate_0_4_0();
}
