/*
 * Adds a column or a secondary index to every snapshot table recorded for a bucket. Each public
 * entry point first reads the bucket's snapshot metadata in a read-only session and closes that
 * session before any DDL runs. It then walks the ordered snapshots and opens a separate DDL
 * session for each one. Every statement runs with the session's DDL lock timeout raised to 60
 * seconds and then reset to 0. Per snapshot, "already exists" and "table does not exist" errors
 * are logged and skipped, so a rerun moves past snapshots already altered, while any other
 * SqlSessionException stops the loop and propagates.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.snapshot.SnapshotInfo;
import com.oracle.pic.kiev.snapshot.SnapshotMetadata;
import com.oracle.pic.kiev.sql.CompositeSqlSession;
import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionAlreadyIndexedException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionColumnExistsException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionObjectExistsException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionTableDoesNotExistException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleSnapshotUtils {

    private static final Logger log = LoggerFactory.getLogger(OracleSnapshotUtils.class);
    /**
     * Seconds Oracle waits for a DDL lock before failing the statement, set per session through
     * ALTER SESSION in executeDDLWithLockTimeout.
     */
    private static final int DDL_LOCK_TIMEOUT_SECONDS = 60;

    public static void addColumnToAllSnapshots(
            @NonNull CompositeSqlSession session,
            @NonNull BucketDescription bucketDescription,
            @NonNull ColumnDescription column) throws SqlSessionException {
        SnapshotMetadata snapshotMetadata;
        // The read-only session is scoped to the metadata lookup only, so it is closed before the
        // per-snapshot DDL sessions start; a bucket with no metadata returns without changing
        // anything.
        try (ReadOnlySqlSession roSession = session.startReadOnlySession()) {

            Optional<SnapshotMetadata> metadataMaybe =
                    OracleSnapshotMetadataUtils.fetchSnapshotMetadata(roSession, bucketDescription.getBucketID());
            if (!metadataMaybe.isPresent()) {
                log.debug("No snapshot for bucket {}. Skipping adding column.", bucketDescription.getName());
                return;
            }
            snapshotMetadata = metadataMaybe.get();
        }

        // A failure not handled in addColumnToSnapshotIfNotExists aborts the remaining snapshots
        // and leaves the earlier ones already altered, so callers may retry the whole call.
        for (SnapshotInfo snapshot : snapshotMetadata.getOrderedSnapshots()) {
            addColumnToSnapshotIfNotExists(snapshot, column, session);
        }
    }

    public static void addIndexToAllSnapshots(
            @NonNull CompositeSqlSession session,
            @NonNull BucketDescription bucketDescription,
            @NonNull ColumnSetDescription index) throws SqlSessionException {
        SnapshotMetadata snapshotMetadata;
        // Same lookup and early return as addColumnToAllSnapshots, but for an index.
        try (ReadOnlySqlSession roSession = session.startReadOnlySession()) {
            Optional<SnapshotMetadata> metadataMaybe =
                    OracleSnapshotMetadataUtils.fetchSnapshotMetadata(roSession, bucketDescription.getBucketID());
            if (!metadataMaybe.isPresent()) {
                log.debug("No snapshot for bucket {}. Skipping adding index.", bucketDescription.getName());
                return;
            }
            snapshotMetadata = metadataMaybe.get();
        }

        // As with columns, an unhandled error on one snapshot stops the loop and leaves earlier
        // snapshots already indexed.
        for (SnapshotInfo snapshot : snapshotMetadata.getOrderedSnapshots()) {
            addIndexToSnapshotIfNotExists(snapshot, index, session);
        }
    }

    private static void createIndex(DDLSqlSession session, String tableName, String indexName,
                                    Collection<String> columns, boolean online)
            throws SqlSessionException, IndexAlreadyExists {
        DDL create = getCreateIndexDDL(tableName, indexName, columns, online);
        try {
            session.executeDDL(create, false);
        } catch (SqlSessionAlreadyIndexedException | SqlSessionObjectExistsException e) {
            throw new IndexAlreadyExists(indexName, "Index for " + tableName + " already exists", (SQLException) e.getCause());
        }
    }

    /**
     * Concatenates names unquoted into one statement; for example table SNAP, index KIEV_SI_3_7,
     * columns [A, B] and online true give "CREATE INDEX KIEV_SI_3_7 ON SNAP\n(A, B) ONLINE", and
     * an empty column collection yields "()".
     */
    private static DDL getCreateIndexDDL(String tableName, String indexName, Collection<String> columns, boolean online) {
        // append create index command
        StringBuilder indexCommand = new StringBuilder()
                .append("CREATE ");
        indexCommand.append("INDEX ").append(indexName);
        indexCommand.append(" ON ").append(tableName).append("\n(");
        // The flag puts a ", " separator before every column except the first, so the list has no
        // leading or trailing comma.
        boolean firstIndex = true;
        for (String column : columns) {
            if (!firstIndex) {
                indexCommand.append(", ");
            }
            indexCommand.append(column);
            firstIndex = false;
        }
        indexCommand.append(")");
        if (online) {
            indexCommand.append(" ONLINE");
        }
        String commandString = indexCommand.toString();
        log.debug(commandString);
        DDL create = new DDL("createIndex", commandString);
        return create;
    }

    private static void setDDLTimeOut(DDLSqlSession session, int seconds)
            throws SqlSessionException {
        // The timeout is a session setting, so it stays in force for every later DDL on the same
        // session until changed again.
        DDL setTimeout = new DDL("Set DDL lock timeout while executing update", "ALTER SESSION SET DDL_LOCK_TIMEOUT = " + seconds);
        session.executeDDL(setTimeout, false);
    }

    private static void executeDDLWithLockTimeout(DDLSqlSession s, DDL ddl)
            throws SqlSessionException {
        try {
            // The timeout is set on the same session that runs the DDL, because a session-level
            // setting has no effect on other sessions.
            setDDLTimeOut(s, DDL_LOCK_TIMEOUT_SECONDS);
            s.executeDDL(ddl, false);
        } finally {
            // The finally block restores the timeout to 0 whether the DDL succeeded or threw; a
            // failed reset is only logged so it neither masks the DDL's own exception nor turns a
            // success into a failure.
            try {
                setDDLTimeOut(s, 0);
            } catch (SqlSessionException e) {
                log.warn("Failed to reset DDL lock timeout after update");
            }
        }
    }

    private static void addColumnToSnapshotIfNotExists(@NonNull SnapshotInfo snapshot,
                                                       @NonNull ColumnDescription column,
                                                       @NonNull CompositeSqlSession compositeSqlSession) throws SqlSessionException {
        // For column NOTE of SQL type VARCHAR2(64) on snapshot SNAP this builds "ALTER TABLE
        // SNAP\nADD NOTE VARCHAR2(64)\n".
        final String ALTER_TABLE =
                ("ALTER TABLE " + snapshot.getSnapshotName() + "\n" +
                        "ADD " + column.getName() + ' ' + column.getSQLType() + '\n');

        // The catch clauses also cover exceptions raised inside executeDDLWithLockTimeout, and
        // they run after the DDL session is closed.
        try (DDLSqlSession s = compositeSqlSession.startDDLSession()) {
            executeDDLWithLockTimeout(s, new DDL("Add column for snapshot", ALTER_TABLE));
        } catch (SqlSessionColumnExistsException | SqlSessionObjectExistsException e) {
            //If column already exists in snapshot
            log.warn("Snapshot {} already has the column {}.", snapshot.getSnapshotName(), column.getName());
        } catch (SqlSessionTableDoesNotExistException e) {
            log.warn("Snapshot table {} doesn't exist. Skip adding column {}.", snapshot.getSnapshotName(), column.getName());
        }
    }

    private static void addIndexToSnapshotIfNotExists(@NonNull SnapshotInfo snapshot,
                                                      @NonNull ColumnSetDescription index,
                                                      @NonNull CompositeSqlSession compositeSqlSession)
            throws SqlSessionException {
        // The name is derived only from the index id and the snapshot id, so index 3 on snapshot 7
        // is always KIEV_SI_3_7, and a retry hits the already-exists path instead of creating a
        // duplicate.
        String indexName = "KIEV_SI_" + index.getIndexID() + "_" + snapshot.getId();
        try (DDLSqlSession session = compositeSqlSession.startDDLSession()) {
            // Builds with online set to true, so an ONLINE clause is appended to the create
            // statement.
            DDL create = getCreateIndexDDL(snapshot.getSnapshotName(), indexName, index.getColumnNames(), true);
            executeDDLWithLockTimeout(session, create);
        } catch (SqlSessionAlreadyIndexedException | SqlSessionObjectExistsException e) {
            //If index already exists in snapshot
            log.warn("Snapshot {} already has the index {}.", snapshot.getSnapshotName(), indexName);
        } catch (SqlSessionTableDoesNotExistException e) {
            log.warn("Snapshot table {} doesn't exist. Skip adding index {}.", snapshot.getSnapshotName(), indexName);
        }
    }

}
