/*
 * Stores named text records with versions in one table, through OracleDataStore sessions. Each
 * operation builds a SqlStatement from a template with the validated table name spliced in and the
 * values bound as parameters. It then runs the statement in a read-write or read-only session.
 * Update and delete put the expected version in their WHERE clause and treat any row count other
 * than one as a version conflict.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.Optional;

import lombok.NonNull;

/**
 * Keeps named records (a name, a string of data and a version) in one table of the data store.
 * A record starts at version 1; every update adds one. Updates and deletes name the version they
 * expect and throw {@link ConflictException} when the stored version differs.
 */
public class RecordDao {
    /**
     * Joins the clauses of the update template with newlines, so the statement keeps one clause
     * per line.
     */
    private static final Joiner NEW_LINE_JOINER = Joiner.on("\n");
    /**
     * The version written by create; update then moves a record to expectedVersion + 1.
     */
    static final long FIRST_VERSION = 1;

    private final String tableName;
    private final OracleDataStore ods;

    public RecordDao(@NonNull String tableName, @NonNull OracleDataStore ods) {
        // The table name is spliced into the statements, so it is validated first.
        BucketDescription.validateExistingIdentifier("tableName", tableName);
        this.tableName = tableName;
        this.ods = ods;
    }

    /**
     * The DDL creating the table that backs a RecordDao of that name.
     */
    static SchemaUpdate.DDL getBackingTableDdl(String tableName) {
        // Checked here as well, because this static method does not go through the constructor's
        // check.
        BucketDescription.validateExistingIdentifier("tableName", tableName);
        // Name is the primary key, so create fails for a name that already exists; NUMBER(19)
        // holds any long version.
        return new SchemaUpdate.DDL("CREATE " + tableName + " table",
                "CREATE TABLE " + tableName + " (",
                "  Name VARCHAR2(256) NOT NULL,",
                "  Data CLOB NOT NULL,",
                "  Version NUMBER(19) NOT NULL,",
                "  CONSTRAINT " + tableName + "_PK PRIMARY KEY (Name)",
                ")");
    }

    /**
     * Inserts a record at the first version; fails if the name is taken.
     */
    public RecordDO create(@NonNull String name, @NonNull String data) throws SqlSessionException {
        SqlStatement insert = SqlStatement.forTemplate(
                "INSERT INTO " + tableName + " (Name, Data, Version) VALUES (:name, :data, :version)")
                .statementID("RecordDao.create")
                .bindString("name", name)
                .bindClob("data", data)
                .bindLong("version", FIRST_VERSION)
                .build();
        ods.withReadWrite(session -> session.executeUpdate(insert));
        // The returned record is built from the arguments, not read back from the table.
        return new RecordDO(name, data, FIRST_VERSION);
    }

    public Optional<RecordDO> get(@NonNull String name) throws SqlSessionException {
        SqlStatement select = SqlStatement.forTemplate(
                "SELECT Data, Version FROM " + tableName + " WHERE Name = :name")
                .statementID("RecordDao.get")
                .bindString("name", name)
                .build();
        // The query selects only Data and Version, so the name in the RecordDO comes from the
        // argument.
        return ods.withReadOnly(session -> session.selectFirst(select,
                rs -> new RecordDO(name, rs.getString("Data"), rs.getLong("Version"))));
    }

    /**
     * Replaces the data of a record at the expected version and returns it at the next version.
     */
    public RecordDO update(@NonNull String name, @NonNull String data, long expectedVersion)
            throws SqlSessionException, ConflictException {
        // The version check and the increment are in one statement, so no separate read of the
        // current version is needed.
        SqlStatement update = SqlStatement.forTemplate(NEW_LINE_JOINER.join(
                "UPDATE " + tableName,
                "   SET Data = :data, Version = Version + 1",
                " WHERE Name = :name AND Version = :version"))
                .statementID("RecordDao.update")
                .bindClob("data", data)
                .bindString("name", name)
                .bindLong("version", expectedVersion)
                .build();
        // Any count other than one means no row had that name at that version, whether the record
        // is missing or its version has moved on. Example: with stored version 3, expected 3
        // updates one row and returns version 4, while expected 2 matches nothing and throws.
        if (ods.withReadWrite(session -> session.executeUpdate(update)) != 1) {
            throw ConflictException.supply(expectedVersion).get();
        }
        // Computed locally from expectedVersion, which matches the Version + 1 done in SQL.
        return new RecordDO(name, data, expectedVersion + 1);
    }

    /**
     * Deletes a record at the expected version.
     */
    public void delete(@NonNull String name, long expectedVersion) throws SqlSessionException, ConflictException {
        SqlStatement delete = SqlStatement.forTemplate(
                "DELETE FROM " + tableName + " WHERE Name = :name AND Version = :version")
                .statementID("RecordDao.delete")
                .bindString("name", name)
                .bindLong("version", expectedVersion)
                .build();
        // As in update, a missing record and a stale version both end in ConflictException.
        if (ods.withReadWrite(session -> session.executeUpdate(delete)) != 1) {
            throw ConflictException.supply(expectedVersion).get();
        }
    }
}
