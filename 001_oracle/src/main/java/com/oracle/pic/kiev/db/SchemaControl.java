/*
 * Creates and migrates a database schema by running versioned schema updates in a fixed chain, and
 * records the resulting version in a one-row metadata table. initialize first detects the DB
 * version. If one exists, it only checks library compatibility and returns the stored metadata.
 * Otherwise it runs the updates from NONE up to the desired version in one DDL callback and then
 * inserts the metadata row. update finds the stored version, builds a chain of updates from it to
 * the desired version, runs each update in its own DDL callback and then rewrites the version
 * columns. When the metadata table is absent, version detection falls back to probing for the
 * 0.0.8 table set.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.CompositeSqlSession;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInvalidIdentifierException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaControl {
    private static final Logger log = LoggerFactory.getLogger(SchemaControl.class);
    /**
     * Each update constant is a shared instance exposing a from-version, a to-version, a supported
     * library list and DDL that execute runs against a session.
     */
    private static final SchemaUpdate SCHEMA_0_0_8 = SchemaUpdate_0_0_8.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_1_0 = SchemaUpdate_0_1_0.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_2_0 = SchemaUpdate_0_2_0.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_4_0 = SchemaUpdate_0_4_0.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_9_0 = SchemaUpdate_0_9_0.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_9_1 = SchemaUpdate_0_9_1.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_9_2 = SchemaUpdate_0_9_2.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_9_3 = SchemaUpdate_0_9_3.INSTANCE;
    private static final SchemaUpdate SCHEMA_0_9_4 = SchemaUpdate_0_9_4.INSTANCE;

    /**
     * The linear order in which to apply updates when creating the schema from scratch.  The last instance's
     * toVersion must be SchemaVersion.CURRENT.
     */
    private static final SchemaUpdate[] SCHEMA_INITIALIZATION_PATH = {
        SCHEMA_0_0_8,
        SCHEMA_0_1_0,
        SCHEMA_0_2_0,
        SCHEMA_0_4_0,
        SCHEMA_0_9_0,
        SCHEMA_0_9_1,
        SCHEMA_0_9_2,
        SCHEMA_0_9_3,
        SCHEMA_0_9_4
    };
    static {
        // check that the above order matches the DBVersion dependency
        Preconditions.checkState(SCHEMA_INITIALIZATION_PATH[0].getFromVersion().equals(SchemaVersion.NONE));
        // Each update must start where the previous one ends, so walking the array from NONE
        // passes through every version in order; a broken link fails class initialization.
        for (int i = 1; i < SCHEMA_INITIALIZATION_PATH.length; i++) {
            SchemaUpdate prev = SCHEMA_INITIALIZATION_PATH[i - 1];
            SchemaUpdate curr = SCHEMA_INITIALIZATION_PATH[i];

            Preconditions.checkState(curr.getFromVersion().equals(prev.getToVersion()));
        }

        // Because the chain must end at CURRENT, initialize with the default target runs the whole
        // array.
        SchemaUpdate last = SCHEMA_INITIALIZATION_PATH[SCHEMA_INITIALIZATION_PATH.length - 1];
        Preconditions.checkState(last.getToVersion().equals(SchemaVersion.CURRENT));
    }

    /**
     * Possible paths to use when updating an existing schema.
     */
    private static final SchemaUpdate[][] SCHEMA_UPDATE_PATHS = {
        { SCHEMA_0_0_8,
          SCHEMA_0_1_0,
          SCHEMA_0_2_0,
          SCHEMA_0_4_0,
          SCHEMA_0_9_0,
          SCHEMA_0_9_1,
          SCHEMA_0_9_2,
          SCHEMA_0_9_3,
          SCHEMA_0_9_4
        }
    };

    /**
     * Targets SchemaVersion.CURRENT, which the static check guarantees is the last step of the
     * initialization path.
     */
    static SchemaMetadata initialize(
            CompositeSqlSession session,
            String dataStoreName,
            String userName,
            String schemaName
    ) throws SqlSessionException {
        return initialize(session, dataStoreName, userName, schemaName, SchemaVersion.CURRENT);
    }

    /**
     * Performs full schema initialization. For empty DB it will prepare schema for last or desired version. For
     * non-empty DB it will only read schema information if it's compatible with this library version.
     *
     * @param session The DB session to use for this call.
     * @param dataStoreName The human readable data store name to store in the metadata table.
     * @param userName The name of the current user
     * @param schemaName The name of the DB schema
     */
    static SchemaMetadata initialize(
            CompositeSqlSession session,
            String dataStoreName,
            String userName,
            String schemaName,
            SchemaVersion desiredVersion //need latest unless testing
    ) throws SqlSessionException {
        // An empty result means neither the metadata table nor any 0.0.8 table exists, so the DB
        // is empty; a present version means the schema already exists and no DDL is run.
        Optional<SchemaVersion> versionOpt = session.withReadOnly((ReadOnlySqlSession ros) ->
                getDBSchemaVersion(ros, schemaName));

        if (versionOpt.isPresent()) {
            // If DB already initialized then check if we are compatible with this DB version, and if yes return
            // current schema metadata.
            SchemaVersion version = versionOpt.get();
            // The compatibility list comes from the metadata row for this version; a null or
            // missing column falls back to the version string alone.
            Set<String> supportedLibVersions = session.withReadOnly(ros -> getSupportedLibVersions(ros, version.toString()));

            // Only the fixed library version 0.4.0 is looked up, so an existing schema is returned
            // only if its stored list contains that exact string.
            if (supportedLibVersions.contains("0.4.0")) {
                return session.withReadOnly(SchemaControl::getSchemaMetadata);
            } else {
                throw new IllegalArgumentException(
                        String.format("Library version %s is not in compatible list for %s data store. " +
                                        "Supported lib versions are %s",
                                "0.4.0", version, Joiner.on(",").join(supportedLibVersions)));
            }
        }

        // Creation runs only when the session user owns the target schema; the comparison ignores
        // case, so user APP and schema app pass.
        if (!schemaName.equalsIgnoreCase(userName)) {
            throw new IllegalArgumentException("Can't perform initialization on a foreign schema; user is '"
                    + userName + "', schema name is '" + schemaName + "'");
        }

        // All initialization updates run inside one DDL callback, which returns the last update
        // executed so that its to-version and library list drive the metadata step.
        SchemaUpdate lastUpdate = session.withDDL(ddlSession -> {
            SchemaVersion currentUpdateVersion = SchemaVersion.NONE;

            SchemaUpdate last = null;
            for (SchemaUpdate update : SCHEMA_INITIALIZATION_PATH) {
                // Only the first update tested can have a fromVersion of NONE
                Preconditions.checkState(update.getFromVersion().equals(currentUpdateVersion));

                update.execute(ddlSession);
                currentUpdateVersion = update.getToVersion();
                last = update;

                // Stop early when a partial schema for some previous version is desired, e.g. to test a
                // partial migration.
                if (currentUpdateVersion.equals(desiredVersion)) {
                    break;
                }
            }
            // last is non-null here because the initialization array has nine entries and the loop
            // body runs at least once.
            return last;
        });

        // When only the 0.0.8 update ran, no metadata is written to the DB; the result is built in
        // memory with null id and name, and its library set holds just "0.0.8".
        if (lastUpdate.getToVersion().equals(SchemaUpdate_0_0_8.VERSION)) {
            return new SchemaMetadata(SchemaUpdate_0_0_8.VERSION, null, null,
                    ImmutableSet.of(SchemaVersion.V_0_0_8.toString()));
        }

        // For any later version the metadata row is inserted with a fresh id; initializeMetadata
        // throws if a row already exists.
        return session.withReadWrite(rws -> {
            return initializeMetadata(
                    rws,
                    dataStoreName,
                    lastUpdate.getToVersion(),
                    lastUpdate.getSupportedLibVersions());
        });
    }

    /**
     * Brings an existing schema to desiredVersion; an empty DB is rejected, and a DB already at
     * desiredVersion only has its metadata re-read.
     */
    static SchemaMetadata update(
            CompositeSqlSession session,
            String dataStoreName,
            String schemaName,
            SchemaVersion desiredVersion
    ) throws SqlSessionException {
        // When the metadata table exists, its stored version is used; otherwise the table probe in
        // getDBSchemaVersion decides between 0.0.8 and an empty DB.
        boolean metaDataTableExists = session.withReadOnly(ros ->
                DBUtils.checkMissingTables(ros, ImmutableSet.of("KievDataStoreMetadata"), schemaName).isEmpty());

        SchemaVersion currentDBVersion;
        if (metaDataTableExists) {
            SchemaMetadata metadata = session.withReadOnly(SchemaControl::getSchemaMetadata);
            // A name mismatch is only logged, and the update still proceeds against this schema.
            if (!metadata.getDataStoreName().equals(dataStoreName)) {
                log.warn("Name of DataStore to update '{}' doesn't match name in DB '{}'.",
                        dataStoreName, metadata.getDataStoreName());
            }
            currentDBVersion = metadata.getSchemaVersion();
        } else {
            Optional<SchemaVersion> versionOpt = session.withReadOnly(ros -> getDBSchemaVersion(ros, schemaName));
            if (!versionOpt.isPresent()) {
                throw new IllegalArgumentException("No DataStore initialized yet.  " +
                        "Call initialize() to create one.");
            }

            currentDBVersion = versionOpt.get();
        }
        if (!currentDBVersion.equals(desiredVersion)) {
            LinkedList<SchemaUpdate> updates = null;

            for (SchemaUpdate[] path : SCHEMA_UPDATE_PATHS) {
                LinkedList<SchemaUpdate> candidateUpdatePath = new LinkedList<>();

                SchemaVersion intermediateVersion = currentDBVersion;
                // Greedy walk: every update whose from-version equals the version reached so far
                // is appended, stopping at desiredVersion. Starting at the to-version of
                // SCHEMA_0_2_0 and aiming at that of SCHEMA_0_9_1, the walk collects SCHEMA_0_4_0,
                // SCHEMA_0_9_0 and SCHEMA_0_9_1.
                for (SchemaUpdate possibleUpdate : SCHEMA_INITIALIZATION_PATH) {
                    if (possibleUpdate.getFromVersion().equals(intermediateVersion)) {
                        candidateUpdatePath.add(possibleUpdate);
                        intermediateVersion = possibleUpdate.getToVersion();

                        if (intermediateVersion.equals(desiredVersion)) {
                            break;
                        }
                    }
                }

                // A candidate is accepted only if it both starts at the DB version and ends at
                // desiredVersion; a walk that collects updates but never reaches the target is
                // rejected.
                if (candidateUpdatePath.getFirst().getFromVersion().equals(currentDBVersion) &&
                        candidateUpdatePath.getLast().getToVersion().equals(desiredVersion)) {
                    updates = candidateUpdatePath;
                    break;
                }
            }

            // These checks turn a missing path into NullPointerException or IllegalStateException
            // before any DDL runs.
            Preconditions.checkNotNull(updates,
                    "No update path found from db version %s to current version %s", currentDBVersion, SchemaVersion.CURRENT);
            Preconditions.checkState(updates.getLast().getToVersion().equals(desiredVersion),
                    "No update path found from db version %s to current version %s", currentDBVersion, SchemaVersion.CURRENT);

            // Each update runs in its own DDL callback, and the final version is recorded only
            // after every update in the list has executed.
            for (SchemaUpdate update : updates) {
                session.withDDL((ddlSession) -> {
                    update.execute(ddlSession);
                    return null;
                });

                // Applying the update that ends at 0.1.0 inserts the metadata row with that
                // version and no library list; initializeMetadata throws if a row is already
                // there.
                if (update.getToVersion().equals(SchemaUpdate_0_1_0.VERSION)) {
                    session.withReadWrite(rws -> {
                        return initializeMetadata(
                                rws,
                                dataStoreName,
                                update.getToVersion(),
                                null);
                    });
                }
            }

            // Only the final update's version and library list are stored; a null list leaves the
            // library column as it was.
            SchemaUpdate last = updates.getLast();
            session.withReadWrite(rws -> {
                updateSchemaVersionInDB(rws, last.getToVersion(), last.getSupportedLibVersions());
                return null;
            });
        }

        // Metadata is re-read from the DB, so callers see the stored row rather than values
        // computed here.
        return session.withReadOnly(SchemaControl::getSchemaMetadata);
    }

    /**
     * Updates schema version in KievDataStoreMetadata table
     *
     * @param session The KievDataStore session
     * @param version The current version in the DB to set in the KievDataStore
     * @param supportedLibVersions Supported lib versions
     */
    static void updateSchemaVersionInDB(
            ReadWriteSqlSession session,
            SchemaVersion version,
            Set<String> supportedLibVersions
    ) throws SqlSessionException {
        String update = "UPDATE KievDataStoreMetadata SET SchemaVersion = ?";
        // The library column is set only when a list is given, and parameter 2 is bound only in
        // that case, so the placeholders and bindings stay in step.
        if (null != supportedLibVersions) {
            update += ", SupportedLibVersions = ?";
        }
        SqlStatement up = SqlStatement.forRaw(update)
                .statementID("updateSchemaVersionInDB")
                .binder((stmt) -> {
                    stmt.setString(1, version.toString());
                    if (null != supportedLibVersions) {
                        // Stored as comma-joined text in set iteration order, so {"1.0","1.1"}
                        // becomes "1.0,1.1"; getSupportedLibVersions splits it back.
                        String libVersions = Joiner.on(",").join(supportedLibVersions);
                        stmt.setString(2, libVersions);
                    }
                }).build();

        // The UPDATE has no WHERE clause, so the count check requires the table to hold exactly
        // one row; zero or several rows throw.
        int updates = session.executeUpdate(up);
        if (updates != 1) {
            String message = "Expected updating KievDataStoreMetadata SchemaVersion to update 1 row; was " + updates;
            throw new KievInternalException(message);
        }
    }

    /**
     * Initializes (populates) the metadata table based on the version; fails if metadata already exists
     *
     * @param session The KievDataStore session
     * @param dataStoreName The human readable data store name to set in the metadata table
     * @return The metadata that has been set
     */
    private static final SchemaMetadata initializeMetadata(
            ReadWriteSqlSession session,
            String dataStoreName,
            SchemaVersion version,
            Set<String> supportedLibVersions
    ) throws SqlSessionException {
        SqlStatement query = SqlStatement
                .forTemplate("SELECT COUNT(*) FROM KievDataStoreMetadata")
                .statementID("countMetadata")
                .build();
        // Counting first refuses a second initialization, keeping the table to the one row that
        // the reads and the unfiltered UPDATE above expect.
        long existing = session.selectFirst(query, rs -> rs.getInt(1)).orElseThrow(() -> {
            return new IllegalStateException("Failed to count rows in KievDataStoreMetadata");
        });

        if (existing > 0) {
            String message = "Cannot initializeMetadata when KievDataStoreMetadata is already populated";
            log.error(message);
            throw new KievInternalException(message);
        }

        // Both fragments stay empty for a null list, giving a three-column insert with three
        // bindings; with a list the insert names and binds four.
        String newInsertMaybe = "";
        String newValueMaybe = "";
        if (null != supportedLibVersions) {
            newInsertMaybe = ", SupportedLibVersions";
            newValueMaybe = ", ?";
        }

        // A random UUID becomes the data store id and is also returned, so callers need not read
        // it back.
        String dataStoreUuid = UUID.randomUUID().toString();
        SqlStatement insert = SqlStatement.forRaw(Joiner.on("\n").join(
                "INSERT INTO KievDataStoreMetadata",
                "(DataStoreName, DataStoreID, SchemaVersion" + newInsertMaybe + " )",
                "VALUES ( ?, ?, ?" + newValueMaybe + " )"))
                .statementID("initializeMetadata")
                .binder(stmt -> {
                    stmt.setString(1, dataStoreName);
                    stmt.setString(2, dataStoreUuid);
                    stmt.setString(3, version.toString());

                    if (null != supportedLibVersions) {
                        stmt.setString(4, Joiner.on(",").join(supportedLibVersions));
                    }
                }).build();

        int inserts = session.executeUpdate(insert);
        if (inserts != 1) {
            String message = "Expected inserting KievDataStoreMetadata to insert one row; was " + inserts;
            log.error(message);
            throw new KievInternalException(message);
        }
        return new SchemaMetadata(version, dataStoreUuid, dataStoreName, supportedLibVersions);
    }

    /**
     * Returns the current version of the DB schema by looking the KievDataStoreMetadata table.
     */
    static Optional<SchemaVersion> getDBSchemaVersion(SqlSession session, String schemaName) throws
            SqlSessionException {
        boolean metaDataTableExists = DBUtils.checkMissingTables(session, ImmutableSet.of("KievDataStoreMetadata"), schemaName)
                .isEmpty();
        if (metaDataTableExists) {
            SqlStatement query = SqlStatement
                    .forTemplate("SELECT SchemaVersion FROM KievDataStoreMetadata")
                    .statementID("getDBSchemaVersion")
                    .build();
            // Only the first row is read; an empty table is treated as an internal error rather
            // than as "no version".
            String versionString = session.selectFirst(query, rs -> rs.getString("SchemaVersion")).orElseThrow(() -> {
                throw new KievInternalException("Get DB schema version returned empty ResultSet");
            });

            // The stored string must map to a known SchemaVersion; an unknown value stops
            // processing with IllegalStateException.
            Optional<SchemaVersion> version = SchemaVersion.lookup(versionString);
            if (!version.isPresent()) {
                String message = "Unknown SchemaVersion " + versionString + " in DB";
                log.error("{}", message);
                throw new IllegalStateException(message);
            }

            return version;
        } else {
            // Without the metadata table, a full set of 0.0.8 tables means version 0.0.8 and none of them
            // means an empty DB.
            Set<String> v0_0_8TableNames = ImmutableSet.of("KievBucketValues", "KievBucketKeys", "KievBuckets",
                    "KievTransactions", "KievTransactionKeys", "KievIdentities", "KievSequences",
                    "KievIndexes", "KievIndexColumns");
            Set<String> missingV008TableNames = DBUtils.checkMissingTables(session, v0_0_8TableNames, schemaName);

            // There are three outcomes: all nine tables missing returns empty, none missing
            // returns 0.0.8, and any other result, such as 3 of the 9 missing, is a partly applied
            // schema and throws.
            if (missingV008TableNames.equals(v0_0_8TableNames)) {
                return Optional.empty();
            } else if (missingV008TableNames.size() == 0) {
                return Optional.of(SchemaUpdate_0_0_8.VERSION);
            } else {
                // Partial application of 0.0.8
                String message = "Unable to determine the KievSchemaVersion";
                log.error(message);
                throw new KievInternalException(message);
            }
        }
    }

    /**
     * Holds the three metadata columns as raw strings before the version string is validated.
     */
    @Value
    private static final class DataStoreMetadata {
        private final String version;
        private final String dataStoreId;
        private final String dataStoreName;
    }

    /**
     * Reads the first metadata row and validates its version, then runs a second query for the
     * library list keyed by the raw version string.
     */
    public static SchemaMetadata getSchemaMetadata(SqlSession session) throws SqlSessionException {
        String metadataSelect = "SELECT SchemaVersion, DataStoreID, DataStoreName " +
                "  FROM KievDataStoreMetadata";
        SqlStatement query = SqlStatement
                .forTemplate(metadataSelect)
                .statementID("getSchemaMetadata")
                .build();
        DataStoreMetadata md = session.selectFirst(query, rs -> {
            return new DataStoreMetadata(
                    rs.getString("SchemaVersion"),
                    rs.getString("DataStoreID"),
                    rs.getString("DataStoreName")
            );
        }).orElseThrow(() -> new KievInternalException("Query '" + metadataSelect + "' returned empty ResultSet"));


        Optional<SchemaVersion> versionLookup = SchemaVersion.lookup(md.getVersion());
        if (!versionLookup.isPresent()) {
            throw new IllegalStateException("Unknown SchemaVersion " + md.getVersion() + " in DB");
        }

        // Passing the stored string rather than the parsed version makes it match the WHERE clause
        // in getSupportedLibVersions exactly.
        Set<String> libVersions = getSupportedLibVersions(session, md.getVersion());

        return new SchemaMetadata(versionLookup.get(), md.getDataStoreId(), md.getDataStoreName(), libVersions);
    }

    /**
     * Returns the library list stored for a schema version as a set of trimmed strings; no
     * matching row throws KievInternalException.
     */
    public static Set<String> getSupportedLibVersions(SqlSession session, String dbSchemaVersion) throws SqlSessionException {
        String metadataSelect = "SELECT SupportedLibVersions FROM KievDataStoreMetadata WHERE SchemaVersion = :version";
        SqlStatement query = SqlStatement.forTemplate(metadataSelect)
                .statementID("getSupportedLibVersions")
                .bindString("version", dbSchemaVersion).build();

        try {
            String supportedLibVersions = session.selectFirst(query, rs -> {
                String versions = rs.getString("SupportedLibVersions");
                // Some old rows might store null
                return  rs.wasNull() ? dbSchemaVersion : versions;

            }).orElseThrow(() -> new KievInternalException("Query '" + metadataSelect + "' returned empty ResultSet"));
            // Splitting "0.4.0, 0.9.0" and trimming yields {"0.4.0","0.9.0"}, while a null column
            // yields a set holding only the version string.
            return Arrays.stream(supportedLibVersions.split(",")).map(s -> s.trim()).collect(Collectors.toSet());
        } catch (SqlSessionInvalidIdentifierException e) {
            // the column may not exist yet, fall back to the schema version
            return ImmutableSet.of(dbSchemaVersion);
        }
    }
}
