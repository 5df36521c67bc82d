/*
 * Reads and changes the transactor's bookkeeping in the database, as static helpers that take an
 * OracleDataStore or an already open session. It covers the host list and leader row, the single
 * KievTransactorState row (entryId = 1) that is checked and advanced by compare-and-set on
 * instance, epoch and last commit ID, sanity checks on each commit, the dynamic transactor
 * configuration, user and table locking DDL, schema upgrades from TX05 through TX08 and
 * reconciliation of the transaction ID sequence. Schema upgrades run DDL in one session and then
 * record the new version in a separate read-write session, so the version only moves once its DDL
 * has succeeded.
 */
package com.oracle.pic.kiev.db;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.db.configuration.dynamic.ConfigurationDO;
import com.oracle.pic.kiev.db.configuration.dynamic.ConfigurationDao;
import com.oracle.pic.kiev.db.configuration.dynamic.TransactorProviderConfiguration;
import com.oracle.pic.kiev.db.transactor.CriticalTransactionException;
import com.oracle.pic.kiev.db.transactor.OracleTransactorUpgradeHelper;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.TransactionResult;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides util functions.
 * Instead of using oracle specific classes, {@link SqlSession} is used to reduce dependencies.
 */

public class OracleTransactorUtils {
    private static final Logger log = LoggerFactory.getLogger(OracleTransactorUtils.class);

    // Timeout for DDL command. It is used in `set session ddl_lock_timeout = %ds`;
    public static final int DDL_TIMEOUT_SECONDS = 30 * 60;

    /**
     * Joins SQL fragments into multi-line statement text, so the server sees the same line breaks
     * the source shows.
     */
    public static final Joiner NEW_LINE_JOINER = Joiner.on("\n");

    public static final Joiner COMMA_JOINER = Joiner.on(", ");

    public static final int TRANSACTOR_LOCK_ID = 6666;

    /**
     * Named lock timeout in seconds.
     */
    public static final int NAMED_LOCK_TIMEOUT_SECONDS = 3;


    /**
     * The simple class name doubles as the configuration name under which the transactor settings
     * are stored through ConfigurationDao.
     */
    private static final String DC_NAME = TransactorProviderConfiguration.class.getSimpleName();

    /**
     * KievTransactorState is read as the single row with entryId = 1, and every query and update
     * of it here filters on that entry.
     */
    private static final SqlStatement EPOCH_FETCH = SqlStatement.forRaw(
        "SELECT EPOCH FROM KievTransactorState WHERE entryId = 1"
    ).statementID("fetch epoch").build();

    /**
     * DISTINCT makes a user who holds two or three of the listed roles appear only once.
     */
    private static final SqlStatement KIEV_USER_SELECT = SqlStatement.forRaw(
        NEW_LINE_JOINER.join(
            "SELECT DISTINCT GRANTEE FROM SYS.DBA_ROLE_PRIVS",
            "WHERE GRANTED_ROLE IN ('KIEVDATAUSER', 'KIEVOWNER', 'KIEVMETADATAMANAGER')"
        )).build();

    /**
     * The join on InstanceId means a host flagged 'Y' is returned only if KievTransactorState also
     * holds a row for its instance, and LastCommittedTransactionId comes from that state row.
     */
    private static final SqlStatement LEADER_FROM_KIEV_TRANSACTOR_HOSTS =
        SqlStatement.forRaw(
                "SELECT h.Host, h.InstanceId, LastHeartbeat, IsLeader, " +
                        "LastCommittedTransactionId FROM KievTransactorHosts h " +
                        ", KievTransactorState s WHERE h.InstanceId = s.InstanceId AND " +
                        "IsLeader = 'Y'")
            .build();

    /**
     * No filter: every registered host, leader or not, is returned.
     */
    private static final SqlStatement ALL_FROM_KIEV_TRANSACTOR_HOSTS =
        SqlStatement.forRaw("SELECT Host, InstanceId, LastHeartbeat, IsLeader FROM KievTransactorHosts")
            .build();

    /**
     * The table name goes in through String.format rather than a bind, and "rownum = 1" stops
     * after one row, so the count is 0 for an empty table and 1 otherwise.
     */
    private static final String EMPTY_TABLE_STATEMENT = "select count(*) from %s where rownum = 1";


    /**
     * Gets list of all Transactors from DB.
     */
    public static List<TransactorDO> getTransactorsFor(@NonNull OracleDataStore dataStore) throws SqlSessionException {
        // Runs selectTransactors inside a read-only session owned by the data store, so no
        // transaction is left open here.
        return dataStore.withReadOnly(OracleTransactorUtils::selectTransactors);
    }

