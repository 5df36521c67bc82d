/*
 * Moves an Oracle-backed transactor step by step through its locking algorithms and schema
 * versions, and can move it back. Each upgrade or rollback method reads the current algorithm and
 * schema, checks that the move is allowed, and then calls upgradeTransactorAlgorithm. That method
 * builds a TransactorProviderConfiguration and hands it to doTransactorUpgrade, which writes the
 * dynamic config, removes the leader, then polls the epoch until it rises and waits for things to
 * settle. Supporting steps lock or unlock database users, toggle the KievTransactions table lock,
 * and verify indexes. Per-user steps ask a ConfirmStrategy before acting.
 */
package com.oracle.pic.kiev.db.transactor;

import static com.oracle.pic.kiev.db.OracleTransactorUtils.COMMA_JOINER;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.NEW_LINE_JOINER;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.disableTableLock;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.enableTableLock;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.executeWithSqlRetry;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.getDynamicConfig;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.lockUser;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.removeLeader;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.setSessionDDLTimeout;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.unlockUser;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.updateDynamicConfig;
import static com.oracle.pic.kiev.db.OracleTransactorUtils.updgradeSchemaTo06;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.oracle.pic.kiev.db.DBUtils;
import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.db.OracleTransactorConfiguration;
import com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType;
import com.oracle.pic.kiev.db.OracleTransactorUtils;
import com.oracle.pic.kiev.db.SchemaUpdate_TX06;
import com.oracle.pic.kiev.db.SchemaUpdate_TX07;
import com.oracle.pic.kiev.db.SchemaVersion;
import com.oracle.pic.kiev.db.configuration.dynamic.TransactorProviderConfiguration;
import com.oracle.pic.kiev.db.transactor.fast.BatchTransactorConfig;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleTransactorUpgradeHelper {

    private static final Logger log = LoggerFactory.getLogger(OracleTransactorUpgradeHelper.class);

    /**
     * Sleep taken before each epoch read. With the 30-second timeout below, the flip check reads
     * the epoch at most about six times.
     */
    private static final Duration TXOR_EPOCH_POLL_INTERVAL = Duration.ofSeconds(5);
    private static final Duration TXOR_LEADERSHIP_FLIP_VERIFY_TIMEOUT = Duration.ofSeconds(30);
    /**
     * Extra sleep after a new epoch is seen, so a successful doTransactorUpgrade blocks for at
     * least 35 seconds: one 5-second poll plus this 30-second wait.
     */
    private static final Duration TXOR_FLIP_STABLIZE_PERIOD = Duration.ofSeconds(30);

    /**
     * Users skipped by both lockUsers and unlockUsers. Sets.difference matches by exact string, so
     * casing returned by listKievUsers must match these names.
     */
    private static final Set<String> WHITE_LIST_USERS = ImmutableSet.of("SYS", "KIEVGCUSER", "KAASRWUSER");
    /**
     * Lowest schema version accepted by the lock-algorithm steps and by the TX06 schema upgrade.
     * Later steps require V_TX06, or V_TX08 for the mutation log toggle.
     */
    private static final SchemaVersion DEFAULT_ALLOWED_SCHEMA = SchemaVersion.V_0_9_4;


    private final OracleDataStore ods;
    /**
     * source and changeId are stamped onto every TransactorProviderConfiguration built by
     * getTransactorConfig.
     */
    private final String source;
    private final String changeId;
    /**
     * Only the lock, unlock and table-lock methods check this flag and merely log when it is true.
     * Algorithm upgrades, rollbacks, the schema upgrade and toggleMutationLog never read it and
     * always write.
     */
    private final boolean pretend;
    /**
     * Consulted once per user in lockUsers and unlockUsers, and by confirmOrThrow.
     */
    private final ConfirmStrategy confirm;

    public OracleTransactorUpgradeHelper(@NonNull OracleDataStore ods, @NonNull String source, @NonNull String changeId,
                                         boolean pretend, @NonNull ConfirmStrategy confirm) {
        this.ods = ods;
        this.source = source;
        this.changeId = changeId;
        this.pretend = pretend;
        this.confirm = confirm;
    }

    /**
     * Locks all Kiev users except the whitelisted ones.
     * After each user is locked, verifies that no sessions remain under that user.
     */
    public void lockUsers() {
        // Users may only be locked while the schema is at least DEFAULT_ALLOWED_SCHEMA and the
        // algorithm is exactly KAAS_DOUBLE_LOCK.
        preConditionSchemaState(DEFAULT_ALLOWED_SCHEMA);

        preConditionAlgorithmState(ImmutableSet.of(AlgorithmType.KAAS_DOUBLE_LOCK));

        Set<String> users = executeWithSqlRetry(() -> ods.withReadOnly(OracleTransactorUtils::listKievUsers));
        // Every listed Kiev user except the whitelisted ones. An empty result logs an empty list
        // and locks nothing.
        Set<String> usersToBeLocked = Sets.difference(users, WHITE_LIST_USERS);
        log.info("Identified [{}] to be locked.", COMMA_JOINER.join(usersToBeLocked));
        if (!pretend) {
            for (String user : usersToBeLocked) {
                // A refusal throws, which stops the loop. Users already locked in earlier
                // iterations stay locked; nothing is undone.
                confirmOrThrow("About to lock user " + user + "!");
                executeWithSqlRetry(() -> ods.withDDL(s -> {
                    // The DDL timeout is set on the same session before the lock statement. Every
                    // DDL step in this class uses the same 1800 value.
                    setSessionDDLTimeout(s, 1800);
                    lockUser(s, user);
                    return null;
                }));
                // verify no pending sessions
                long pending = executeWithSqlRetry(() -> getPendingSessionCount(user));
                if (pending > 0) {
                    throw new KievInternalException("There're still " + pending + " pending sessions under " + user);
                }
                log.info("Locked user {}.", user);
            }
        } else {
            log.info("Pretending: users are not actually locked.");
        }
    }

    /**
     * No schema or algorithm precondition is checked here, so this can undo a partial lockUsers
     * run in any state.
     */
    public void unlockUsers() {
        Set<String> users = executeWithSqlRetry(() -> ods.withReadOnly(OracleTransactorUtils::listKievUsers));
        Set<String> usersToBeLocked = Sets.difference(users, WHITE_LIST_USERS);
        log.info("Identified [{}] to be unlocked.", COMMA_JOINER.join(usersToBeLocked));
        if (!pretend) {
            for (String user : usersToBeLocked) {
                confirmOrThrow("About to unlock user " + user + "!");
                executeWithSqlRetry(() -> ods.withDDL(s -> {
                    setSessionDDLTimeout(s, 1800);
                    unlockUser(s, user);
                    return null;
                }));
                log.info("Unlocked user {}.", user);
            }
        } else {
            log.info("Pretending: users are not actually unlocked.");
        }
    }

    /**
     * Disable table lock
     */
    public void disableKievTransactionsTableLock() {
        if (!pretend) {
            try {
                executeWithSqlRetry(() -> ods.withDDL(s -> {
                    setSessionDDLTimeout(s, 1800);
                    disableTableLock(s, "KievTransactions");
                    return null;
                }));
            } catch (RuntimeException ex) {
                // The first SQLException in the cause chain decides the outcome. The condition
                // DBUtils recognises as an already-disabled table lock is logged and swallowed, so
                // repeating the call succeeds; any other failure is rethrown.
                Optional<SQLException> sqlErrorMaybe = DBUtils.extractFirstSqlCause(ex);
                if (sqlErrorMaybe.isPresent() && DBUtils.isTableLockDisabledException(sqlErrorMaybe.get())) {
                    log.warn("Table is already locked.", ex);
                } else {
                    throw ex;
                }
            }
        } else {
            log.info("Pretending: not actually disabled KievTransactions table lock.");
        }
    }

    /**
     * Unlike the disable path, no SQL error is tolerated here. Every failure left after
     * executeWithSqlRetry propagates.
     */
    public void enableKievTransactionsTableLock() {
        if (!pretend) {
            executeWithSqlRetry(() -> ods.withDDL(s -> {
                setSessionDDLTimeout(s, 1800);
                enableTableLock(s, "KievTransactions");
                return null;
            }));
        } else {
            log.info("Pretending: not actually enabled KievTransactions table lock.");
        }
    }

    /**
     * Upgrade to double lock.
     */
    public void upgradeToDoubleLock() {
        preConditionSchemaState(DEFAULT_ALLOWED_SCHEMA);
        AlgorithmType type = fetchCurrAlgorithmType();
        // AlgorithmType is an enum, so compareTo follows declaration order. Being at or after the
        // target makes this a no-op, which lets the step be re-run.
        if (type.compareTo(AlgorithmType.KAAS_DOUBLE_LOCK) >= 0) {
            log.info("Transactor is already in or past {}, skip it.", AlgorithmType.KAAS_DOUBLE_LOCK);
            return;
        }
        // Only KAAS_TABLE_LOCK_ONLY may move forward here. This enforces a single-step chain:
        // table lock, double lock, named lock, read-only begin, fast, parallel commit.
        Preconditions.checkState(type == AlgorithmType.KAAS_TABLE_LOCK_ONLY,
                "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_TABLE_LOCK_ONLY);
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_DOUBLE_LOCK, false);
    }

    /**
     * Upgrade to named lock only.
     */
    public void upgradeToNamedLockOnly() {
        preConditionSchemaState(DEFAULT_ALLOWED_SCHEMA);
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.compareTo(AlgorithmType.KAAS_NAMED_LOCK_ONLY) >= 0) {
            log.info("Transactor is already in or past {}, skip it.", AlgorithmType.KAAS_NAMED_LOCK_ONLY);
            return;
        }
        Preconditions.checkState(type == AlgorithmType.KAAS_DOUBLE_LOCK,
                "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_DOUBLE_LOCK);
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_NAMED_LOCK_ONLY, false);
    }

    public void upgradeSchemaTo06() throws SqlSessionException {
        SchemaVersion schemaVersion = OracleTransactorUtils.getSchemaVersion(ods);
        // Only an exact V_TX06 match skips. Any other version still has to pass the schema and
        // algorithm checks below.
        if (schemaVersion.equals(SchemaVersion.V_TX06)) {
            log.info("Skip database schema upgrade because version is already {}.", SchemaVersion.V_TX06);
            return;
        }

        preConditionSchemaState(DEFAULT_ALLOWED_SCHEMA);
        // The schema can only be raised while the algorithm is exactly KAAS_NAMED_LOCK_ONLY, so
        // the named-lock upgrade must come first.
        preConditionAlgorithmState(ImmutableSet.of(AlgorithmType.KAAS_NAMED_LOCK_ONLY));

        updgradeSchemaTo06(ods);
        // After the DDL, the index sets of both tables must equal the TX06 expectations exactly,
        // or KievInternalException is thrown.
        verifyKTandKTKIndexesOrThrow(ods);
    }

    /**
     * Upgrade to BEGUN_WITH_READ_ONLY
     */
    public void upgradeToReadOnlyTransaction() {
        // From here on the schema must have reached at least V_TX06, so upgradeSchemaTo06 has to
        // run before this step.
        preConditionSchemaState(SchemaVersion.V_TX06);
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.compareTo(AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY) >= 0) {
            log.info("Transactor is already in or past {}, skip it.", AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY);
            return;
        }
        Preconditions.checkState(type == AlgorithmType.KAAS_NAMED_LOCK_ONLY,
                "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_NAMED_LOCK_ONLY);
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY, false);
    }

    /**
     * Upgrade algorithm to fast commit.
     */
    public void upgradeToFastCommit() {
        preConditionSchemaState(SchemaVersion.V_TX06);
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.equals(AlgorithmType.KAAS_FAST)) {
            log.info("Transactor is already in {}, skip it.", AlgorithmType.KAAS_FAST);
            return;
        }
        // FAST_WITH_PARALLEL_COMMIT is accepted as well, so this method also moves a
        // parallel-commit transactor back to plain fast commit with BatchTransactorConfig.DEFAULT.
        Preconditions.checkState(type == AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY
                        || type == AlgorithmType.FAST_WITH_PARALLEL_COMMIT
                , "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY);
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_FAST, false);
    }

    /**
     * Upgrade to parallel commit
     */
    public void upgradeToParallelCommit() {
        preConditionSchemaState(SchemaVersion.V_TX06);
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.equals(AlgorithmType.FAST_WITH_PARALLEL_COMMIT)) {
            log.info("Transactor is already in {}, skip it.", AlgorithmType.FAST_WITH_PARALLEL_COMMIT);
            return;
        }
        Preconditions.checkState(type == AlgorithmType.KAAS_FAST,
                "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_FAST);
        // The foreign key is disabled before the config switch. If the switch or flip check then
        // fails, the key stays disabled.
        disableKievTransactorStateForeignKey();
        upgradeTransactorAlgorithm(AlgorithmType.FAST_WITH_PARALLEL_COMMIT, false);
    }

    /**
     * Enable/disable mutation log
     */
    public void toggleMutationLog(boolean enable) {
        // Requires schema V_TX08 or later and the algorithm exactly KAAS_FAST. Parallel-commit
        // transactors are rejected.
        preConditionSchemaState(SchemaVersion.V_TX08);
        AlgorithmType type = fetchCurrAlgorithmType();
        Preconditions.checkState(type == AlgorithmType.KAAS_FAST,
            "Current algorithmType %s doesn't match expected %s", type, AlgorithmType.KAAS_FAST);
        BatchTransactorConfig transactorConfig = getBatchTransactorConfig();
        // If the flag already has the requested value, the method returns before writing any
        // config, so no leader flip happens.
        if (transactorConfig.isMutationLogEnabled() == enable) {
            log.info("Mutation log is already set to desired state: {}", enable);
            return;
        }
        // toBuilder keeps every other field of the current batch config, so only the mutation-log
        // flag changes when the new config is written and the leader flipped.
        TransactorProviderConfiguration config = getTransactorConfig(
                OracleTransactorConfiguration.builder()
                    .algorithmType(AlgorithmType.KAAS_FAST)
                    .fastTransactorConfig(transactorConfig.toBuilder().mutationLogEnabled(enable).build())
                    .useLeaderElection(true)
                    .build()
        );
        doTransactorUpgrade(config, false);
    }

    /**
     * Get an approx row count for the Kiev Transactor Table
     */
    public Long getTransactorRowCount() throws SqlSessionException {
        // SAMPLE (1) reads about one percent of the rows, and multiplying by 100 scales the count
        // back up. For example, 4,321 sampled rows give 432,100. Results vary from call to call.
        final SqlStatement allRows = SqlStatement.forTemplate(
                NEW_LINE_JOINER.join(
                        "SELECT 100 * COUNT(*) AS Count",
                        "FROM KievTransactions",
                        "SAMPLE (1)"
                )
        ).statementID("countTransactions").build();
        // COUNT(*) always yields a single row, so the orElseThrow guards only against an
        // unexpectedly empty result.
        return ods.withReadOnly(
                session -> session.selectFirst(allRows, rs -> rs.getLong("Count")).orElseThrow(
                        () -> new IllegalStateException("Get transaction row count should return data")
                ));
    }

    /**
     * Get an approx row count for the Kiev Transaction Keys Table
     */
    public Long getTransactorKeysRowCount() throws SqlSessionException {
        // Same one-percent sample, scaled by 100, applied to the transaction keys table.
        final SqlStatement allRows = SqlStatement.forTemplate(
                NEW_LINE_JOINER.join(
                        "SELECT 100 * COUNT(*) AS Count",
                        "FROM KievTransactionkeys",
                        "SAMPLE (1)"
                )
        ).statementID("countTransactionkeys").build();
        return ods.withReadOnly(
                session -> session.selectFirst(allRows, rs -> rs.getLong("Count")).orElseThrow(
                        () -> new IllegalStateException("Get transaction row count should return data")
                ));
    }

    private TransactorProviderConfiguration getTransactorConfig(OracleTransactorConfiguration config) {
        return new TransactorProviderConfiguration(config, source, changeId);
    }

    /**
     * Compares positions in listSchemaVersions order, not names. If the minimum sits at index 3, a
     * current version at index 5 passes and one at index 2 fails. A current version missing from
     * the list gets index -1 and always fails.
     */
    private SchemaVersion preConditionSchemaState(SchemaVersion minAllowedSchemaVersion) {
        SchemaVersion curSchema = executeWithSqlRetry(() -> OracleTransactorUtils.getSchemaVersion(ods));
        List<String> allSchemaVersions = SchemaVersion.listSchemaVersions().stream()
                .map(SchemaVersion::toString)
                .collect(Collectors.toList());
        Preconditions.checkState(allSchemaVersions.indexOf(minAllowedSchemaVersion.toString()) >= 0,
                "Minimum allowed schema version %s is not found in the versions list",
                minAllowedSchemaVersion.toString());
        Preconditions.checkState(allSchemaVersions.indexOf(curSchema.toString())
                        >= allSchemaVersions.indexOf(minAllowedSchemaVersion.toString()),
                "Current schema version %s falls below the minimum expected version %s",
                curSchema, minAllowedSchemaVersion.toString());
        return curSchema;
    }

    /**
     * Exact membership test. Returns the algorithm read, which is the default table-lock-only when
     * no dynamic config exists.
     */
    private AlgorithmType preConditionAlgorithmState(Set<AlgorithmType> algorithmTypes) {
        AlgorithmType curType = fetchCurrAlgorithmType();
        Preconditions.checkState(algorithmTypes.contains(curType), "Current algorithmType %s doesn't match expected %s",
                curType, algorithmTypes);
        return curType;
    }

    /**
     * 1) Update DB
     * 2) Remove leader which should cause a flip
     */
    public void doTransactorUpgrade(TransactorProviderConfiguration config, boolean force) {
        // The epoch is read first so the flip check has a baseline. Only an epoch above this value
        // counts as a completed flip.
        long epoch = executeWithSqlRetry(() -> ods.withReadOnly(OracleTransactorUtils::fetchEpoch));
        // The config is written before the leader is removed. force is passed straight to
        // updateDynamicConfig; every caller in this class passes false.
        executeWithSqlRetry(() -> {
            updateDynamicConfig(ods, config, force);
            return null;
        });
        executeWithSqlRetry(() -> {
            removeLeader(ods);
            return null;
        });
        // verify new epoch, then wait for stabilization
        verifyLeadershipFlippedOrThrow(TXOR_FLIP_STABLIZE_PERIOD, epoch);
    }

    private void upgradeTransactorAlgorithm(AlgorithmType algorithmType, boolean force) {
        TransactorProviderConfiguration config;
        // KAAS_FAST gets BatchTransactorConfig.DEFAULT, while parallel commit gets builder
        // defaults with parallelCommitEnabled set. All other targets carry no fast config, and
        // every target enables leader election.
        switch (algorithmType) {
            case KAAS_FAST:
                config = getTransactorConfig(
                        OracleTransactorConfiguration.builder()
                                .algorithmType(algorithmType)
                                .fastTransactorConfig(BatchTransactorConfig.DEFAULT)
                                .useLeaderElection(true)
                                .build()
                );
                break;
            case FAST_WITH_PARALLEL_COMMIT:
                config = getTransactorConfig(
                        OracleTransactorConfiguration.builder()
                                .algorithmType(algorithmType)
                                .fastTransactorConfig(BatchTransactorConfig.builder().parallelCommitEnabled(true).build())
                                .useLeaderElection(true)
                                .build()
                );
                break;
            default:
                config = getTransactorConfig(
                        OracleTransactorConfiguration.builder()
                                .algorithmType(algorithmType)
                                .useLeaderElection(true)
                                .build()
                );
                break;
        }
        doTransactorUpgrade(config, force);
    }

    private void verifyLeadershipFlippedOrThrow(Duration stablePeriod, long previousEpoch) {
        // poll until the epoch advances past the previous one or the timeout expires
        Instant expire = Instant.now().plus(TXOR_LEADERSHIP_FLIP_VERIFY_TIMEOUT);
        try {
            boolean epochIncremented = false;
            // Each iteration sleeps before reading the epoch, so even an instant flip is seen only
            // after five seconds.
            while (Instant.now().isBefore(expire)) {
                Thread.sleep(TXOR_EPOCH_POLL_INTERVAL.toMillis());
                long curEpoch = executeWithSqlRetry(() -> ods.withReadOnly(OracleTransactorUtils::fetchEpoch));
                // An epoch lower than the baseline fails at once with IllegalStateException
                // instead of waiting out the timeout.
                Preconditions.checkState(curEpoch >= previousEpoch,
                        "Current epoch %s must be greater or equal than previous one %s", curEpoch, previousEpoch);
                if (curEpoch > previousEpoch) {
                    log.info("Detected new epoch {}.", curEpoch);
                    epochIncremented = true;
                    break;
                }
            }
            // If the deadline passes with the epoch unchanged, KievInternalException is thrown.
            // The config written earlier is not reverted.
            if (!epochIncremented) {
                throw new KievInternalException("Fail to detect new epoch after " + TXOR_LEADERSHIP_FLIP_VERIFY_TIMEOUT + ".");
            }
            log.info("Stabilize for {}.", stablePeriod);
            Thread.sleep(stablePeriod.toMillis());
        } catch (InterruptedException e) {
            throw new KievInternalException("Fail to verify leadership flip.", e);
        }
    }

    /**
     * A false answer from the strategy aborts the calling operation with a RuntimeException.
     */
    public void confirmOrThrow(String message) {
        if (!confirm.confirm(message)) {
            throw new RuntimeException("User didn't confirm the operation. Aborted.");
        }
    }

    public long getPendingSessionCount(String userName) throws SqlSessionException {
        // UPPER on both sides makes the user name match case-insensitive against Oracle's
        // v$Session view.
        final SqlStatement sql = SqlStatement.forTemplate("SELECT COUNT(1) FROM v$Session WHERE UPPER(USERNAME) = UPPER(:userName)")
                .statementID("get session count")
                .bindString("userName", userName)
                .build();
        return ods.withReadOnly(session -> session.selectFirst(sql, rs -> rs.getLong(1))).orElseThrow(
                () -> new KievInternalException("Fail to get pending session count for " + userName)
        );
    }

    /**
     * Checks both transaction tables against the TX06 expected index sets.
     */
    public static void verifyKTandKTKIndexesOrThrow(OracleDataStore ods) throws SqlSessionException {
        verifyIndexes(ods, "KievTransactions", SchemaUpdate_TX06.EXPECTED_KT_INDEXES);
        verifyIndexes(ods, "KievTransactionKeys", SchemaUpdate_TX06.EXPECTED_KTK_INDEXES);
    }

    /**
     * Checks both transaction tables against the TX07 expected index sets, used for the
     * partitioned layout.
     */
    public static void verifyPartitionedKTandKTKIndexesOrThrow(OracleDataStore ods) throws SqlSessionException {
        verifyIndexes(ods, "KievTransactions", SchemaUpdate_TX07.EXPECTED_KT_INDEXES);
        verifyIndexes(ods, "KievTransactionKeys", SchemaUpdate_TX07.EXPECTED_KTK_INDEXES);
    }

    /**
     * The owner comes from the configured schema name. Table and owner match case-insensitively,
     * but index names are compared as returned. A missing index and an extra index both fail, and
     * the message shows both sets.
     */
    private static void verifyIndexes(OracleDataStore ods, String table, Set<String> expected) throws SqlSessionException {
        String owner = ods.getDbConfig().getSchemaName();
        final SqlStatement sql = SqlStatement.forTemplate(
                NEW_LINE_JOINER.join(
                        "SELECT INDEX_NAME FROM SYS.ALL_INDEXES",
                        "WHERE UPPER(OWNER) = UPPER(:owner) AND UPPER(TABLE_NAME) = UPPER(:table)"
                ))
                .statementID("get " + table + " table indexes")
                .bindString("owner", owner)
                .bindString("table", table)
                .build();
        Set<String> fetchedIndexes = ImmutableSet.copyOf(
                (List<String>) ods.withReadOnly(session -> session.selectAsList(sql, rs -> rs.getString(1)))
        );
        if (!fetchedIndexes.equals(expected)) {
            String msg = String.format("Indexes in DB for %s are [%s], which doesn't match expected: [%s].",
                    table, fetchedIndexes, expected);
            throw new KievInternalException(msg);
        }
    }

    /**
     * A missing dynamic config is treated as KAAS_TABLE_LOCK_ONLY, the first algorithm in the
     * chain, which gives upgradeToDoubleLock its starting point.
     */
    private AlgorithmType fetchCurrAlgorithmType() {
        AlgorithmType curType = executeWithSqlRetry(() -> getDynamicConfig(ods))
                .map(OracleTransactorConfiguration::getAlgorithmType)
                .orElse(AlgorithmType.KAAS_TABLE_LOCK_ONLY);
        return curType;
    }

    private BatchTransactorConfig getBatchTransactorConfig() {
        // A missing dynamic config falls back to BatchTransactorConfig.DEFAULT, which becomes the
        // base that toggleMutationLog modifies.
        BatchTransactorConfig transactorConfig = executeWithSqlRetry(() -> getDynamicConfig(ods))
                .map(OracleTransactorConfiguration::getFastTransactorConfig)
                .orElse(BatchTransactorConfig.DEFAULT);
        return transactorConfig;
    }

    public void rollbackToReadOnlyTransaction() {
        AlgorithmType type = fetchCurrAlgorithmType();
        // Rollbacks only move backward. If the current algorithm is at or before the target in
        // enum order, nothing is written. No schema version is checked.
        if (type.compareTo(AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY) <= 0) {
            log.info("Skipping rollback step!!! Transactor is already in or past {}", AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY);
            return;
        }
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY, false);
    }

    public void rollbackToNamedLockOnly() {
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.compareTo(AlgorithmType.KAAS_NAMED_LOCK_ONLY) <= 0) {
            log.info("Skipping rollback step!!! Transactor is already in or past {}", AlgorithmType.KAAS_NAMED_LOCK_ONLY);
            return;
        }
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_NAMED_LOCK_ONLY, false);
    }

    public void rollbackToDoubleLock() {
        AlgorithmType type = fetchCurrAlgorithmType();
        if (type.compareTo(AlgorithmType.KAAS_DOUBLE_LOCK) <= 0) {
            log.info("Skipping rollback step!!! Transactor is already in or past {}", AlgorithmType.KAAS_DOUBLE_LOCK);
            return;
        }
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_DOUBLE_LOCK, false);
    }

    public void rollbackToTableLockOnly() {
        AlgorithmType type = fetchCurrAlgorithmType();
        // equals suffices because KAAS_TABLE_LOCK_ONLY is the earliest algorithm, so any other
        // value lies after it.
        if (type.equals(AlgorithmType.KAAS_TABLE_LOCK_ONLY)) {
            log.info("Transactor is already in {}, skip it.", AlgorithmType.KAAS_TABLE_LOCK_ONLY);
            return;
        }
        upgradeTransactorAlgorithm(AlgorithmType.KAAS_TABLE_LOCK_ONLY, false);
    }

    /**
     * Verify named lock capability
     */
    public void verifyNamedLock() throws SqlSessionException {
        // Acquires the shared named lock in a fresh read-write session and commits. Any failure
        // surfaces as an exception, and try-with-resources closes the session either way.
        try (ReadWriteSqlSession session = ods.startReadWriteSession()) {
            OracleTransactorLockStrategy.SHARED_NAMED_LOCK_ONLY.acquireAutoReleaseLock(session);
            session.commit();
        }
    }

    public void disableKievTransactorStateForeignKey() {
        try {
            // Unlike the other DDL steps here, this call is not wrapped in executeWithSqlRetry and
            // does not set a DDL timeout. SqlSessionException is rewrapped as
            // KievInternalException.
            ods.withDDL(OracleTransactorUtils::disableTransactorStateForeignKey);
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to disable Transactor State Foreign Key", e);
        }
    }

    public interface ConfirmStrategy {
        boolean confirm(String message);
    }

    /**
     * Logs the message and approves every request, so lock and unlock loops run without stopping.
     */
    public static class ConfirmWithoutPrompt implements ConfirmStrategy {
        @Override
        public boolean confirm(String message) {
            log.info(message);
            return true;
        }
    }

    public static class ConfirmWithPrompt implements ConfirmStrategy {
        @Override
        public boolean confirm(String message) {
            log.info(message);
            // A new Scanner on System.in is created for each call. It reads whitespace-separated
            // tokens, case-insensitively, and loops until it gets yes/y or no/n. At end of input,
            // Scanner.next throws NoSuchElementException.
            Scanner scanner = new Scanner(System.in);
            while (true) {
                log.warn("Please input [yes/y] or [no/n] to confirm:");
                String txt = scanner.next();
                if (txt.equalsIgnoreCase("y") || txt.equalsIgnoreCase("yes")) {
                    return true;
                } else if (txt.equalsIgnoreCase("n") || txt.equalsIgnoreCase("no")) {
                    return false;
                } else {
                    log.error("Invalid confirmation " + txt);
                }
            }
        }
    }
}
