/*
 * Reads and writes the KievSnapshotMetadata table, which holds one row per bucket id with that
 * bucket's ordered snapshot list as JSON and a revision counter. The fetch and list calls share
 * one query builder, and both treat a table that does not exist yet as holding no rows. Updates
 * use optimistic concurrency: the database increments the revision, and the caller must predict
 * the new value. Inserts start a row at revision 0. Table creation grants read access to three
 * roles and drops the table again if any grant fails.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.snapshot.Constants;
import com.oracle.pic.kiev.snapshot.SnapshotInfo;
import com.oracle.pic.kiev.snapshot.SnapshotMetadata;
import com.oracle.pic.kiev.snapshot.exceptions.SnapshotMetadataAlreadyExistsException;
import com.oracle.pic.kiev.snapshot.exceptions.SnapshotMetadataNotFoundException;
import com.oracle.pic.kiev.snapshot.exceptions.SnapshotMetadataUpdateConflictException;
import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionDuplicateKeyException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionObjectExistsException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionTableDoesNotExistException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleSnapshotMetadataUtils {

    private static final Logger log = LoggerFactory.getLogger(OracleSnapshotMetadataUtils.class);

    /**
     * Returns empty when the bucket has no row or the table is missing. The primary key on
     * BucketId limits a bucket to one row, so more than one row fails checkState with an
     * IllegalStateException.
     */
    public static Optional<SnapshotMetadata> fetchSnapshotMetadata(SqlSession session, long bucketId)
            throws SqlSessionException {
        List<SnapshotMetadata> snapshots = doFetchSnapshotMetadata(session, Optional.of(bucketId));
        if (snapshots.isEmpty()) {
            return Optional.empty();
        } else {
            Preconditions.checkState(snapshots.size() == 1,
                    "Query snapshot for bucket %s returns %s records.", bucketId, snapshots.size());
            return Optional.of(snapshots.get(0));
        }
    }

    /**
     * Returns the rows of every bucket, or an empty list before the table is created.
     */
    public static List<SnapshotMetadata> listSnapshotMetadata(SqlSession session) throws SqlSessionException {
        return doFetchSnapshotMetadata(session, Optional.empty());
    }

    /**
     * proposedRevision is the revision the caller expects once its own increment is applied. For
     * example, a caller that read revision 4 proposes 5. If another writer has already moved the
     * row to 5, this update makes it 6 and a conflict is thrown. The row has already been written
     * within the session by the time the conflict is raised.
     */
    public static void updateSnapshotMetadata(ReadWriteSqlSession session, SnapshotMetadata metadata,
                                              long proposedRevision)
            throws SqlSessionException, SnapshotMetadataNotFoundException, SnapshotMetadataUpdateConflictException {
        SqlStatement query = SqlStatement.forTemplate(Constants.NEW_LINE_JOINER.join(
                "UPDATE KievSnapshotMetadata D",
                "SET D.Snapshots = :snapshots, D.Revision = D.Revision + 1",
                "WHERE D.BucketId = :bucketId",
                "RETURNING Revision INTO :newRevision"
        ))
                .statementID("Update snapshot metadata")
                .bindLong("bucketId", metadata.getBucketId())
                .bindString("snapshots", SnapshotInfo.toJson(metadata.getOrderedSnapshots()))
                // 2 is java.sql.Types.NUMERIC
                .bindReturnParam("newRevision", 2)
                .build();
        Optional<Long> revisionMaybe = session.executeUpdateAndReturn(query, r -> r.getLong(1));
        // An empty result means no row matched the bucket id, so nothing was updated.
        if (revisionMaybe.isPresent()) {
            long revision = revisionMaybe.get();
            if (revision != proposedRevision) {
                // Another update incremented the revision concurrently.
                String msg = String.format("Failed to update snapshot metadata for bucket %s. " +
                                "Proposed revision is %d while incremented revision is %d.",
                        metadata.getBucketId(), proposedRevision, revision);
                throw new SnapshotMetadataUpdateConflictException(msg);
            }
        } else {
            // We haven't found the record to update.
            throw new SnapshotMetadataNotFoundException(metadata.getBucketId());
        }
    }

    public static void insertSnapshotMetadata(ReadWriteSqlSession session, SnapshotMetadata metadata)
            throws SqlSessionException, SnapshotMetadataAlreadyExistsException {
        // A new row starts at revision 0 with a NULL Policy, and Expiration is left unset. The
        // snapshot JSON must fit the VARCHAR2(4000) column.
        SqlStatement query = SqlStatement.forTemplate(Constants.NEW_LINE_JOINER.join(
                "INSERT INTO KievSnapshotMetadata",
                "(BucketId, Revision, Snapshots, Policy)",
                "VALUES (:bucketId, 0, :snapshots, NULL)"
        ))
                .statementID("insert snapshot metadata")
                .bindLong("bucketId", metadata.getBucketId())
                .bindString("snapshots", SnapshotInfo.toJson(metadata.getOrderedSnapshots()))
                .build();
        try {
            session.executeUpdate(query);
        } catch (SqlSessionDuplicateKeyException e) {
            throw new SnapshotMetadataAlreadyExistsException(metadata.getBucketId(), e);
        }
    }

    /**
     * Returns true when a row was removed and false when none existed. Removing more than one row
     * fails checkState.
     */
    public static boolean deleteSnapshotMetadata(ReadWriteSqlSession session, long bucketId) throws SqlSessionException {
        SqlStatement delete = SqlStatement.forTemplate(Constants.NEW_LINE_JOINER.join(
                "DELETE FROM KievSnapshotMetadata",
                "WHERE BucketId = :bucketId"
        ))
                .bindLong("bucketId", bucketId)
                .build();
        int count = session.executeUpdate(delete);
        Preconditions.checkState(count <= 1, "Delete snapshot affected %s rows.", count);
        return count == 1;
    }

    /**
     * With an empty bucketId, every row is selected. With a bucketId present, the WHERE clause and
     * its binding are both added, and each needs the other. Policy is selected but the transformer
     * never reads it.
     */
    private static List<SnapshotMetadata> doFetchSnapshotMetadata(SqlSession session, Optional<Long> bucketId)
            throws SqlSessionException {
        StringBuilder sb = new StringBuilder("SELECT BucketId, Revision, Snapshots, Policy FROM KievSnapshotMetadata");
        if (bucketId.isPresent()) {
            sb.append(" WHERE BucketId = :bucketId");
        }
        SqlStatement.TemplatedBuilder queryBuilder = SqlStatement.forTemplate(sb.toString())
                .statementID("Fetch snapshots");
        if (bucketId.isPresent()) {
            queryBuilder.bindLong("bucketId", bucketId.get());
        }
        ResultSetTransformer<SnapshotMetadata> transformer = resultSet -> {
            long id = resultSet.getLong("BucketId");
            String snapshotJson = resultSet.getString("Snapshots");
            List<SnapshotInfo> snapshots = SnapshotInfo.fromJson(snapshotJson);
            long revision = resultSet.getLong("Revision");
            return new SnapshotMetadata(id, snapshots, revision);
        };
        try {
            return session.selectAsList(queryBuilder.build(), transformer);
        } catch (SqlSessionTableDoesNotExistException e) {
            log.debug("Table {} is not created yet: {}", "KievSnapshotMetadata", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * If the table already exists, only a warning is logged and no grants are applied. If creation
     * fails for any other reason, the exception is rethrown unchanged.
     */
    public static void createSnapshotMetadataTableIfNotExist(DDLSqlSession session)
            throws SqlSessionException {
        DDL ddl = new DDL("Create snapshot metadata table", Constants.NEW_LINE_JOINER.join(
                "CREATE TABLE KievSnapshotMetadata (",
                "   BucketId NUMBER(19),",
                "   Revision NUMBER(19),",
                "   Snapshots VARCHAR2(4000),",
                "   Expiration TIMESTAMP(6),",
                "   Policy VARCHAR2(2000),",
                "   CONSTRAINT KievSnapshotMetadata_PK PRIMARY KEY (BucketId)",
                ")"
        ));
        // Set only after the CREATE succeeds, so the cleanup below drops the table only when this
        // call created it. A table that already existed or failed to be created is never dropped.
        boolean created = false;
        try {
            session.executeDDL(ddl, true);
            created = true;
            OracleUtils.grantsRead(session, "KievSnapshotMetadata", Constants.DATA_USER_ROLE);
            OracleUtils.grantsRead(session, "KievSnapshotMetadata", Constants.METADATA_MANAGER_ROLE);
            OracleUtils.grantsRead(session, "KievSnapshotMetadata", Constants.KIEV_OWNER_ROLE);
        } catch (SqlSessionObjectExistsException e) {
            log.warn("Table {} already exists.", "KievSnapshotMetadata");
        } catch (Throwable t) {
            // Drop the table again if granting access to it failed
            if (created) {
                OracleUtils.dropTable(session, "KievSnapshotMetadata");
            }
            // Rethrowing the caught Throwable compiles because Java's precise rethrow limits it to
            // the exceptions the try block can throw.
            throw t;
        }
    }
}