    /**
     * Gets the lead Transactor
     */
    public static Optional<LeadTransactorDO> getLeadTransactorFor(@NonNull OracleDataStore dataStore)
        throws SqlSessionException {
        // Empty when no host is flagged as leader or when the flagged host has no matching state
        // row.
        return dataStore.withReadOnly(OracleTransactorUtils::selectLeadTransactor);
    }

    /**
     * Update KievTransactorState with new transactionCommitId
     * {@code
     * UPDATE KievTransactorState SET
     * lastCommittedTransactionId = ?
     * WHERE EntryID = 1
     * AND instanceId = ?
     * AND lastCommittedTransactionId = ?
     * AND Epoch = ?
     * }
     * If KievTransactorState doesn't match instance, epoch or lastCommittedTransactionId,
     * the expression above will not update exactly 1 row, and a CriticalTransactionException is thrown.
     *
     * @param current - TransactorState
     * @param session - session object , may be in TX or not
     * @param transactionCommitId - lastCommittedTransactionId
     */
    public static void updateTransactorState(TransactorState current, ReadWriteSqlSession session,
            long transactionCommitId) throws CriticalTransactionException {
        // The WHERE clause makes this a compare-and-set: the new commit ID is written only if
        // instance, epoch and the previous commit ID all still match what this transactor holds in
        // memory.
        String update = Joiner.on("\n").join(
            "UPDATE KievTransactorState" ,
            "   SET lastCommittedTransactionId = :transactionCommitId",
            " WHERE entryId = 1",
            "   AND instanceId = :instanceId",
            "   AND lastCommittedTransactionId = :lastCommitId",
            "   AND Epoch = :epoch");

        // The last commit ID and epoch are bound from the in-memory TransactorState; if another
        // instance has bumped the epoch, the update matches nothing.
        SqlStatement statement = SqlStatement.forTemplate(update)
            .statementID("updateTransactorState()")
            .bindLong("transactionCommitId", transactionCommitId)
            .bindString("instanceId", current.getInstanceId())
            .bindLong("lastCommitId", current.getLastCommitId())
            .bindLong("epoch", current.getEpoch())
            .build();

        // The metrics scope times the update and closes on every exit path, including the
        // exceptions below.
        try (MetricsScope ignored = MetricsScope.create("updateTransactorState", true, false)) {
            int res = session.executeUpdate(statement);
            // Zero rows means the stored state was changed by someone else; for example, if memory
            // holds epoch 5 but the row now has epoch 6, res is 0 and the commit is refused.
            if (res != 1) {
                throw new CriticalTransactionException("KievTransactorState does not match " + current);
            }
        } catch (SqlSessionException e) {
            // Database failures are logged and rethrown with the SQL text attached so the failing
            // statement can be traced.
            final String err = String.format("Could not update KievTransactorState for transaction %d. Message: %s",
                transactionCommitId, e.getMessage());
            log.error("{}", err, e);
            throw new KievInternalSQLException(err, update, e);
        }
    }

    /**
     * Maps every host row through toTransactorDO and returns them as a list; an empty table gives
     * an empty list.
     */
    private static List<TransactorDO> selectTransactors(ReadOnlySqlSession session) throws SqlSessionException {

        List<TransactorDO> transactors = session.select(ALL_FROM_KIEV_TRANSACTOR_HOSTS,
                OracleTransactorUtils::toTransactorDO)
            .stream()
            .collect(Collectors.toList());

        return transactors;
    }

    private static Optional<LeadTransactorDO> selectLeadTransactor(ReadOnlySqlSession session)
        throws SqlSessionException {
        // Only the first leader row is used; if several hosts were flagged 'Y', the rest would be
        // ignored.
        return session.selectFirst(LEADER_FROM_KIEV_TRANSACTOR_HOSTS, OracleTransactorUtils::toLeadTransactorDO);
    }

    /**
     * The leader query selects the same four host columns as the full query, so toTransactorDO can
     * read the same result set row for the host part.
     */
    private static LeadTransactorDO toLeadTransactorDO(ResultSet resultSet) throws SQLException {
        return LeadTransactorDO.builder()
                .lastCommittedTransactorId(resultSet.getLong("LastCommittedTransactionId"))
                .transactor(toTransactorDO(resultSet))
                .build();
    }

    /**
     * Columns are read by label, so any query passed here must expose Host, InstanceId, IsLeader
     * and LastHeartbeat; IsLeader stays as the raw flag string.
     */
    private static TransactorDO toTransactorDO(ResultSet resultSet) throws SQLException {
        return TransactorDO.builder()
                .host(resultSet.getString("Host"))
                .instanceId(resultSet.getString("InstanceId"))
                .isLeader(resultSet.getString("IsLeader"))
                .lastHeartbeat(resultSet.getTimestamp("LastHeartbeat"))
                .build();
    }

