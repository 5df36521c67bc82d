/*
 * Hands out JDBC connections from UCP pools that are shared by every instance built from an equal
 * config: a static map from config to a reference-counted wrapper holds each pool. The constructor
 * either joins an existing pool, or checks the credentials with one direct connection and then
 * configures, creates and starts a new pool named by the config description. close() releases one
 * reference and destroys the pool when the count reaches zero. getConnection() borrows with
 * requested labels (autocommit off, client info, schema), which the labeling callback scores and
 * applies, and retries while a failover is in progress. A daemon task emits pool metrics each
 * minute, and all map access is synchronized on the map itself.
 */
package com.oracle.pic.kiev.sql;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionFailOverInProgressException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInsufficientPrivilegesException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUncheckedException;

import java.io.Closeable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;
import oracle.ucp.jdbc.LabelableConnection;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;
import oracle.ucp.jdbc.ValidConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OracleUCPConnectionSource implements ConnectionSource, Closeable {
    private static final Logger log = LoggerFactory.getLogger(OracleUCPConnectionSource.class);

    /**
     * Supplies the start time and current time for the failover retry deadline in getConnection().
     */
    private final Clock clock = Clock.systemUTC();

    /**
     * Pool this instance borrows from; it is set to null at the end of a successful close(), which
     * turns a second close() into a no-op.
     */
    private PoolDataSource pds;
    /**
     * Shared wrapper for this instance's pool; getClientInfo() reads the driver version from it,
     * so it must be set on every constructor path that returns normally.
     */
    private SharedPoolDataSource spds;

    /**
     * The connection pools, keyed by the SqlSessionVendorConfig they were created for
     */
    private static final Map<SqlSessionVendorConfig, SharedPoolDataSource> mapOfPools = new HashMap<>();

    /**
     * background reporter that emits connection pool statistics
     */
    private static final ScheduledThreadPoolExecutor reporter = new ScheduledThreadPoolExecutor(1);

    /**
     * Written only by the static initializer; when true, connections are wrapped in
     * TrackedConnection and extra pool diagnostics are logged.
     */
    private static boolean logConnectionUtilization;

    /**
     * UCP manager that creates, starts, purges, stops and destroys pools by name, where the name
     * is always configDescription.
     */
    private final UniversalConnectionPoolManager mgr;
    /**
     * Registered only on pools this instance creates; an instance that joins an existing pool
     * relies on the callback registered by the pool's creator.
     */
    private final OracleDataStoreConnectionLabeler odcl = new OracleDataStoreConnectionLabeler();
    private final SqlSessionVendorConfig cfg;
    /**
     * Used both as the UCP pool name and in log messages, so two unequal configs that format to
     * the same description would name the same pool.
     */
    private final String configDescription;
    /**
     * Adds jitter to the sleep between failover retries.
     */
    private static final Random rng;
    private final Duration failoverRetryTime;


    // a pool shared between instances, tracked by reference count.
    private static class SharedPoolDataSource {
        /**
         * Starts at 1 for the instance that creates the pool; each joining instance adds one and
         * each close() removes one.
         */
        private final AtomicInteger referenceCount;
        private final PoolDataSource pds;
        private final String jdbcVersion;

        int getCount() {
            return referenceCount.get();
        }

        String getJdbcVersion() {
            return jdbcVersion;
        }

        /**
         * Counts the new user and returns the shared pool, so the caller can assign it to its own
         * pds in one step.
         */
        PoolDataSource addReference() {
            referenceCount.incrementAndGet();
            return pds;
        }

        /**
         * Returns the count left after this release; zero tells close() to tear the pool down.
         */
        int release() {
            return referenceCount.decrementAndGet();
        }

        SharedPoolDataSource(
            PoolDataSource pds,
            String jdbcVersion
        ) {
            this.pds = pds;
            this.jdbcVersion = jdbcVersion;
            referenceCount = new AtomicInteger(1);
        }

        void emitMetrics(MetricsScope scope) {
            // Reads one statistics snapshot and emits available and borrowed connection counts
            // from it.
            JDBCConnectionPoolStatistics stats = pds.getStatistics();
            scope.emit("availableConnections", stats.getAvailableConnectionsCount());
            scope.emit("borrowedConnectionsCount", stats.getBorrowedConnectionsCount());
        }
    }

    static {
        // connection pool reporter
        reporter.setThreadFactory(r -> {
            Thread t = new Thread(r);
            // Daemon thread, so the reporter alone does not keep the JVM running.
            t.setDaemon(true);
            return t;
        });
        // First run right away, then every 60 seconds, for the life of the class.
        reporter.scheduleAtFixedRate(new StatsReporter(), 0, 60, TimeUnit.SECONDS);

        // Only the exact, case-sensitive value VERBOSE turns on detailed tracking; any other value
        // or an unset property leaves it off.
        logConnectionUtilization = "VERBOSE".equals(System.getProperty("LogConnectionUtilization"));

        if (logConnectionUtilization) {
            log.warn("Collecting detailed connection utilization info - " +
                    "this is not performant and will spam your logs.");
        }

        rng = new Random();
    }

    /**
     * StatsReporter. This runs every minute.
     */
    static class StatsReporter implements Runnable {
        /**
         * Holds the map lock while emitting, so constructors and close() wait until a report
         * finishes. Throwable is caught because a run that throws would stop all later runs of a
         * fixed-rate task.
         */
        @Override
        public void run() {
            try {
                // Make sure the reporter doesn't get aborted because of an exception
                synchronized (mapOfPools) {
                    for (Map.Entry<SqlSessionVendorConfig, SharedPoolDataSource> e : mapOfPools.entrySet()) {
                        // One scope per pool, named after the app plus ".connectionSource" and
                        // closed by try-with-resources after each emit.
                        try (MetricsScope scope = MetricsScope.create(e.getKey().getAppName() + ".connectionSource",
                                false, false)) {
                            e.getValue().emitMetrics(scope);
                        }
                    }
                }
            } catch (Throwable t) {
                log.warn("StatsReporter encountered exception", t);
            }
        }
    }

    /**
     * Throws SqlSessionInsufficientPrivilegesException when the user lacks the needed privileges,
     * IllegalArgumentException for other direct-connection failures, and SqlSessionException when
     * pool setup or creation fails.
     */
    public OracleUCPConnectionSource(SqlSessionVendorConfig config) throws SqlSessionException {
        cfg = config;
        configDescription = getConfigDescription(cfg);
        failoverRetryTime = Duration.ofSeconds(config.getFailoverRetryTimeSeconds());

        try {
            mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
        } catch (UniversalConnectionPoolException ucpx) {
            log.error("Couldn't get a UniversalConnectionPoolManagerImpl", ucpx);
            throw new SqlSessionException("Couldn't get a UniversalConnectionPoolManagerImpl", ucpx);
        }

        // Lookup and creation happen under one lock, so two constructors with an equal config
        // cannot both create a pool for it.
        synchronized (mapOfPools) {
            // The map compares keys with SqlSessionVendorConfig's equals and hashCode.
            SharedPoolDataSource spdsProbe = mapOfPools.get(cfg);
            if (spdsProbe != null) {
                // found an existing pool, so reuse it
                spds = spdsProbe;
                pds = spds.addReference();
                log.debug("Reusing pool '{}' with reference count {}", configDescription, spds.getCount());
                return;
            }

            String jdbcVersion;
            try {
                // a direct connection verifies the credentials and reports the driver version
                Connection conn = DriverManager.getConnection(
                        config.getJdbcURL(),
                        config.getUserName(),
                        config.getPassword());
                jdbcVersion = conn.getMetaData().getDriverVersion();
                conn.close();
            } catch (SQLException e) {
                // Privilege failures get their own exception type so callers can tell them apart
                // from other connect errors.
                if (JdbcUtils.isInsufficientPrivilegesException(e) || JdbcUtils.isNoCreateSessionException(e)) {
                    String err = "User '" + config.getUserName() + "' can't connect to '" + config.getJdbcURL() +
                            "' because of insufficient privileges";
                    log.error(err, e);
                    throw new SqlSessionInsufficientPrivilegesException(err, "No SQL", e);
                }

                String err = String.format("Failed to get connection for pool '%s': %s", configDescription,
                        e.getMessage());
                log.error(err, e);
                throw new IllegalArgumentException(err, e);
            }

            // if we got here, we verified the credential so create a Oracle pool.
            try {
                log.debug("Creating new pool: '{}'", configDescription);
                pds = PoolDataSourceFactory.getPoolDataSource();
                pds.registerConnectionLabelingCallback(odcl);
                pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
                pds.setURL(config.getJdbcURL());
                pds.setUser(config.getUserName());
                pds.setPassword(config.getPassword());
                pds.setMaxPoolSize(config.getMaxPoolSize());
                pds.setMaxIdleTime(config.getMaxIdleTime());
                Properties props = new Properties();
                // Sets v$session.program to the app name, or to "Kiev Default" when the app name
                // is null.
                props.put("v$session.program", Optional.ofNullable(config.getAppName()).orElse("Kiev Default"));

                // A value of -1 leaves the driver's default connect timeout in place; any other
                // value is passed as milliseconds.
                if (config.getSocketConnectTimeoutMs() != -1) {
                    props.put("oracle.net.CONNECT_TIMEOUT", Long.toString(config.getSocketConnectTimeoutMs()));
                }

                // A value of -1 also leaves the driver's read timeout at its default.
                if (config.getSocketReadTimeoutMs() != -1) {
                    props.put("oracle.jdbc.ReadTimeout", Long.toString(config.getSocketReadTimeoutMs()));
                }


                // escape processing stays on unless the config disables it
                if (!config.isEscapeProcessingEnabled()) {
                    props.put("processEscapes", "false");
                }

                pds.setConnectionProperties(props);
                // The statement cache size is set only when the config gives one; with null the
                // pool keeps its own default.
                if (config.getStatementCacheSize() != null) {
                    pds.setMaxStatements(config.getStatementCacheSize());
                }

                // The manager starts, stops and destroys pools by this name, so it must match the
                // configDescription that close() later passes.
                pds.setConnectionPoolName(configDescription);
            } catch (SQLException e) {
                log.error("Couldn't configure ConnectionPool '{}'", configDescription, e);
                throw JdbcUtils.toSessionException("Couldn't configure PoolDataSource", null, e);
            }

            try {
                // Any UCP error here skips the map insert below; error 45385 is handled in the
                // catch.
                mgr.createConnectionPool((UniversalConnectionPoolAdapter) pds);  //if we get here, this is the first time ever so usecount is implied to be 1
                mgr.startConnectionPool(configDescription);
                spds = new SharedPoolDataSource(pds, jdbcVersion);
                // Only a pool that was created and started gets a map entry, with count 1.
                mapOfPools.put(cfg, spds);
            } catch (UniversalConnectionPoolException e) {
                if (e.getErrorCode() != 45385) { // UCP-45385: connection pool already exists
                    log.error("Couldn't create ConnectionPool '{}'", configDescription, e);
                    throw new SqlSessionException("Couldn't create ConnectionPool", e);
                }
                //otherwise the pool already exists, so this is an attempt to bump the usecount
                spds = mapOfPools.get(cfg);
                if (spds != null && spds.getCount() != 0) {
                    pds = spds.addReference();
                } else { // the pool exists but has no live reference in the map
                    // An unequal config that formats to the same description owns the named pool,
                    // so the pool is not shared across configs.
                    for (SqlSessionVendorConfig other : mapOfPools.keySet()) {
                        if (!other.equals(cfg) && getConfigDescription(other).equals(configDescription)) {
                            log.error("ConnectionPool '{}' already belongs to another config", configDescription, e);
                            throw new SqlSessionException("Couldn't create ConnectionPool", e);
                        }
                    }
                    String err = "Orphaned pool with no reference count! description = " + configDescription;
                    log.warn(err, e);
                    // No owner was found, so this instance records its own configured pds under
                    // cfg with count 1, and a later close() will destroy the named pool.
                    spds = new SharedPoolDataSource(pds, jdbcVersion);
                    mapOfPools.put(cfg, spds);
                }
            }
        }
    }

    @Override
    public void close() {
        if (pds != null) {  //protect against double closing the SqlSession
            try {
                synchronized (mapOfPools) {
                    // This local shadows the field and is looked up again by cfg, so it reflects
                    // the current map entry.
                    SharedPoolDataSource spds = mapOfPools.get(cfg);
                    if (null == spds || 0 == spds.getCount()) {
                        String err = "connection pool '" + configDescription + "' doesn't exist";
                        log.error(err);
                        throw new IllegalStateException(err);
                    } else if ( 0 == spds.release()) {  //if going to destroy now, remove from reference counter
                        // Teardown order is purge, stop, then destroy.
                        mgr.purgeConnectionPool(configDescription);
                        mgr.stopConnectionPool(configDescription);
                        mgr.destroyConnectionPool(configDescription);
                        mapOfPools.remove(cfg);
                        String msg = String.format("Connection pool '%s' destroyed. Reports available = %d, borrowed = %d",
                                configDescription, pds.getStatistics().getAvailableConnectionsCount(), pds.getStatistics().getBorrowedConnectionsCount());
                        log.debug(msg);
                    }
                }
            } catch (UniversalConnectionPoolException ucpx) {
                String err = "Failed to destroy connection pool '" + configDescription + "'";
                log.error(err, ucpx);
                throw new SqlSessionUncheckedException(err, ucpx);
            }
            // Reached only after a clean release, which is what makes a repeated close() do
            // nothing.
            pds = null;
        }
    }

    /**
     * @return the number of borrowed connections, or -1 if closed or the count couldn't be read
     */
    @Override
    public int getBorrowedConnectionsCount() {
        // -1 is returned when the source is closed or reading the count throws.
        int n = -1;
        try {
            if (pds != null) {
                n = pds.getBorrowedConnectionsCount();
            }
        } catch (SQLException x) {
            log.error("Couldn't get borrowed connection count: {}", x);
        }
        return n;
    }

    @Override
    public Connection getConnection() throws SqlSessionException {
        // Needs an open source and a non-empty schema name in the config.
        Preconditions.checkState(pds != null, "not connected");
        Preconditions.checkArgument(!cfg.getSchemaName().isEmpty(), "No schema provided");

        // While a failover is in progress the listener reports an unknown service; retry until
        // failoverRetryTime has passed.

        Connection conn = null;
        MetricsScope connectScope = null;
        if (logConnectionUtilization) {
            connectScope = MetricsScope.create("getConnection");
        }
        int discards = 0;
        int attempts = 0;
        // The deadline is fixed once per call; for example, with 30 retry seconds it is the start
        // time plus 30 s, and sleeps count against it.
        Instant quitTrying = clock.instant().plus(failoverRetryTime);
        try {
            // The attempts == 0 test forces at least one try. With a retry time of zero: one try,
            // a failover error, a sleep, attempts becomes 1, the loop ends, and the failover
            // exception reports 1 attempt.
            while (attempts == 0 || clock.instant().isBefore(quitTrying)) {
                try {
                    // Fresh labels are requested each time; the pool uses the labeling callback's
                    // cost and configure to match or convert a connection.
                    conn = pds.getConnection(createProperties());
                    // A schema mismatch throws SqlSessionException, not SQLException, so it
                    // escapes this catch and is not retried; the connection is already invalidated
                    // and closed by then.
                    throwIfSchemaVersionDoesNotMatch(conn);
                    logAllWarningsThenClearThem(conn);
                    if (connectScope != null) {
                        connectScope.recordSuccess();
                    }
                    if (logConnectionUtilization) {
                        log.debug("getConnection: Connection pool '{}' has {} total connections", configDescription,
                                pds.getStatistics().getTotalConnectionsCount());
                        return new TrackedConnection(conn);
                    } else {
                        return conn;
                    }
                } catch (SQLException e) {
                    // Returns a connection that was borrowed before a later step, such as reading
                    // or clearing warnings, threw.
                    JdbcUtils.quietClose(conn);
                    // Only a listener "unknown service" error counts as a failover and is retried;
                    // any other SQL error logs pool status and fails at once.
                    if (!JdbcUtils.isListenerUnknownService(e)) {
                        logConnectionPoolStatus();
                        throw new SqlSessionException("Failed to get connection: " + e.getMessage(), e);
                    }
                    try {
                        sleepBetweenFailoverAttempts();
                    } catch (InterruptedException ie) {
                        log.info("Interrupted when sleeping between connection attempts");
                        // Restores the interrupt flag and stops retrying; the loop then ends in
                        // the failover exception below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    attempts++;
                }
            }
        } finally {
            // Attempts and discards are emitted even when the method returns or throws early.
            if (connectScope != null) {
                connectScope.emit("Attempts", attempts);
                connectScope.emit("Discards", discards);
                connectScope.close();
            }
        }
        // Reached when the deadline passes or the thread is interrupted during a sleep.
        throw new SqlSessionFailOverInProgressException(String.format("Failed to get connection after %s attempts",
                attempts));
    }

    private void sleepBetweenFailoverAttempts() throws InterruptedException {
        // We randomize the sleep amount, in hope that if we have multiple processes, they're not all doing it in
        // lockstep.
        long sleepTime = 250 + (long)rng.nextInt(750);
        log.error("Failed to getConnection() on connection pool '{}', failover in progress, sleeping {} ms to " +
                  "try again", configDescription, sleepTime);
        Thread.sleep(sleepTime);
    }

    private void logConnectionPoolStatus() {
        // The lock keeps the map from changing while every pool's status is logged.
        synchronized (mapOfPools) {
            log.error("Failed to getConnection() on connection pool '{}', {} used connections, {} total connections.",
                    configDescription, pds.getStatistics().getBorrowedConnectionsCount(),
                    pds.getStatistics().getTotalConnectionsCount());
            if (logConnectionUtilization) {
                TrackedConnection.dumpOpenConnections();
            }

            for (Map.Entry<SqlSessionVendorConfig, SharedPoolDataSource> entry : mapOfPools.entrySet()) {
                String currentDescription = getConfigDescription(entry.getKey());
                try {
                    // Each pool is looked up in the manager by its description; a lookup failure
                    // is logged and the loop goes on.
                    UniversalConnectionPool p = mgr.getConnectionPool(currentDescription);
                    log.debug("pool '{}' has reference count {}, {} used connections, {} total connections",
                            currentDescription, entry.getValue().getCount(),
                            p.getStatistics().getBorrowedConnectionsCount(), p.getStatistics().getTotalConnectionsCount());
                } catch (UniversalConnectionPoolException x) {
                    log.error("couldn't get connection pool '{}' with reference count {}",
                            currentDescription, entry.getValue().getCount(), x);
                }
            }
        }
    }

    private void logAllWarningsThenClearThem(Connection conn) throws SQLException {
        // Walks the whole chain of warnings, logging each message trimmed.
        for (SQLWarning warning = conn.getWarnings(); warning != null; warning = warning.getNextWarning()) {
            log.error("Warnings when connecting to {}: {}", configDescription, warning.getMessage().trim());
        }
        // Clearing means the same warnings are not logged again by the next borrower of this
        // pooled connection.
        conn.clearWarnings();
    }

    private void throwIfSchemaVersionDoesNotMatch(Connection conn) throws SQLException, SqlSessionException {
        // Relies on connections from this pool implementing LabelableConnection; the cast fails
        // otherwise.
        LabelableConnection lconn = (LabelableConnection) conn;
        String returnedSchema = lconn.getConnectionLabels().getProperty("SCHEMA");

        // Case-insensitive compare; a missing SCHEMA label (null) never matches and discards the
        // connection.
        if (!cfg.getSchemaName().equalsIgnoreCase(returnedSchema)) {
            log.info("pooled connection discarded: schema {} required, version {} found", cfg.getSchemaName(), returnedSchema);
            invalidateAndClose(conn);
            throw new SqlSessionException("Unable to set session to appropriate schema: " + cfg.getSchemaName());
        }
    }

    private void invalidateAndClose(Connection conn) throws SQLException {
        ((ValidConnection) conn).setInvalid();// mark invalid so the pool doesn't hand it out again
        JdbcUtils.quietClose(conn);
    }

    /**
     * Create the labels requested for a borrowed connection (as opposed to connection pool properties, which are
     * set when the OracleUCPConnectionSource is constructed).
     *
     * @return the autocommit, client info and schema labels
     */
    private Properties createProperties() {
        // Autocommit is always requested OFF; the client info string is rebuilt from the config
        // and driver version on each call.
        Properties result = new Properties();
        result.put(OracleDataStoreConnectionLabeler.AUTO_LABEL, "OFF");
        result.put(OracleDataStoreConnectionLabeler.CLIENT_INFO_LABEL, getClientInfo());
        result.put(OracleDataStoreConnectionLabeler.SCHEMA_LABEL, cfg.getSchemaName());
        return result;
    }


    /**
     * Class that labels connections so that future clients can safely unpack a conn without checking everything
     */
    private static class OracleDataStoreConnectionLabeler implements ConnectionLabelingCallback {
        static final String AUTO_LABEL = "AUTOCOMMIT";
        static final String CLIENT_INFO_LABEL = "CLIENT_INFO";

        static final String SCHEMA_LABEL = "SCHEMA";

        public int cost(Properties requestedLabels, Properties currentLabels) {
            // Identical label sets cost 0, the best match.
            if (requestedLabels.equals(currentLabels)) {
                return 0;
            }
            int cost = 0;

            // each mismatched label adds to the cost of reconfiguring the connection
            if (!checkMatch(requestedLabels, currentLabels, AUTO_LABEL)) {
                cost += 5;
            }
            if (!checkMatch(requestedLabels, currentLabels, CLIENT_INFO_LABEL)) {
                cost += 50;
            }
            if (!checkMatch(requestedLabels, currentLabels, SCHEMA_LABEL)) {
                cost += 50;
            }
            // A connection that carries a label the request does not name is treated as
            // unconvertible, whatever the sum so far.
            if (!requestedLabels.keySet().containsAll(currentLabels.keySet())) {
                cost = Integer.MAX_VALUE;
                log.info("Connection can't be converted from '{}' to '{}'", currentLabels, requestedLabels);
            }
            return cost;
        }

        private String getSafeString(Properties props, String key, String def) {
            // A null label set yields the default value.
            if (props == null) {
                return def;
            }
            String val = props.getProperty(key, def);
            return val;
        }

        /**
         * Returns true if the property matches (ignoring case) in both label sets or is unspecified in both, and
         * false if it is specified in only one of them.
         */
        private boolean checkMatch(Properties requestedLabels, Properties currentLabels, String property) {
            String requested = requestedLabels.getProperty(property);
            // currentLabels may be null, for instance on a connection with no labels yet;
            // requestedLabels is assumed non-null.
            String current = (currentLabels == null) ? null : currentLabels.getProperty(property);
            if (current == null && requested == null) { //neither has it
                return true;
            }
            if ((current == null && requested != null) || (current != null) && requested == null) {
                //can't guarantee same behavior if one side doesn't have the property
                return false;
            }
            // Both values are present here; the compare ignores case, so "off" matches "OFF".
            return current.equalsIgnoreCase(requested);
        }

        /**
         * A hook for updating physical connections before being used. Present connection labels and expected
         * connection labels are passed through as parameters so that to support lazy updates only properties that
         * don't match what is expected are compared and updated in the connection.
         *
         * @param requestedLabels -- expected connection labels
         * @param obj             -- Object connection
         * @return true on successful configuration and false otherwise
         */
        @Override
        public boolean configure(Properties requestedLabels, Object obj) {
            // Only mismatched labels are applied, in the order autocommit, schema, client info;
            // each success is recorded with applyConnectionLabel, so a failure partway leaves the
            // earlier labels applied. Any exception is logged and returns false.
            try {
                Connection conn = (Connection) obj;
                LabelableConnection lconn = (LabelableConnection) obj;
                Properties currentLabels = lconn.getConnectionLabels();

                log.info("Configuring connection from {} to {}", currentLabels, requestedLabels);
                // apply needed changes
                if (!checkMatch(requestedLabels, currentLabels, AUTO_LABEL)) {
                    // A missing AUTOCOMMIT label becomes "", which hits the
                    // IllegalArgumentException branch, is caught below, and makes configure return
                    // false.
                    String autoCommitRequested = getSafeString(requestedLabels, AUTO_LABEL, "");
                    if (autoCommitRequested.equalsIgnoreCase("ON")) {
                        conn.setAutoCommit(true);
                        lconn.applyConnectionLabel(AUTO_LABEL, "ON");
                    } else if (autoCommitRequested.equalsIgnoreCase("OFF")) {
                        conn.setAutoCommit(false);
                        lconn.applyConnectionLabel(AUTO_LABEL, "OFF");
                    } else {
                        throw new IllegalArgumentException("Can't set AUTOCOMMIT to " + autoCommitRequested);
                    }
                }

                if (!checkMatch(requestedLabels, currentLabels, SCHEMA_LABEL)) {
                    // A missing SCHEMA label becomes "", which is passed straight to setSchema.
                    String schema = getSafeString(requestedLabels, SCHEMA_LABEL, "");
                    conn.setSchema(schema);
                    lconn.applyConnectionLabel(SCHEMA_LABEL, schema);
                }

                if (!checkMatch(requestedLabels, currentLabels, CLIENT_INFO_LABEL)) {
                    String clientInfo = getSafeString(requestedLabels, CLIENT_INFO_LABEL, "");
                    // Client info is set by the DBMS_APPLICATION_INFO.SET_CLIENT_INFO procedure,
                    // and the statement is closed by try-with-resources.
                    try (CallableStatement statement = conn.prepareCall("CALL DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?)")) {
                        // calling the stored procedure is how we apply client info
                        statement.setString("client_info", clientInfo);
                        statement.execute();
                    }
                    lconn.applyConnectionLabel(CLIENT_INFO_LABEL, clientInfo);
                }
            } catch (Exception x) {
                log.error("Couldn't configure connection", x);
                return false;
            }

            return true;
        }
    }

    private static String getConfigDescription(SqlSessionVendorConfig c) {
        // Includes app, schema, user and URL, so configs that differ only in other settings
        // produce the same pool name.
        return String.format("{app = %s, %s.%s on %s",
                c.getAppName(), c.getSchemaName(), c.getUserName(), c.getJdbcURL());
    }

    private String getClientInfo() {
        // Combines the config's version with the driver version recorded when the pool was
        // created; instances that join a pool report the creator's driver version.
        return "version=" + cfg.getVersion()
                + ",jdbcVersion=" + spds.getJdbcVersion();
    }

    @Override
    public JDBCConnectionPoolStatistics getPoolStatistics() {
        // Delegates to the pool held by this instance.
        return pds.getStatistics();
    }
}