    /**
     * Check that endTime is after beginTime and that the commit ID is greater than the begin ID,
     * to make sure the clocks are sane.
     * The timestamp of the most recently committed row must not be newer than the timestamp
     * on this row to be written by more than 3 seconds.
     */
    public static void checkEndRowValid(SqlSession session,
                                        Instant endTime,
                                        Instant beginTime,
                                        long beginTransactionID,
                                        long commitTransactionID,
                                        long maxCommittedTransactionId) {

        // -1 is refused outright as a commit ID, before any other check runs.
        Preconditions.checkArgument(commitTransactionID != -1, "Can't commit with ID -1");

        // Equal times are rejected too, so a transaction must end strictly after it began.
        if (endTime.compareTo(beginTime) <= 0) {
            final String err = String.format(
                "Commit failure: BeginTime (%s) should be less than EndTime (%s) on transaction %d",
                beginTime.toString(), endTime.toString(), beginTransactionID);
            log.error(err);
            throw new KievInternalException(err);
        }

        // Commit IDs must move strictly forward from the begin ID; for example, begin 100 and
        // commit 100 fails.
        if (commitTransactionID <= beginTransactionID) {
            final String err = String.format(
                "Commit failure: CommitTransactionID (%d) must be greater than TransactionID (%d)",
                commitTransactionID, beginTransactionID);
            log.error(err);
            throw new KievInternalException(err);
        }

        // Looks up the transaction whose commit ID is the largest committed so far, to compare
        // against the one being committed.
        final String SELECT = "SELECT TransactionID, EndTime, CommitTransactionID\n" +
            "  FROM KievTransactions\n" +
            "  WHERE CommitTransactionID = :maxCommittedTransactionId";

        SqlStatement query = SqlStatement.forTemplate(SELECT)
            .statementID("SPM:CP checkEndRowValid()")
            .bindLong("maxCommittedTransactionId", maxCommittedTransactionId)
            .build();

        // EndTime is read as a UTC instant through DBUtils so the three-second comparison below is
        // not skewed by time zones.
        ResultSetTransformer<TransactionEndRow> transformer = rs -> {
            TransactionEndRow endRow = new TransactionEndRow();
            endRow.transactionID = rs.getLong("TransactionID");
            endRow.commitTransactionID = rs.getLong("CommitTransactionID");
            endRow.endTime = DBUtils.getUTCInstantFromColumn(rs, "EndTime");
            return endRow;
        };

        try {
            Optional<TransactionEndRow> res = session.selectFirst(query, transformer);
            // No previous commit with that ID, for example on the first commit, leaves nothing to
            // compare, so the check passes.
            if (!res.isPresent()) {
                return;
            }

            TransactionEndRow previous = res.get();

            // The new commit must come after the last committed transaction; a previous
            // transaction ID at or above the new commit ID means IDs went backwards.
            if (previous.transactionID >= commitTransactionID) {
                final String err = String.format("Current committed transaction %d is lower than discovered " +
                        "committed transaction %d", beginTransactionID, previous.transactionID);
                log.error(err);
                throw new KievInternalException(err);
            }

            // Duration.between(endTime, previous.endTime) is positive when the previous commit
            // ended later; for example, new end at 10.000 s and previous end at 14.000 s gives
            // 4000 ms and fails, while 12.000 s gives 2000 ms and passes. Once execution reaches
            // this point, the ID comparison is already known to hold.
            if (previous.transactionID < commitTransactionID &&
                Duration.between(endTime, previous.endTime).toMillis() > 3000) {
                final String err = String.format("Committed transaction %d (%d, %s) is not newer than " +
                        "most recently committed %d (%d, %s)", beginTransactionID, commitTransactionID,
                    getUTCStringFromInstant(beginTime),
                    previous.transactionID, previous.commitTransactionID,
                    getUTCStringFromInstant(previous.endTime));
                log.error(err);
                throw new KievInternalException(err);
            }

        } catch (SqlSessionException e) {
            // Query failures are logged at warn level and rethrown with the SELECT text; the
            // validation failures above are thrown directly.
            log.warn("Couldn't validate timestamp on committed row for transaction ID {}",
                beginTransactionID, e);
            throw new KievInternalSQLException("Failed to checkEndRowValid",
                SELECT, e);
        }
    }

    /*
     * SimpleDateFormat is not thread safe, so the date helpers below create
     * a new instance on every call.
     */

    private static class TransactionEndRow {
        /**
         * Holds one KievTransactions row for the comparison in checkEndRowValid.
         */
        long transactionID;
        long commitTransactionID;
        /**
         * Already converted to a UTC instant when read.
         */
        Instant endTime;
    }

    /**
     * The pattern ends in Z, so the output carries the numeric offset, which is always +0000
     * because the formatter's zone is set to UTC.
     */
    public static String getUTCStringFromDate(Date date) {
        final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(utc);

        return sdf.format(date);
    }

    public static String getUTCStringFromInstant(Instant instant) {
        // Date.from throws IllegalArgumentException for instants beyond the range Date can hold.
        return getUTCStringFromDate(Date.from(instant));
    }

    public static long fetchEpoch(SqlSession session) throws SqlSessionException {
        // Reads the first column of the single state row; if the row is missing, the lookup fails
        // with a RuntimeException instead of returning a default epoch.
        return session.selectFirst(EPOCH_FETCH, rs -> rs.getLong(1))
            .orElseThrow(()->new RuntimeException("Fail to fetch epoch."));
    }


    /**
     * Query commitTransactionId and endTime using transaction idempotency token.
     */
    public static Optional<TransactionResult> fetchCommitByIdempotencyToken(
        @NonNull SqlSession session,
        @NonNull String idempotencyToken) throws SqlSessionException {
        // The token is bound, not concatenated, so any string value can be looked up.
        SqlStatement sql = SqlStatement.forTemplate(NEW_LINE_JOINER.join(
            "SELECT CommitTransactionId, EndTime FROM KievTransactions",
            "WHERE IdempotencyToken = :token"))
            .statementID("Fetch commit by idempotency token")
            .bindString("token", idempotencyToken)
            .build();
        // Column 1 is CommitTransactionId and column 2 is EndTime; the result is empty when no
        // transaction has used this token, and only the first match is returned if there were
        // several.
        return session.selectFirst(sql, rs -> new TransactionResult(DBUtils.getUTCInstantFromColumn(rs, 2), rs.getLong(1)));
    }

    /**
     * Gets Schema version from within the db store.
     *
     * @param ods - OracleDataStore object to fetch the schema version
     * @return Version of the schema
     */
    public static SchemaVersion getSchemaVersion(OracleDataStore ods) {
        // An empty schema version means the store was never initialized, which is treated as a
        // state error rather than a missing value.
        return ods.getDBSchemaVersion().orElseThrow(() -> new IllegalStateException("Kiev store is not initialized yet."));
    }

    private static ConfigurationDao<TransactorProviderConfiguration> getConfigDao(OracleDataStore ods) {
        // Configuration records are kept in the KievDynamicConfiguration table, under the name in
        // DC_NAME.
        RecordDao recordDao = new RecordDao("KievDynamicConfiguration", ods);
        ConfigurationDao<TransactorProviderConfiguration> configDao = null;
        try {
            // The JSON-reading failure of the DAO constructor is turned into an unchecked
            // exception so callers need not declare IOException.
            configDao = new ConfigurationDao<>(DC_NAME, recordDao, TransactorProviderConfiguration.class);
        } catch (IOException e) {
            throw new RuntimeException("Fail to read json config.", e);
        }
        return configDao;
    }

    public static Optional<OracleTransactorConfiguration> getDynamicConfig(OracleDataStore ods)
        throws SqlSessionException {
        // The DAO is built afresh on every call, so the result reflects what is stored at this
        // moment.
        ConfigurationDao<TransactorProviderConfiguration> configDao = getConfigDao(ods);
        // The transactor configuration is exposed as an interface.
        // Cast can provide what interface is hiding. When adding new implementation, this can be extended.
        return configDao.load()
            .map(c ->
                (OracleTransactorConfiguration) c.getConfiguration().getTransactorConfiguration()
            );
    }

    /**
     * Creates the stored configuration if none exists, otherwise replaces it, checking that the
     * move from the old settings to the new ones is allowed unless force is set.
     */
    public static void updateDynamicConfig(
        OracleDataStore ods,
        TransactorProviderConfiguration toBeUpdate,
        boolean force) throws SqlSessionException {
        ConfigurationDao<TransactorProviderConfiguration> configDao = getConfigDao(ods);
        Optional<ConfigurationDO<TransactorProviderConfiguration>>
            configMaybe = configDao.load();
        // Logs the Optional itself, so an absent config shows up as empty in the log.
        log.info("Loaded existing config: {}.", configMaybe);
        if (configMaybe.isPresent()) {
            // Update
            long version = configMaybe.get().getVersion();
            // The loaded version is passed to update along with the new value.
            TransactorProviderConfiguration existing = configMaybe.get().getConfiguration();
            // With force set, canTransitFrom is skipped and any configuration can replace the
            // existing one; without it, a refused transition throws IllegalStateException and
            // nothing is written.
            if (!force) {
                Preconditions.checkState(toBeUpdate.getTransactorConfiguration().canTransitFrom(existing.getTransactorConfiguration()));
            }
            ConfigurationDO<TransactorProviderConfiguration> updated = configDao.update(toBeUpdate, version);
            log.info("Updated dynamic config from {} to {}.", configMaybe.get(), updated);
        } else {
            // Creation.
            ConfigurationDO<TransactorProviderConfiguration> updated = configDao.create(toBeUpdate);
            // Reached only when no config was stored, so the canTransitFrom check does not apply
            // to a first write.
            log.info("Created dynamic config: {}", updated);
        }
    }

    public static Set<String> listKievUsers(SqlSession session) throws SqlSessionException {
        // Copying into an ImmutableSet drops duplicates and gives callers a set they cannot
        // modify.
        return ImmutableSet.copyOf(session.selectAsList(KIEV_USER_SELECT, rs->rs.getString(1)));
    }

    public static void lockUser(DDLSqlSession session, String userName) throws SqlSessionException {
        // User names cannot be bound in DDL, so the name is validated as an existing identifier
        // before it is concatenated into ALTER USER.
        BucketDescription.validateExistingIdentifier("userName", userName);
        DDL lockUser =  new DDL("Lock user " + userName, "ALTER USER " + userName + " ACCOUNT LOCK");
        session.executeDDL(lockUser, false);
        log.info("Locked user {}.", userName);
    }

    public static void unlockUser(DDLSqlSession session, String userName)  throws SqlSessionException {
        // Same identifier check as lockUser, for the same reason.
        BucketDescription.validateExistingIdentifier("userName", userName);
        DDL unlockUser = new DDL("Unlock user " + userName, "ALTER USER " + userName + " ACCOUNT UNLOCK");
        session.executeDDL(unlockUser, false);
        log.info("Unlocked user {}.", userName);
    }

    /**
     * Disabling the table lock stops DDL that needs a table lock from running on this table until
     * enableTableLock is called.
     */
    public static void disableTableLock(DDLSqlSession session, String tableName)  throws SqlSessionException {
        // The table name is checked before it is concatenated into the ALTER TABLE text.
        BucketDescription.validateExistingIdentifier("tableName", tableName);
        DDL disableTableLock = new DDL("Disable table lock" , "ALTER TABLE "+tableName+" DISABLE TABLE LOCK");
        session.executeDDL(disableTableLock, false);
        log.info("Disabled table lock on {}.", tableName);
    }

    public static void enableTableLock(DDLSqlSession session, String tableName)  throws SqlSessionException {
        // Undoes disableTableLock; the name passes the same identifier check first.
        BucketDescription.validateExistingIdentifier("tableName", tableName);
        DDL enableTableLock = new DDL("Enable table lock" , "ALTER TABLE "+tableName+" ENABLE TABLE LOCK");
        session.executeDDL(enableTableLock, false);
        log.info("Enabled table lock on {}.", tableName);
    }

    /**
     * Returns true whenever the DDL completes; a failure surfaces as SqlSessionException, not as
     * false.
     */
    public static boolean disableTransactorStateForeignKey(DDLSqlSession session) throws SqlSessionException {
        DDL disableConstraint = new DDL("Disable Transactor State Foreign Key", "ALTER TABLE KievTransactorState DISABLE CONSTRAINT KievTransactorState_FK");

        session.executeDDL(disableConstraint, false);
        log.info("Disabled Foreign Key Constraint on KievTransactorState");

        return true;
    }

    /**
     * Sets how long DDL in this session waits for locks held by others before failing; the
     * upgrades below pass DDL_TIMEOUT_SECONDS, which is 1800 seconds.
     */
    public static void setSessionDDLTimeout(DDLSqlSession sqlSession, int seconds) throws SqlSessionException {
        DDL ddl = new DDL("Set DDL Session timeout", "alter session set ddl_lock_timeout = " + seconds);
        sqlSession.executeDDL(ddl, false);
        log.info("Set ddl session timeout to {} seconds.", seconds);
    }

    /**
     * Same statement as the session variant, sent through a plain JDBC connection, with
     * SQLException wrapped into SqlSessionException.
     */
    private static void setSessionDDLTimeout(Connection connection, int seconds) throws SqlSessionException {
        DDL ddl = new DDL("Set DDL Session timeout", "alter session set ddl_lock_timeout = " + seconds);
        try {
            DBUtils.executeDDL(connection, ddl.comment(), ddl.sql());
            log.info("Set ddl session timeout to {} seconds.", seconds);
        } catch (SQLException e) {
            throw new SqlSessionException("Fail to set ddl session timeout.", e);
        }
    }

    /**
     * Upgrades from the version SchemaUpdate_TX06 expects to TX06: DDL first, then the version
     * stamp, so a failed DDL leaves the old version in place and the call can be repeated.
     */
    public static void updgradeSchemaTo06(OracleDataStore ods) throws SqlSessionException {
        SchemaUpdate update = SchemaUpdate_TX06.INSTANCE;
        SchemaVersion currentVer = getSchemaVersion(ods);
        // Any version at or above TX06 returns without doing anything, so repeated calls are
        // harmless.
        if (currentVer.compareTo(SchemaVersion.V_TX06) >= 0) {
            log.info("Schema version is currently set to {}. Skip upgrade.", currentVer);
            return;
        }
        // Only the exact source version is accepted; for example, a store at TX04 fails here
        // instead of skipping an intermediate step.
        Preconditions.checkState(currentVer.equals(update.getFromVersion()), "Expected to update from %s, but current version is %s.", update.getFromVersion(), currentVer);
        ods.withDDL((ddlSession) -> {
            // The long lock timeout lets the DDL wait for locks held by running transactions
            // instead of failing at once.
            setSessionDDLTimeout(ddlSession, DDL_TIMEOUT_SECONDS);
            update.execute(ddlSession);
            return null;
        });
        // The version is written in its own read-write session after the DDL session has finished.
        ods.withReadWrite(session -> {
            SchemaControl.updateSchemaVersionInDB(session, update.getToVersion(), update.getSupportedLibVersions());
            return null;
        });
        log.info("Updated DB schema to {}.", update.getToVersion());
    }

    /**
     * Upgrades to TX07, which requires both transaction tables to be empty beforehand and checks
     * afterwards that they are partitioned with the expected indexes.
     */
    public static void upgradeSchemaTo07(OracleDataStore ods) throws SqlSessionException {
        SchemaUpdate update = SchemaUpdate_TX07.INSTANCE;
        SchemaVersion currentVersion = getSchemaVersion(ods);
        if (currentVersion.compareTo(SchemaVersion.V_TX07) >= 0) {
            log.info("Schema version is already {}. Skip upgrade.", currentVersion);
            return;
        }
        Preconditions.checkState(currentVersion.equals(update.getFromVersion()), "Expected to update from %s, but current version is %s.", update.getFromVersion(), currentVersion);
        // Each emptiness check is retried up to three times on SQL or runtime failures; a
        // non-empty table stops the upgrade before any DDL runs.
        Preconditions.checkState(executeWithSqlRetry(() -> ods.withReadOnly((session) -> isEmptyTable(session, "KIEVTRANSACTIONS"))),
            "KievTransactions table is non empty, expected empty table.");
        Preconditions.checkState(executeWithSqlRetry(() -> ods.withReadOnly((session) -> isEmptyTable(session, "KIEVTRANSACTIONKEYS"))),
            "KievTransactionKeys table is non empty, expected empty table.");
        // DDL runs only after both tables are confirmed empty.
        ods.withDDL((ddlSqlSession) -> {
            setSessionDDLTimeout(ddlSqlSession, DDL_TIMEOUT_SECONDS);
            update.execute(ddlSqlSession);
            return null;
        });
        ods.withReadWrite(session -> {
            SchemaControl.updateSchemaVersionInDB(session, update.getToVersion(), update.getSupportedLibVersions());
            return null;
        });
        // These checks run after the version is stamped, so a failure here leaves the store marked
        // TX07 while reporting that partitioning did not take effect.
        Preconditions.checkState(executeWithSqlRetry(() -> ods.withReadOnly((session) -> isTablePartitioned(session, ods.getDbSchemaName(), "KIEVTRANSACTIONS"))),
            "KievTransactions table is non-partitioned, expected table to be partitioned");
        Preconditions.checkState(executeWithSqlRetry(() -> ods.withReadOnly((session) -> isTablePartitioned(session, ods.getDbSchemaName(), "KIEVTRANSACTIONKEYS"))),
            "KievTransactionKeys table is non-partitioned, expected table to be partitioned");
        // Also checks the indexes of both partitioned tables and throws if they do not match.
        OracleTransactorUpgradeHelper.verifyPartitionedKTandKTKIndexesOrThrow(ods);

        log.info("Updated DB Schema to {}.", update.getToVersion());
    }

    /**
     * Upgrades to TX08 with the same skip-if-current, exact-source-version, DDL-then-stamp
     * sequence, without any pre- or post-checks.
     */
    public static void upgradeSchemaTo08(OracleDataStore ods) throws SqlSessionException {
        SchemaUpdate update = SchemaUpdate_TX08.INSTANCE;
        SchemaVersion currentVersion = getSchemaVersion(ods);
        if (currentVersion.compareTo(SchemaVersion.V_TX08) >= 0) {
            log.info("Schema version is already {}. Skip upgrade.", currentVersion);
            return;
        }
        Preconditions.checkState(currentVersion.equals(update.getFromVersion()), "Expected to update from %s, but current version is %s.", update.getFromVersion(), currentVersion);

        ods.withDDL((ddlSqlSession) -> {
            setSessionDDLTimeout(ddlSqlSession, DDL_TIMEOUT_SECONDS);
            update.execute(ddlSqlSession);
            return null;
        });
        ods.withReadWrite(session -> {
            SchemaControl.updateSchemaVersionInDB(session, update.getToVersion(), update.getSupportedLibVersions());
            return null;
        });

        log.info("Updated DB Schema to {}.", update.getToVersion());
    }


    /**
     * True only when the count is 0; a missing result row raises KievInternalException instead of
     * reading as empty.
     */
    private static boolean isEmptyTable(SqlSession session, String tableName) throws SqlSessionException {
        return session
            .selectFirst(
                SqlStatement.forRaw(
                    String.format(EMPTY_TABLE_STATEMENT, tableName)
                )
                .statementID(String.format("Checks if %s table is empty", tableName))
                .build()
                , rs -> rs.getInt(1)
            )
            .orElseThrow(() -> new KievInternalException("Fail to check if table is empty."))
            .equals(0);
    }

    /**
     * Runs the call up to three times in total, waiting a fixed three seconds between attempts and
     * retrying on SqlSessionException, SQLException or any RuntimeException; for example, two
     * failures and then success return after about six seconds. Once the attempts are used up, or
     * the call throws a checked exception of another type, the failure is wrapped in
     * KievInternalException.
     */
    public static <T> T executeWithSqlRetry(Callable<T> call) {
        try {
            return RetryerBuilder.<T>newBuilder().retryIfExceptionOfType(SqlSessionException.class).retryIfExceptionOfType(SQLException.class).retryIfRuntimeException()
                .withStopStrategy(StopStrategies.stopAfterAttempt(3))
                .withWaitStrategy(WaitStrategies.fixedWait(3, TimeUnit.SECONDS))
                .build().call(call);
        } catch (ExecutionException | RetryException e) {
            throw new KievInternalException("Fail to execute after retry.", e);
        }
    }

    public static boolean isTablePartitioned(SqlSession session, String owner, String tableName)
        throws SqlSessionException {  //table_name, partitioned

        // Both binds go through UPPER, so lower- or mixed-case owner and table names still match
        // the upper-case names in dba_tables.
        SqlStatement stmt = SqlStatement.forTemplate(NEW_LINE_JOINER.join(
            "select table_name, partitioned ",
            "from dba_tables ",
            "where OWNER=UPPER(:owner) AND table_name=UPPER(:tableName)"))
            .statementID("isPartitioned")
            .bindString("owner", owner)
            .bindString("tableName", tableName)
            .build();

        // A table that does not exist yields no row and defaults to "NO", so it reports as not
        // partitioned.
        String partitioned =
                session.selectFirst(stmt, rs -> rs.getString("partitioned")).orElse("NO");

        return partitioned.equalsIgnoreCase("YES");
    }

    /**
     * Force fail over by clearing the IsLeader flag of the leader in KievTransactorHosts.
     * @param ds OracleDataStore object
     * @return Whether it is success
     */
    public static boolean removeLeader(@NonNull OracleDataStore ds) {
        boolean success = false;

        try {
            // Clears the flag on every host marked 'Y', which is what makes another transactor
            // take over.
            success = ds.withReadWrite(session -> {
                String sql = "UPDATE KievTransactorHosts\n" +
                    "   SET IsLeader = 'N'\n" +
                    " WHERE IsLeader = 'Y'";

                // The row count is not checked, so the result is still true when no host was
                // marked as leader.
                session.executeUpdate(SqlStatement.forRaw(sql).build());

                return Boolean.TRUE;
            });
        }
        catch (SqlSessionException e) {
            // Database failures are logged and reported as false instead of being thrown.
            log.warn("Unable to force failover: {}", e.getClass().getName(), e);
        }

        return success;
    }


    // Loads and/or creates the dynamic config.
    public static OracleTransactorConfiguration loadOrCreateDynamicConfig(OracleDataStore ods)
        throws SqlSessionException, IOException {

        // Unlike getConfigDao, a JSON-reading failure here propagates as IOException to the
        // caller.
        final ConfigurationDao<TransactorProviderConfiguration> configurationDao =
            new ConfigurationDao<>(DC_NAME, new RecordDao("KievDynamicConfiguration", ods),
                                   TransactorProviderConfiguration.class);

        Optional<ConfigurationDO<TransactorProviderConfiguration>> loadedConfig = configurationDao.load();

        // On first run nothing is stored, so the default provider configuration is written and
        // used.
        if (!loadedConfig.isPresent()) {
            // If running for first time, make default config.
            log.debug("No config found. creating default config");
            loadedConfig =
                Optional.of(configurationDao.create(TransactorProviderConfiguration.DEFAULT_TRANSACTION_PROVIDER_CONFIGURATION));
        }

        // loadedConfig is always present here
        final OracleTransactorConfiguration oracleTransactorConfiguration = (OracleTransactorConfiguration) loadedConfig.get()
            .getConfiguration()
            .getTransactorConfiguration();

        // The configuration returned is what was stored or just created, cast to the
        // Oracle-specific type; a different implementation would throw ClassCastException.
        log.info("Dynamic config loaded: {}", oracleTransactorConfiguration.toString());

        return oracleTransactorConfiguration;
    }

    /**
     * Verifies that the KievTransactorState exactly matches the TransactorState.
     * @param current The actual value in memory.
     * @param session ReadWriteSqlSession, may be in TX or may not be.
     * @throws IllegalStateException if KievTransactorState does not match the given state
     */
    public static void validateTransactorState(TransactorState current, ReadWriteSqlSession session)  {
        // Only instance and epoch are compared; unlike updateTransactorState, the last commit ID
        // is not part of the match.
        String selectState = Joiner.on("\n").join(
                "SELECT COUNT(*) FROM KievTransactorState" ,
                " WHERE entryId = 1",
                "   AND instanceId = :instanceId",
                "   AND Epoch = :epoch");

        SqlStatement statement = SqlStatement.forTemplate(selectState)
                .statementID("validateTransactorState()")
                .bindString("instanceId", current.getInstanceId())
                .bindLong("epoch", current.getEpoch())
                .build();

        try (MetricsScope ignored = MetricsScope.create("validateTransactorState", true, false)) {
            // No result row is treated as a count of 0, so it fails the same way as a mismatch.
            int rowCount = session.selectFirst(statement, rs -> rs.getInt(1)).orElse(0);
            // For example, a state row holding another instance's ID gives a count of 0 and throws
            // IllegalStateException.
            if (rowCount != 1) {
                throw new IllegalStateException("KievTransactorState does not match " + current);
            }
        } catch (SqlSessionException e) {
            // Query failures are rethrown with the SELECT text so they can be told apart from a
            // state mismatch.
            String err = String.format("Could not validate KievTransactorState , Message: %s", e.getMessage());
            log.error("{}", err, e);
             throw new KievInternalSQLException(err, selectState, e);
        }
    }


    /**
     * Reconcile the transaction ID sequence with KievTransactorState.lastCommittedTransactionId.
     *
     * If the newly-requested transaction ID is lower than the last committed ID, keep requesting
     * and discarding IDs until the value exceeds or equals the last committed ID.
     */
    public static void reconcileTransactorState(OracleDataStore store, TransactorState initialState) {

        try {
            // Each call draws and uses up one value of the transaction ID sequence, so even the
            // check itself moves the sequence forward.
            long txnIdFromSequence = store.withReadOnly(store::getNewTransactionID);

            // Equal to the last commit ID counts as reconciled, matching the loop condition below.
            if (txnIdFromSequence >= initialState.getLastCommitId()) {
                return;
            }

            log.warn("KievTransactionId.nextVal returns {}, while latest commit id is {}. Need reconciliation.",
                txnIdFromSequence,
                initialState.getLastCommitId());

            // Counts discarded sequence values only for progress logging.
            int i = 0;

            // Values are drawn one at a time, each in its own read-only session, until the
            // sequence reaches the stored commit ID; for example, with a step of one, a first
            // value of 990 and a last commit of 1000, ten more draws end at 1000.
            while (txnIdFromSequence < initialState.getLastCommitId()) {
                txnIdFromSequence = store.withReadOnly(store::getNewTransactionID);
                i++;

                // log progress every 1k iteration
                if (i % 1000 == 0) {
                    // Logs every thousandth draw, so long catch-ups still show progress.
                    log.info("Reconciling: KievTransactionId.nextVal returns {}.",
                        txnIdFromSequence);
                }
            }

            log.warn("Reconciliation KievTransactionId.nextVal ({}) completes.", txnIdFromSequence);

        } catch (SqlSessionException e) {
            // A database failure part way through stops reconciliation; values already drawn stay
            // consumed.
            throw new KievInternalException("Fail to reconcile transaction state.", e);
        }

    }

}
