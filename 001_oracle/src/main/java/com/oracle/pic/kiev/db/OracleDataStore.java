package com.oracle.pic.kiev.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.RawDataStore;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.transactor.GetMaxTransactionIdStrategy;
import com.oracle.pic.kiev.db.transactor.OracleTransactionHandler;
import com.oracle.pic.kiev.db.transactor.TransactorConfigProvider;
import com.oracle.pic.kiev.db.txagecache.CacheWarmingThread;
import com.oracle.pic.kiev.db.txagecache.TransactionAgeCache;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexNotFound;
import com.oracle.pic.kiev.exceptions.InsufficientPrivilegesException;
import com.oracle.pic.kiev.exceptions.KievFailOverInProgressException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;
import com.oracle.pic.kiev.sql.CompositeSqlSession;
import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlSessionVendor;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionDuplicateKeyException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionFailOverInProgressException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInsufficientPrivilegesException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionSequenceDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionTableDoesNotExistException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.requireNonNull;

/**
 * OracleDataStore implements RawDataStore for an Oracle database.
 */
public class OracleDataStore implements RawDataStore {

    private static final Logger log = LoggerFactory.getLogger(OracleDataStore.class);

    /**
     * The configuration of the data store.
     */
    private final DataStoreConfigBase cfg;

    private final OracleDbConfig dbConfig;

    private final KievMetrics metrics;

    private final KievId kievId;

    /**
     * Null until initialize(), connect() or updateSchema() loads it from the metadata.
     */
    private String id;

    private final SqlSessionVendor sqlSessionVendor;

    private final OracleTransactionAgeManager transactionAgeManager;

    private final CacheWarmingThread cacheWarmingThread;

    private final TransactionAgeCache transactionAgeCache;

    private final TransactorConfigProvider transactorConfigProvider;


    /**
     * Constructor for a direct database connection.
     * @param config Configuration for the data store.
     * @param dbConfig Oracle specific configuration settings.
     */
   public OracleDataStore(DataStoreConfigBase config, OracleDbConfig dbConfig) {
        // This path passes isDirectDbConnection=true, which leaves transactorConfigProvider null.
        this(KievId.forDirectConnect(config.getStoreName()),config, dbConfig, true);
    }

    private OracleDataStore(@NonNull KievId kievId, @NonNull DataStoreConfigBase config,
                            @NonNull OracleDbConfig dbConfig, boolean isDirectDbConnection) {

        this.kievId = requireNonNull(kievId, "kievId");

        cfg = requireNonNull(config, "config");
        this.dbConfig = requireNonNull(dbConfig, "dbConfig");

        // Collaborators receive this before sqlSessionVendor is assigned, so they must not use the
        // data store while being constructed.
        this.transactionAgeManager = new OracleTransactionAgeManager(this);

        transactionAgeCache = new TransactionAgeCache(
                kievId,
                Duration.ofSeconds(dbConfig.getMaxTransactionAgeAllowedReadSeconds()),
                new TransactionLogTailReader(kievId, this));

        cacheWarmingThread = new CacheWarmingThread(kievId, this, transactionAgeCache);

        this.metrics = new KievMetrics(kievId);

        try {
            this.sqlSessionVendor = new SqlSessionVendor(dbConfig.toSqlSessionVendorConfig(
                    new LibraryVersion().getFullVersion(),
                    cfg.getAppName()));
        } catch (SqlSessionInsufficientPrivilegesException x) {
            throw new InsufficientPrivilegesException("Unable to connect to data store", x);
        } catch (SqlSessionException x) {
            throw new KievInternalException("Unable to init data store", x);
        }

        // Direct connections have no transactor configuration
        this.transactorConfigProvider = isDirectDbConnection ? null : new TransactorConfigProvider(this);
    }

    public OracleDataStore(@NonNull KievId kievId, @NonNull DataStoreConfigBase config, @NonNull OracleDbConfig dbConfig) {
        this(kievId,config, dbConfig, false);
    }

    /**
     * Uses the given cache and warming thread as they are and always builds a
     * TransactorConfigProvider.
     */
    @VisibleForTesting
    OracleDataStore(KievId kievId, DataStoreConfigBase config, OracleDbConfig dbConfig, TransactionAgeCache txnAgeCache,
                    CacheWarmingThread cacheWarmingThread) {

        this.kievId = kievId;

        cfg = config;
        this.dbConfig = dbConfig;

        transactionAgeManager = new OracleTransactionAgeManager(this);

        transactionAgeCache = txnAgeCache;
        this.cacheWarmingThread = cacheWarmingThread;

        this.metrics = new KievMetrics(kievId);

        try {
            this.sqlSessionVendor = new SqlSessionVendor(dbConfig.toSqlSessionVendorConfig(
                    new LibraryVersion().getFullVersion(),
                    cfg.getAppName()));
        } catch (SqlSessionInsufficientPrivilegesException x) {
            throw new InsufficientPrivilegesException("Unable to connect to data store", x);
        } catch (SqlSessionException x) {
            throw new KievInternalException("Unable to init data store", x);
        }

        this.transactorConfigProvider = new TransactorConfigProvider(this);
    }

    @Override
    public int getUsedConnectionCount() {
        return sqlSessionVendor.getBorrowedSessionCount();
    }


    /**
     * Connect without priming the transaction age cache.
     */
    public void connectForMetadataOperationsOnly() {
        // Loads the ID but neither primes the cache nor starts the warming thread.
        connect(false);
    }

    /**
     * Connect operation will:
     * 1) Validate that software library can talk to database schema
     * 2) Load dataStore ID from metadata
     * 3) Populate in memory transaction age cache
     */
    @Override
    public void connect() {
        connect(true);
    }

    private void connect(boolean primeTransactionCache) {
        try {
            Optional<SchemaVersion> versionOpt = withReadOnly(session -> SchemaControl.getDBSchemaVersion(session,
                    dbConfig.getSchemaName()));
            if (!versionOpt.isPresent()) {
                String err = "Uninitialized data store: metadata tables don't exist for schema '"
                        + dbConfig.getSchemaName() + "' and user '" + dbConfig.getUserName() + "'";
                log.error(err);
                throw new IllegalStateException(err);
            }
            SchemaVersion version = versionOpt.get();
            Set<String> supportedLibVersions = withReadOnly(session -> SchemaControl.getSupportedLibVersions(session,
                    version.toString()));
            // The schema's list of supported library versions must contain "0.4.0"; otherwise
            // connecting fails.
            if (!supportedLibVersions.contains("0.4.0")) {
                throw new IllegalStateException(String.format("SchemaVersion %s in DB doesn't match and is not compatible with library version %s",
                        version, "0.4.0"));
            }
            SchemaMetadata metadata = withReadOnly(SchemaControl::getSchemaMetadata);
            // A name mismatch only warns, and the ID is still taken from the database.
            if (!metadata.getDataStoreName().equals(cfg.getStoreName())) {
                log.warn("Configured DataStore name {} doesn't match DataStore name {} in DB", cfg.getStoreName(),
                        metadata.getDataStoreName());
            }
            id = metadata.getDataStoreID();
        } catch (SqlSessionException x) {
            log.error("Failed to connect", x);
            throw new KievInternalException("Failed to connect", x);
        }
        // The cache is primed before the warming thread starts.
        if (primeTransactionCache) {
            try {
                transactionAgeCache.primeTheCache();
            } catch (SqlSessionException e) {
                throw new KievInternalException("Failed to initialize transaction age cache", e);
            }
            cacheWarmingThread.start();
        }
    }

    /**
     * Initialize operation will:
     * 1) Create metadata schema
     * 2) Load dataStore ID from metadata
     * 3) Populate in memory transaction age cache
     */
    @Override
    public synchronized void initialize() {
        try {
            try (CompositeSqlSession session = sqlSessionVendor.startCompositeSession()) {
                SchemaMetadata metadata = SchemaControl.initialize(session, cfg.getStoreName(), dbConfig.getUserName(),
                        dbConfig.getSchemaName());
                id = metadata.getDataStoreID();
            }
        } catch (SqlSessionException x) {
            log.error("Failed to initialize", x);
            throw new KievInternalException("Failed to initialize", x);
        }
        try {
            transactionAgeCache.primeTheCache();
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to initialize transaction age cache", e);
        }
        cacheWarmingThread.start();
    }

    /**
     * return Current Schema version from database.
     */

    public Optional<SchemaVersion> getDBSchemaVersion() {
        try {
            return withReadOnly(
                    session -> SchemaControl.getDBSchemaVersion(session, dbConfig.getSchemaName()));

        } catch (SqlSessionException x) {
            log.error("Failed to lookup current schema version", x);
            throw new KievInternalException("Failed to lookup current schema version", x);
        }
    }
    /**
     * return this library's current Schema version.
     */
    public SchemaVersion getCurrentSchemaVersion() {
        return SchemaVersion.CURRENT;
    }

    /**
     * Checks if schema version is current.
     */
    public boolean isSchemaVersionCurrent() {
        try {
            Optional<SchemaVersion> versionOpt = withReadOnly(session -> SchemaControl.getDBSchemaVersion(session,
                    dbConfig.getSchemaName()));
            if (!versionOpt.isPresent()) {
                return false;
            }

            SchemaVersion version = versionOpt.get();
            return version.equals(SchemaVersion.CURRENT);
        } catch (SqlSessionException x) {
            log.error("Failed to lookup current schema version", x);
            throw new KievInternalException("Failed to lookup current schema version", x);
        }
    }


    /**
     * Update the metadata schema to the current schema version and load the dataStore ID from metadata.
     */
    public synchronized void updateSchema() {
        try {
            try (CompositeSqlSession session = sqlSessionVendor.startCompositeSession()) {
                SchemaMetadata metadata = SchemaControl.update(session, cfg.getStoreName(), dbConfig.getSchemaName(),
                        SchemaVersion.CURRENT);
                id = metadata.getDataStoreID();
            }
        } catch (SqlSessionException x) {
            log.error("Failed to updateSchema", x);
            throw new KievInternalException("Failed to updateSchema", x);
        }
    }


    @Override
    public void close() {
        // The warming thread is stopped before the cache is cleared and the session vendor is
        // closed.
        cacheWarmingThread.stop();
        transactionAgeCache.clear();
        sqlSessionVendor.close();
    }

    public String getID() {
        // The ID is null until initialize(), connect() or updateSchema() has loaded it.
        if (null == id) {
            throw new IllegalStateException("ID is not available until initialize() or connect()");
        }
        return id;
    }

    //
    // Internals
    //

    /**
     * Get a connection from the session vendor.
     * Connection methods are checked methods, so we wrap in a runtime exception.
     * @return An open connection that must be closed by the caller.
     */
    @Deprecated
    synchronized Connection getConnection() {
        // The caller owns the returned connection and must close it.
        Preconditions.checkState(null != sqlSessionVendor, "Must have a PooledDataSource at this point");
        try {
            return sqlSessionVendor.getConnection();
        } catch (SqlSessionException e) {
            throw new KievInternalException("Fail to get a connection from pool.", e);
        }
    }

    /**
     * Run the handler in a read-write session from the session vendor and return its result.
     *
     * @param <T>     The return type
     * @param handler The handler
     * @return The result of the handler
     */
    public <T> T withReadWrite(SqlSessionVendor.TransactionHandler<ReadWriteSqlSession, T> handler) throws SqlSessionException {
        return sqlSessionVendor.withReadWrite(handler);
    }

    public <T> T withReadWriteUnchecked(SqlSessionVendor.TransactionHandler<ReadWriteSqlSession, T> handler) {
        return sqlSessionVendor.withReadWriteUnchecked(handler);
    }

    public <T> T withReadOnly(SqlSessionVendor.TransactionHandler<ReadOnlySqlSession, T> handler) throws SqlSessionException {
        return sqlSessionVendor.withReadOnly(handler);
    }

    public <T> T withReadOnlyUnchecked(SqlSessionVendor.TransactionHandler<ReadOnlySqlSession, T> handler) {
        return sqlSessionVendor.withReadOnlyUnchecked(handler);
    }

    public <T> T withDDL(SqlSessionVendor.TransactionHandler<DDLSqlSession, T> handler) throws SqlSessionException {
        return sqlSessionVendor.withDDL(handler);
    }

    public CompositeSqlSession startCompositeSqlSession() throws SqlSessionException {
        Preconditions.checkNotNull(sqlSessionVendor, "We must have a SqlSessionVendor at this point");
        try {
            return sqlSessionVendor.startCompositeSession();
        } catch (SqlSessionFailOverInProgressException e) {
            throw new KievFailOverInProgressException("Failover in progress", e);
        }
    }

    public ReadWriteSqlSession startReadWriteSession() throws SqlSessionException {
        Preconditions.checkNotNull(sqlSessionVendor,"We must have a SqlSessionVendor at this point");
        try {
            return sqlSessionVendor.startReadWriteSession();
        } catch (SqlSessionFailOverInProgressException e) {
            throw new KievFailOverInProgressException("Failover in progress", e);
        }
    }

    //
    // APIs
    //

    @Override
    public DataStoreConfigBase getConfig() {
        return cfg;
    }

    /**
     * Returns the minimum GC age allowed for the data store, in seconds, from the DB config.
     *
     * @return As above
     */
    long getGcAgeFloor() {
        return dbConfig.getGlobalMinAgeAllowedGCInSeconds();
    }

    /**
     * Accessor for config instead of multiple accessors via delegate
     *
     * @return Schema name for the DB we use
     */

    String getDbSchemaName() {
        return dbConfig.getSchemaName();
    }
    /**
     * Create a new bucket in the data store.
     * <p>
     * Creates the metadata rows, the auto sequences, the table, its grants and its indexes.
     *
     * @param bucketDescription The bucket description
     * @return A reference to the created bucket.
     * @throws IndexAlreadyExists Thrown if an index already exists or its columns are already covered
     * @throws BucketAlreadyExists Thrown with the specified bucketName already exists
     */
    @Override
    public OracleBucket createBucket(BucketDescription bucketDescription) throws IndexAlreadyExists, BucketAlreadyExists {

        Preconditions.checkArgument(null != bucketDescription);

        Connection conn = null;

        // -1 marks that no metadata row exists yet; dropBucketMetadata then does nothing.
        long bucketID = -1;
        // Set only after this call created the table. A BucketAlreadyExists from createTable
        // therefore never drops the table of an existing bucket.
        boolean tableCreated = false;
        try {
            conn = getConnection();
            // Metadata comes first. Its unique bucket name detects an existing bucket before any
            // Oracle object is created, and it yields the bucket ID that the later steps use.
            bucketID = createBucketMetadata(conn, bucketDescription);
            // This must happen before createAutoSequences, which writes getBucketID() into
            // KievAutoSequences.
            bucketDescription.setBucketID(bucketID);

            bucketDescription = createAutoSequences(conn, bucketDescription);

            // Oracle commits implicitly around CREATE TABLE. That also commits the
            // KievAutoSequences rows written earlier on this connection.
            createTable(conn, bucketDescription);
            tableCreated = true;
            grantTable(conn, bucketDescription);

            for (ColumnSetDescription csd : bucketDescription.getIndexes()) {
                createIndex(conn, bucketDescription, csd, true, true);
            }


            return new OracleBucket(kievId, bucketDescription, this);

        } catch (KievInternalException e) {
            // Only these exception types trigger cleanup. The bucket's metadata row is deleted,
            // and the table is dropped only if this call created it. Other exceptions pass through
            // without cleanup.
            dropBucketMetadata(conn, bucketID);
            if (tableCreated) {
                internalDropTable(conn, bucketDescription);
            }
            String err = String.format("Create of bucket '%s' failed", bucketDescription.getName());
            log.error("{}", err, e);
            throw new KievInternalException(err, e);
        } catch (BucketAlreadyExists | IndexAlreadyExists e) {
            dropBucketMetadata(conn, bucketID);
            if (tableCreated) {
                internalDropTable(conn, bucketDescription);
            }
            String err = String.format("Create of bucket '%s' failed", bucketDescription.getName());
            log.error("{}", err, e);
            throw e;
        } finally {
            DBUtils.quietClose(conn);
        }
    }

    /**
     * Cleanup method for failed create bucket
     * @param conn    The database connection
     * @param bucketDescription  the BucketDescription before any modification
     */
    private void internalDropTable(Connection conn,
                                   BucketDescription bucketDescription) {

        Statement dropStatement = null;
        String tableName = dbConfig.getSchemaName() + "." + bucketDescription.getName();
        try {
            dropStatement = conn.createStatement();
            dropStatement.execute("DROP TABLE " + tableName);
        } catch (SQLException d) {
            String err = "Couldn't drop table '" + tableName + "' after unsuccessful partial creation";
            log.error(err, d);
            // Errors are only logged, so createBucket still reports the original failure.
            return;
        } finally {
            DBUtils.quietClose(dropStatement);
        }

    }

    /**
     * Create the table
     *
     * @param conn  The connection to work on, if interactive
     * @param bucketDescription  The bucket description
     * @throws BucketAlreadyExists  Thrown with the specified bucketName already exists
     */
    private void createTable(Connection conn, BucketDescription bucketDescription) throws BucketAlreadyExists {
        StringBuilder command = new StringBuilder();

        String commandString = null;

        ColumnSetDescription valueColumns = bucketDescription.getRowDescription().getValueDescriptions();

        Statement stmt = null;
        List<String> lobColumns = new ArrayList<>();
        try {
            // Create the bucket
            command.append("CREATE TABLE ").append(dbConfig.getSchemaName()).append('.').append(bucketDescription.getName()).append(" (\n");
            StringBuilder primaryKeyColumnNames = new StringBuilder();
            // Each key column declaration ends with ",\n", so the key columns must come first.
            // primaryKeyColumnNames collects their names in hash-then-range order.
            addColumnDeclarations(primaryKeyColumnNames, command, bucketDescription.getRowDescription().getHashKeyDescriptions());
            addColumnDeclarations(primaryKeyColumnNames, command, bucketDescription.getRowDescription().getRangeKeyDescriptions());

            // Every bucket table carries a version column and a liveness flag. The primary key is
            // the key columns plus KievTxnID, so one key can have several versions.
            command.append("   KievTxnID NUMBER(19) NOT NULL,\n");
            command.append("   KievLive CHAR(1) NOT NULL,\n");
            command.append("   CONSTRAINT ").append(bucketDescription.getName()).append("_KLC CHECK (KievLive IN ('Y', 'N')),\n");
            // Example: hash key Id and range key Ts on bucket B give "CONSTRAINT B_PK PRIMARY KEY
            // (Id, Ts, KievTxnID)".
            command.append("   CONSTRAINT ").append(bucketDescription.getName()).append("_PK PRIMARY KEY (").append(primaryKeyColumnNames).append(", KievTxnID)");

            for (ColumnDescription col : valueColumns) {
                // KievTxnID is already declared above, and a second declaration would make CREATE
                // TABLE fail.
                if (col.equals(ColumnDescription.KIEV_TXN_ID_COLUMN)) {
                    continue;
                }
                if (col.getDataType() == DataType.BLOB || col.getDataType() == DataType.CLOB) {
                    lobColumns.add(col.getName());
                }
                command.append(",\n   ");
                command.append(col.getName());
                command.append(' ');
                command.append(col.getSQLType());
            }

            command.append("\n)\n");
            // LOB storage clauses follow the closing parenthesis, one for each BLOB or CLOB value
            // column.
            for (String lobColumn : lobColumns) {
                command.append("LOB (").append(lobColumn).append(") STORE AS SECUREFILE (COMPRESS)\n");
            }

            commandString = command.toString();
            stmt = conn.createStatement();
            stmt.execute(commandString);
            stmt.close();
        } catch (SQLException e) {
            // An existing table maps to BucketAlreadyExists, which createBucket cleans up without
            // dropping the table.
            if (DBUtils.isObjectAlreadyExistsException(e)) {
                log.error("Table for bucket '{}' already exists", bucketDescription.getName(), e);
                throw new BucketAlreadyExists(bucketDescription.getName(), "Bucket already exists", e);
            } else {
                String err = "Could not create bucket '" + bucketDescription.getName() + "'";
                log.error(err, e);
                throw new KievInternalSQLException(err, commandString, e);
            }
        }
    }

    /**
     * Grant the needed privileges to this table
     * @param conn The connection to work on, if interactive
     * @param bucketDescription  The bucket description
     * @throws KievInternalException If the grants couldn't be placed
     */
    private void grantTable(Connection conn, BucketDescription bucketDescription) {
        DBUtils.GrantDescription[] grants = new DBUtils.GrantDescription[]{
                new DBUtils.GrantDescription("KievDataUser", "SUDI"),
                new DBUtils.GrantDescription("KievMetadataManager", "SUDIA"),
                new DBUtils.GrantDescription("KievOwner", "SUDIA")
        };
        try {
            // A grant failure raises KievInternalException, which makes createBucket drop the new
            // table and its metadata.
            DBUtils.performGrants(conn, dbConfig.getSchemaName() + "." + bucketDescription.getName(), grants);
        } catch (SQLException e) {
            log.error("Couldn't grant rights to table '{}'", bucketDescription.getName());
            throw new KievInternalException("Couldn't add grants to table '" + bucketDescription.getName() + "'", e);
        }
    }

    /**
     * Determines if the columns of the new index match those of an existing index with a different name
     * @param index The existing index description
     * @param csd  The new index to check
     * @return  True if the columns are covered
     */
    private boolean areColumnsCovered(ColumnSetDescription index, ColumnSetDescription csd) {
        return !(csd.getName().equalsIgnoreCase(index.getName())) &&
                csd.areColumnsMatching(index, true);
    }

    /**
     * Create an index on the bucket's table. KievTxnID is always part of the index; for non-unique indexes
     * the remaining hash and range key columns are appended if appendHRKey is set.
     *
     * @param conn The connection to work on, if interactive
     * @param bucketDescription The bucket to index
     * @param csd  The description of the index
     * @param online Whether to create the index ONLINE
     * @param appendHRKey Whether to append the remaining hash and range key columns
     * @throws IndexAlreadyExists Thrown if we already have a covering index for this one.
     */
    private void createIndex(Connection conn, BucketDescription bucketDescription, ColumnSetDescription csd, boolean online, boolean appendHRKey)
            throws IndexAlreadyExists {

        // An index with the same name never counts as covering. This keeps an index that is
        // already listed in the bucket description from rejecting itself.
        boolean alreadyCovered = bucketDescription.getAllIndexes().stream()
                .anyMatch(index -> areColumnsCovered(index, csd));

        if (alreadyCovered) {
            throw new IndexAlreadyExists(csd.getName(), "Indexed Columns are already covered", null);
        }

        StringBuilder indexCommand = new StringBuilder().append("CREATE ");
        indexCommand.append("INDEX ").append(csd.getName());
        indexCommand.append(" ON ").append(dbConfig.getSchemaName()).append('.').append(bucketDescription.getName()).append("\n(");
        boolean firstIndex = true;
        boolean indexedKievTxnId = false;
        // The stream starts with every hash and range key column. Each index column below adds a
        // filter that removes that column. Nothing is evaluated until forEachOrdered runs, so only
        // key columns missing from the index are appended, in key order. Example: with hash key H,
        // range key R and a non-unique index (V, R), the column list is "(V, R, H, KievTxnID)".
        Stream<ColumnDescription> keyStream = bucketDescription.getRowDescription().getHashRangeKeyDescriptions().stream();
        for (ColumnDescription cd : csd) {
            if (!firstIndex) {
                indexCommand.append(", ");
            }
            indexCommand.append(cd.getName());
            firstIndex = false;
            if (cd.equals(ColumnDescription.KIEV_TXN_ID_COLUMN)) {
                indexedKievTxnId = true;
            }

            keyStream = keyStream.filter(hrk -> {
                return !hrk.equals(cd);
            });
        }
        // Unique indexes, and the retry after ORA-01450, index only their own columns plus
        // KievTxnID. The key columns are left out.
        if (!csd.isUnique() && appendHRKey) {
            keyStream.forEachOrdered(cd -> {
                indexCommand.append(", " + cd.getName());
            });
        }

        // KievTxnID always ends the column list unless the index already names it. KievTxnID is
        // also the last column of the table's primary key.
        if (!indexedKievTxnId) {
            indexCommand.append(", KievTxnID");
        }
        indexCommand.append(")");
        if (online) {
            indexCommand.append(" ONLINE");
        }
        String commandString = indexCommand.toString();
        log.debug(commandString);
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(commandString);
        } catch (SQLException e) {
            // An index with the same column list already exists
            if (DBUtils.isAlreadyIndexedException(e)) {
                // Returning here leaves the caller's index metadata in place, although no new
                // Oracle index was created.
                log.warn("Skipping creating oracle index {} for table {}, because index with the same column list {} " +
                        "already exists.", csd.getName(),
                        bucketDescription.getName(), csd.getColumnNames());
                return;
            }
            // ORA-01450: maximum key length exceeded
            if (appendHRKey && e.getErrorCode() == 1450) {
                String warnMsg = "You are using a large length column, as your key or secondary index column\n" +
                        "As a general rule, indexing on very large columns  is rarely useful\n" +
                        "because the optimizer will almost always find a full-table scan cheaper than invoking an index on a long column value.\n" +
                        "Please avoid creating such indexes. Proceeding to create low performing index";
                log.warn(warnMsg);
                // The retry passes appendHRKey=false, so this branch cannot run a second time. If
                // the retry also fails with ORA-01450, it ends in the KievInternalSQLException
                // below.
                createIndex(conn, bucketDescription, csd, online, false);
                return;
            }
            String err = String.format("Failed to create index '%s' on bucket '%s'", csd.getName(), bucketDescription.getName());
            log.error(err, e);
            throw new KievInternalSQLException(err, commandString, e);
        } finally {
            DBUtils.quietClose(stmt);
        }
    }

    /**
     * Create required Oracle sequences and auto-sequence catalog metadata for the sequence columns of the bucket.
     *
     * @param conn            connection
     * @param bucketDescription bucket description to chew up
     * @return the same bucket description.
     */
    private BucketDescription createAutoSequences(Connection conn, BucketDescription bucketDescription) {
        Preconditions.checkNotNull(conn);
        Preconditions.checkNotNull(bucketDescription);

        // An existing KievAutoSequences row for a column is only logged; the remaining columns are
        // still processed.
        for (RowDescription.SequenceColumnDescription scd : bucketDescription.getRowDescription().getSequenceColumns()) {
            try {
                createAutoSequence(conn, bucketDescription, scd);
            } catch (SequenceAlreadyExists e) {
                log.info("Auto sequence already exists : {}", e.getSequenceName());
            }
        }

        return bucketDescription;
    }

    private void createAutoSequence(Connection conn,
                                    BucketDescription bucketDescription,
                                    RowDescription.SequenceColumnDescription seqCol) throws SequenceAlreadyExists {
        Preconditions.checkNotNull(conn);
        Preconditions.checkNotNull(bucketDescription);
        Preconditions.checkNotNull(seqCol);

        // Without a configured sequence name, name the sequence after the bucket and column.
        String sequenceName = seqCol.getSequenceName();
        // For bucket Orders and column OrderNo, the default name is "Orders_OrderNo".
        if (StringUtils.isBlank(sequenceName)) {
            sequenceName = String.format("%s_%s", bucketDescription.getName(), seqCol.getName());
        }
        SequenceDescription sequenceDescription = SequenceDescription.builder()
                .setName(sequenceName)
                .setStartsWith(seqCol.getStartsWith())
                .setIncrementBy(seqCol.getIncrementBy())
                .setComment(String.format("Auto generated sequence for col '%s' on bucket '%s'",
                        seqCol.getName(), bucketDescription.getName()))
                .build();

        // a properly managed metadata catalog should assume
        // interactions in this sequence:
        // 1. get or create the catalog record for the sequence
        // 2. associate the sequenceID in the mapping record of
        //    the bucket and the column in concern
        Sequence sequence = getOrCreateSequence(sequenceDescription);
        createAutoSequenceMetadata(conn, bucketDescription, seqCol, sequence.getID());
    }
    

    /**
     * Gets a sequence by name, creating it if it doesn't exist.
     * @param sd The description of the sequence
     * @return The sequence
     */
    private Sequence getOrCreateSequence(SequenceDescription sd) {
        // A concurrent creator can win between this lookup and createSequence. Its duplicate key
        // on KievSequences is the signal to look the sequence up again.
        Sequence sequence = getSequence(sd.getName());
        if (null == sequence) {
                try {
                    sequence = createSequence(sd);
                } catch (SequenceAlreadyExists x) {
                    // we're here because this sequence is getting created
                    // in another session. But it should be there any second
                    // now so let's log and swallow
                    log.info("Sequence already exist: {}.", x.getMessage());
                    sequence = getSequence(sd.getName());
                }
            }
        return sequence;
    }


    private void createAutoSequenceMetadata(Connection conn,
                                            BucketDescription bucketDescription,
                                            RowDescription.SequenceColumnDescription seqCol,
                                            long sequenceID)
            throws SequenceAlreadyExists {
        final String INSERT_INTO_KIEV_AUTO_SEQUENCES =
                "INSERT INTO " + dbConfig.getSchemaName() + ".KievAutoSequences (BucketID, ColumnName, SequenceID, WhenCreated) "
                        + "\n     VALUES (?, ?, ?, SYS_EXTRACT_UTC(SYSTIMESTAMP))";

        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(INSERT_INTO_KIEV_AUTO_SEQUENCES);
            int ordinal = 1;
            stmt.setLong(ordinal++, bucketDescription.getBucketID());
            stmt.setString(ordinal++, seqCol.getName());
            stmt.setLong(ordinal++, sequenceID);
            int affected = stmt.executeUpdate();
            if (affected == 0) {
                throw new IllegalStateException("Failed to insert single KievAutoSequence but inserted " + affected);
            }
        } catch (SQLException x) {
            String autoSequenceName = null;
            // The rollback discards everything uncommitted on the connection, not only this
            // insert.
            DBUtils.quietRollback(conn);
            if (DBUtils.isDuplicateKeyException(x)) {
                autoSequenceName = String.format("%s.%s", bucketDescription.getName(), seqCol.getSequenceName());
                String message = String.format("auto-sequence '%s' already exists in data store '%s'", autoSequenceName, cfg.getStoreName());
                log.error(message);
                throw new SequenceAlreadyExists(autoSequenceName, message, x);
            }

            String err = String.format("SQLException while writing auto-sequence catalog data for '%s'", autoSequenceName);
            log.error(err, x);
            throw new KievInternalSQLException(err, INSERT_INTO_KIEV_AUTO_SEQUENCES, x);
        } finally {
            DBUtils.quietClose(stmt);
        }
    }

    /**
     * Add To a String builder the column declarations for keys
     * @param keyColumnNames - Collects the names of the key columns for the primary key
     * @param command  The ongoing command for the create table
     * @param keyColumns  - The list of key columns for this bucket
     */
    private static void addColumnDeclarations(StringBuilder keyColumnNames, StringBuilder command,
                                              ColumnSetDescription keyColumns) {
        // A null or empty key set adds nothing.
        if (null == keyColumns || 0 == keyColumns.size()) {
            return;
        }

        for (ColumnDescription cd : keyColumns) {
            String keyColumnName = cd.getName();
            command.append("   ").append(keyColumnName).append(' ').append(cd.getSQLType()).append(",\n");
            // Example: hash key H, then range keys R1 and R2, give "H, R1, R2".
            if (0 != keyColumnNames.length()) {
                keyColumnNames.append(", ");
            }
            keyColumnNames.append(keyColumnName);
        }
    }


    /**
     * List all buckets in this data store.
     *
     * @return A list of buckets.
     */
    @Override
    public List<BucketDescription> enumerateBuckets() {
        return enumerateBucketsLimited(null);
    }

    /**
     * @param bucketName The name of the bucket to find information for, or null for all buckets
     * @return A list of matching bucket descriptions
     */
    private List<BucketDescription> enumerateBucketsLimited(String bucketName) {
        try (SqlSession session = sqlSessionVendor.startReadOnlySession();) {
            return OracleBucketEnumerator.enumerateBuckets(session, bucketName);
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to enumerateBuckets", e);
        }
    }

    /**
     * Static helper to get all auto-sequence info for a single bucket, passing null will result in a query
     * returning all autosequences sorted ascending by bucket id.
     * @param session       The sql session to work on.
     * @param bucketName    The bucket name to limit to or null to get all results.
     * @return  A list of bucket ids and join records from auto sequences to sequences.
     * @throws SqlSessionException  Thrown on database error
     */
    static List<Pair<Long, RowDescription.SequenceColumnDescription>> getAutoSequences(SqlSession session,
                                                                                       String bucketName) throws SqlSessionException {
        String valueLimiter = "";
        if (null != bucketName) {
            valueLimiter = " JOIN KievBuckets KB ON KAS.BucketID = KB.BucketID WHERE UPPER(KB.Name) = ? ";
        }

        // Without a name, every auto-sequence of the data store is returned, ordered by BucketID.
        String sql = Joiner.on("\n")
                .join("  SELECT KAS.BucketID, KAS.ColumnName, KS.SequenceID, KS.Name AS SequenceName, "
                                + "KS.StartsWith, KS.IncrementBy, KS.SequenceComment",
                        "    FROM KievAutoSequences KAS",
                        "    JOIN KievSequences KS ON KAS.SequenceID = KS.SequenceID",
                        valueLimiter, " ORDER BY KAS.BucketID");


        SqlStatement select = SqlStatement.forRaw(sql)
                .statementID("getAutoSequences")
                .binder(stmt -> {
                    if (null != bucketName) {
                        // A value is bound only when the limiter, with its single placeholder, was
                        // added.
                        stmt.setString(1, bucketName.toUpperCase().trim());
                    }})
                .build();

        ResultSetTransformer<Pair<Long, RowDescription.SequenceColumnDescription>> transformer = rs -> {

            long bucketID = rs.getLong("BucketID");

            SequenceDescription sequenceDescription = SequenceDescription.builder()
                    .setId(rs.getLong("SequenceID"))
                    .setName(rs.getString("SequenceName"))
                    .setStartsWith(rs.getLong("StartsWith"))
                    .setIncrementBy(rs.getLong("IncrementBy"))
                    .setComment(rs.getString("SequenceComment"))
                    .build();

            return Pair.of(bucketID,
                    new RowDescription.SequenceColumnDescription(rs.getString("ColumnName"), sequenceDescription));
        };

        return session.selectAsList(select, transformer);
    }

    /**
     * Get a bucket by name.
     *
     * @param bucketName The name of the bucket
     * @return A reference to a bucket, or null if the name is empty, the bucket is not found or more than one matches.
     */
    @Override
    public OracleBucket getBucket(String bucketName) {
        Preconditions.checkNotNull(bucketName, "Must pass a bucket name");

        // An empty name returns null without querying.
        if (0 == bucketName.length()) {
            return null;
        }

        List<BucketDescription> found = enumerateBucketsLimited(bucketName);

        // No match and more than one match both return null; only the second is logged as an
        // error.
        if (0 == found.size()) {
            return null;
        } else if (found.size() > 1) {
            log.error("Found more than one matching bucket for parameter '{}'", bucketName);
            return null;
        }

        OracleBucket ob = new OracleBucket(kievId, found.get(0), this);

        return ob;
    }

    /**
     * Add an index to a bucket.
     * <p>
     * Validates the bucket schema, writes the index metadata, checks uniqueness for unique indexes,
     * adds the index to all snapshots, creates the index on the table and validates the schema again.
     *
     * @param bucketName              The name of the bucket to add the index to
     * @param indexDescription        The description of the index to add
     * @throws                        IndexAlreadyExists  Thrown if that index already exists
     * @throws                        UniqueIndexCreationFailedException Thrown when uniqueness check finds duplicates
     */
    @Override
    public void addIndexToBucket(String bucketName, ColumnSetDescription indexDescription)
            throws IndexAlreadyExists, UniqueIndexCreationFailedException {

        Preconditions.checkNotNull(bucketName, "bucketName can't be null");

        Preconditions.checkNotNull(indexDescription, "must supply indexDescription");
        BucketDescription.validateIdentifier("index", indexDescription.getName());

        OracleBucket bucket = getBucket(bucketName);
        Preconditions.checkArgument(null != bucket, "bucket '" + bucketName + "' doesn't exist");


        // Validate the schema before changing it.
        try {
            // The bucket schema must validate before any change; a mismatch aborts before anything
            // is written.
            OracleBucketSchemaValidator.IndexResult res = OracleBucketSchemaValidator.areBucketIndexesValid(this, bucket.getDescription());
            if (!res.success()) {
                log.error("Schema for bucket {} is in an inconsistent state {}. Unable to modify it", bucketName, res);
                throw new KievInternalException("Invalid schema for bucket " + bucketName);
            }
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to connect to underlying store for add column", e);
        }

        if (null != bucket.getDescription().getIndex(indexDescription.getName())) {
            throw new IndexAlreadyExists(indexDescription.getName(),
                    String.format("Index '%s' already exists on bucket '%s'", indexDescription.getName(), bucket.getDescription().getName()), null);
        }

        // Every index column must already exist on the bucket; otherwise nothing is written.
        for (ColumnDescription<?> cd : indexDescription) {
            if (null == bucket.getDescription().getRowDescription().getDescription(cd.getName())) {
                throw new IllegalArgumentException("Column '" + cd.getName() + "' does not exist on bucket '"
                        + bucket.getDescription().getName() + "'");
            }
        }

        Connection conn = null;
        Map<String, Long> bucketToIndexID = null;
        Long indexID = null;
        try {
            conn = getConnection();

            // Case-insensitive maps, so index column names match the stored names whatever their
            // case.
            Map<String, Long> mapKeyColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, Long> mapValueColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

            getColumnNameMaps(conn, bucket.getID(), mapKeyColumns, mapValueColumns);
            // Metadata is written before any Oracle object. It supplies the index ID used in the
            // trigger name and in the cleanup calls below. bucketToIndexID stays null if
            // writeIndexMetadata itself throws.
            bucketToIndexID = writeIndexMetadata(conn, bucket.getDescription().getName(), bucket.getID(),
                    mapKeyColumns, mapValueColumns, Collections.singletonList(indexDescription));
            indexID = bucketToIndexID.get(indexDescription.getName());

            boolean online = true;

            if (indexDescription.isUnique()) {
                // Guard against duplicates with a trigger while the index is being added; the trigger
                // is dropped again when this method is done.
                createUniquenessTrigger(conn, bucket, indexDescription, bucketToIndexID);

                // Check the existing live rows for duplicates before creating the index.
                checkNewIndexUniqueness(conn, bucket, indexDescription);
                online = false;
            }

            // Set before the snapshots are updated, so they see the new index ID.
            indexDescription.setIndexID(indexID);

            // Add the new index to the snapshots.
            try (CompositeSqlSession session = sqlSessionVendor.startCompositeSession()) {
                OracleSnapshotUtils.addIndexToAllSnapshots(session, bucket.getDescription(), indexDescription);
            }

            // Create a normal index on the underlying table
            try {
                createIndex(conn, bucket.getDescription(), indexDescription, /* online = */ true, true);
            } catch (IndexAlreadyExists e) {
                // An existing index on the KievTxnID column is fine
                if(!indexDescription.isKievTxnId()){
                    // Only an index on KievTxnID may find an existing covering index; for any
                    // other index this aborts and the new metadata is removed.
                    throw e;
                }
                log.warn("Trying to create index for KievTxnId column but it already exists.", e);
            }

        } catch (SQLException | SqlSessionException  e) {
            String err = String.format("Couldn't add index '%s' to bucket '%s'", indexDescription.getName(),
                    bucket.getDescription().getName());
            log.error("{}", err, e);
            cleanupFailedIndex(conn, bucket, indexID);
            throw new KievInternalException(err, e);
        } catch (KievInternalException e) {
            String err = String.format("Couldn't add index '%s' to bucket '%s'", indexDescription.getName(),
                    bucket.getDescription().getName());
            log.error("{}", err, e);
            cleanupFailedIndex(conn, bucket, indexID);
            throw new KievInternalException(err);
        } catch (UniqueIndexCreationFailedException | IndexAlreadyExists e) {
            cleanupFailedIndex(conn, bucket, indexID);
            throw e;
        } catch (InsufficientPrivilegesException e) {
            // When the privilege failure came from writeIndexMetadata, bucketToIndexID is null and
            // that method's rollback has already discarded its rows. In that case nothing is
            // deleted here.
            cleanupPartialIndexMetadata(conn, bucket, indexDescription, bucketToIndexID);
            throw e;
        } finally {
            // Drop the uniqueness trigger whenever index metadata was written.
            dropUniquenessTrigger(conn, bucket.getID(), indexID);
            // Closed only after the trigger drop in this finally block, which needs the
            // connection.
            DBUtils.quietClose(conn);
        }

        // Validate the schema after the change.
        try {
            // The bucket is re-read so the post-change validation sees the metadata written above.
            OracleBucket updatedBucket = getBucket(bucketName);
            OracleBucketSchemaValidator.IndexResult res = OracleBucketSchemaValidator.areBucketIndexesValid(this, updatedBucket.getDescription());
            if (!res.success()) {
                log.error("Schema for bucket {} is in an inconsistent state {}. Unable to modify it", bucketName, res);
                throw new KievInternalException("Invalid schema for bucket " + bucketName);
            }
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to connect to underlying store for add column", e);
        }

    }

    /**
     * Cleanup after a failed index add operation
     */
    private void cleanupPartialIndexMetadata(Connection conn,
                                             OracleBucket bucket,
                                             ColumnSetDescription indexDescription,
                                             Map<String, Long> bucketToIndexID) {

        // There wasn't one, nothing to clean.
        if (bucketToIndexID != null) {
            Long indexID = bucketToIndexID.get(indexDescription.getName());
            if (indexID != null) {
                dropIndexMetadata(conn, bucket.getID(), indexID);
            }
        }
    }

    private void cleanupFailedIndex(Connection conn, OracleBucket bucket, Long indexID) {

        // There wasn't one, nothing to clean.
        if (indexID != null) {
            dropIndexMetadata(conn, bucket.getID(), indexID);
        }
    }

    private void checkNewIndexUniqueness(Connection conn, OracleBucket bucket, ColumnSetDescription indexDescription)
            throws UniqueIndexCreationFailedException {

        // Every column is read from KOL, so the first result row holds a complete live row for
        // readPartialRow to take the duplicate index values from.
        StringBuilder selectList = new StringBuilder("SELECT ");

        boolean firstOne = true;
        for (ColumnDescription cd : bucket.getDescription().getRowDescription().getAllColumnDescriptions()) {
            if (!firstOne) {
                selectList.append(", ");
            }
            firstOne = false;
            selectList.append("KOL.").append(cd.getName());
        }

        // Self-join the table on the index columns to find rows with equal index values.
        String sqlBucketName = dbConfig.getSchemaName() + "." + bucket.getDescription().getName();
        // Self-join of the table on the index columns. Example: for index (Email) on a bucket
        // keyed by Id, this builds KOL JOIN KOR ON (KOR.Email = KOL.Email), requires both rows to
        // be live and adds NOT (KOL.Id = KOR.Id). Both sides are limited to the newest version of
        // their Id.
        StringBuilder fromJoin = new StringBuilder("\n  FROM ").append(sqlBucketName).append(" KOL\n")
                .append("  JOIN ").append(sqlBucketName).append(" KOR ON (\n");
        firstOne = true;
        for (ColumnDescription cd : indexDescription) {
            if (!firstOne) {
                fromJoin.append("\n       AND ");
            } else {
                fromJoin.append("           ");
            }
            firstOne = false;

            // NULL \ NOT NULL causes quite a few problems for us, especially in this case, where we're
            // looking for the same value with null and non null; nulls typically represent the absence
            // of information in a database, so (A = NULL || A != NULL) are effectively both not true by
            // default (hence the need for the special IS NULL operator).

            if (cd.isNullable()) {
                // Two NULLs count as equal here. So two live rows that both lack a value in a
                // nullable index column are reported as duplicates.
                fromJoin.append("(KOR.").append(cd.getName()).append(" = KOL.").append(cd.getName());
                fromJoin.append(" OR (KOR.").append(cd.getName()).append(" IS NULL AND KOL.").append(cd.getName()).append(" IS NULL)");
                fromJoin.append(")");
            } else {
                fromJoin.append("KOR.").append(cd.getName()).append(" = KOL.").append(cd.getName());
            }

        }
        fromJoin.append(")\n");
        // Only live rows are compared. Together with the MAX(KievTxnID) conditions below, a key
        // whose newest version has KievLive 'N' takes no part in the check.
        StringBuilder where = new StringBuilder(" WHERE KOL.KievLive = 'Y'\n   AND KOR.KievLive = 'Y'\n");

        // A few rows are enough to report a violation.
        where.append("   AND RowNum <= 5\n");

        // Exclude pairs of versions of the same key.
        where.append("   AND NOT (");
        // This excludes pairing a row with itself or with another version of the same key. Only
        // rows with different keys can collide.
        boolean firstHRK = true;
        for (ColumnDescription cd : bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions()) {
            if (!firstHRK) {
                where.append(" AND ");
            }
            firstHRK = false;
            where.append("KOL.").append(cd.getName()).append(" = KOR.").append(cd.getName());
        }
        where.append(")\n");

        // The KievTxnID condition here is critical in environments where there are lots of overwrites,
        // as only the latest version of each row is compared.

        StringBuilder versionKOR = new StringBuilder("   AND KOR.KievTxnID = (SELECT MAX(KievTxnID) FROM ")
                .append(sqlBucketName).append(" KI WHERE ");
        StringBuilder versionKOL = new StringBuilder("   AND KOL.KievTxnID = (SELECT MAX(KievTxnID) FROM ")
                .append(sqlBucketName).append(" KI WHERE ");

        firstOne = true;
        for (ColumnDescription cd : bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions()) {
            if (!firstOne) {
                versionKOR.append(" AND ");
                versionKOL.append(" AND ");
            }
            firstOne = false;
            versionKOR.append("KI.").append(cd.getName()).append(" = KOR.").append(cd.getName());
            versionKOL.append("KI.").append(cd.getName()).append(" = KOL.").append(cd.getName());
        }
        versionKOR.append(")\n");
        versionKOL.append(")\n");

        String command = selectList.toString() + fromJoin.toString() + where.toString() + versionKOR.toString() + versionKOL.toString();

        log.debug("checkNewIndexUniqueness: statement = \n{}", command);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(command);
            // Only the first row is read; the RowNum cap stops the database from producing more of
            // the join.
            if (rs.next()) {
                String err = String.format("Duplicate values found in bucket '%s' when creating index '%s'", bucket.getDescription().getName(),
                        indexDescription.getName());
                log.error(err);
                ColumnValueSet cvs = OracleBucket.readPartialRow(indexDescription, rs);
                throw new UniqueIndexCreationFailedException(err, indexDescription.getName(), bucket.getDescription().getName(), cvs);
            }
        } catch (SQLException e) {
            String err = String.format("Couldn't find duplicates in bucket '%s'", bucket.getDescription().getName());
            log.error(err, e);
            throw new KievInternalSQLException(err, command, e);
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(stmt);
        }

    }

    /**
     * Get column descriptions as maps of names, either as Values or Keys
     *
     * @param conn             The connection to work on.
     * @param bucketID         The bucket ID to look up metadata
     * @param mapKeyColumns    Map in which to add key metadata
     * @param mapValueColumns  Map in which to add value metadata
     * @throws SQLException        If something went wrong
     */
    private void getColumnNameMaps(Connection conn, long bucketID, Map<String, Long> mapKeyColumns, Map<String, Long> mapValueColumns)
            throws SQLException {
        // Side tags each row: 1 for a value column, 2 for a key column. "~" is replaced with the
        // schema name before the statement is prepared.
        final String QUERY = "   SELECT 1 AS Side, ValueID, Name\n" +
                "     FROM ~.KievBucketValues\n" +
                "    WHERE BucketID = ?\n" +
                "UNION ALL \n" +
                "   SELECT 2 AS Side, KeyID, Name\n" +
                "     FROM ~.KievBucketKeys\n" +
                "    WHERE BucketID = ?";
        // Qualify the tables with the schema name.
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(QUERY.replace("~", dbConfig.getSchemaName()));
            // Both halves of the UNION ALL filter on the same bucket ID.
            pstmt.setLong(1, bucketID);
            pstmt.setLong(2, bucketID);

            rs = pstmt.executeQuery();
            while (rs.next()) {
                int ordinal = 1;
                int side = rs.getInt(ordinal++);
                long id = rs.getLong(ordinal++);
                String name = rs.getString(ordinal++);
                if (side == 1) {
                    mapValueColumns.put(name, id);
                } else if (side == 2) {
                    mapKeyColumns.put(name, id);
                } else {
                    // Any other Side value stops with an IllegalStateException.
                    throw new IllegalStateException("Got unexpected Side number " + side + " when reading column information for bucket ID " + bucketID);
                }
            }
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(pstmt);
        }
    }

    /**
     * Add a new column to the table. Only nullable columns can be added.
     *
     * @param  bucketName              The name of the bucket to add the column to
     * @param  columnDescription       The description of the new column; it must be nullable
     * @throws ColumnAlreadyExists     Thrown if the column already exists on the bucket
     */
    @Override
    public void addColumnToBucket(String bucketName, ColumnDescription columnDescription) throws ColumnAlreadyExists {

        Preconditions.checkNotNull(bucketName, "bucketName can't be null");

        Preconditions.checkNotNull(columnDescription, "must supply columnDescription");

        OracleBucket bucket = getBucket(bucketName);
        Preconditions.checkArgument(null != bucket, "bucket '" + bucketName + "' doesn't exist");

        BucketDescription.validateIdentifier("column", columnDescription.getName());

        BucketDescription bd = bucket.getDescription();

        // Validate the schema before changing it.
        try {
            OracleBucketSchemaValidator.BucketColumnResult res = OracleBucketSchemaValidator.areBucketColumnsValid(this, bd);
            if (!res.success()) {
                log.error("Schema for bucket {} is in an inconsistent state {}. Unable to modify it", bd.getName(), res);
                throw new KievInternalException("Invalid schema for bucket " + bd.getName());
            }
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to connect to underlying store for add column", e);
        }


        if (null != bd.getRowDescription().getDescription(columnDescription.getName())) {
            String err = String.format("Column '%s' already exists in bucket '%s'", columnDescription.getName(), bucket.getDescription().getName());
            log.error("{}", err);
            throw new ColumnAlreadyExists(bucketName, columnDescription.getName(), err);
        }

        // Only nullable columns can be added, because the rows already in the table get no value
        // for the new column.
        if (!columnDescription.isNullable()) {
            String err = String.format("New column '%s' for bucket '%s' is not nullable, and we can't add non-nullable columns.",
                    columnDescription.getName(), bucket.getDescription().getName());
            log.error("{}", err);
            throw new IllegalArgumentException(err);
        }

        String enableDedupCompCmd = "";

        if (columnDescription.getDataType() == DataType.BLOB ||
                columnDescription.getDataType() == DataType.CLOB) {
            enableDedupCompCmd = "LOB (" + columnDescription.getName() + ") STORE AS SECUREFILE (COMPRESS)";
        }

        final String ALTER_TABLE = "ALTER TABLE " + dbConfig.getSchemaName() + "." + bucket.getDescription().getName() + "\n"
                + " ADD " + columnDescription.getName() + ' ' + columnDescription.getSQLType() + '\n'
                + enableDedupCompCmd + '\n';

        Connection conn = null;
        Statement stmt = null;
        // This is client-side time, whereas createBucketMetadata takes WhenCreated from the
        // database.
        Date whenCreated = new Date();

        // The snapshots are updated in their own session before the column metadata and the table
        // change.
        try (CompositeSqlSession session = sqlSessionVendor.startCompositeSession();) {
            OracleSnapshotUtils.addColumnToAllSnapshots(session, bucket.getDescription(), columnDescription);
        } catch (SqlSessionException e) {
            throw new KievInternalSQLException("Couldn't add new column to snapshots", "", e);
        }

        try {
            conn = getConnection();

            try {
                // The new column goes after the highest existing ValueOrder; with orders 1 to 4 it
                // gets 5.
                int topValueOrder = getTopValueOrder(conn, bucket.getID());
                insertValueColumn(conn, bucket.getID(), whenCreated, Collections.singletonList(columnDescription), topValueOrder + 1);
            } catch (SQLException e) {
                DBUtils.quietRollback(conn);

                if (DBUtils.isInsufficientPrivilegesException(e)) {
                    String err = "Insufficient privileges to add metadata for new column '"
                            + columnDescription.getName() + "'";
                    log.error("{}", err);
                    throw new InsufficientPrivilegesException(err, e);
                } else {
                    String err = "Couldn't add metadata for new column '"
                            + columnDescription.getName() + "'";
                    log.error("{}", err);
                    throw new KievInternalException(err, e);
                }

            }
            try {

                stmt = conn.createStatement();
                // Oracle commits the open transaction implicitly before a DDL statement, even one
                // that then fails. So once ALTER TABLE runs, the metadata row inserted above is
                // already committed and the rollback below cannot remove it. dropColumnFromBucket
                // deletes that row explicitly and commits.
                stmt.execute(ALTER_TABLE);

            } catch (SQLException e) {
                log.error("ALTER TABLE failed to add column '{}' on bucket '{}'", columnDescription.getName(), bucketName, e);

                // Remove the column metadata written above.
                DBUtils.quietRollback(conn);
                // dropColumnFromBucket commits its delete. If it fails, its exception replaces the
                // ALTER TABLE error.
                dropColumnFromBucket(conn, bucket.getID(), columnDescription.getName());
                throw new KievInternalSQLException("Couldn't ALTER TABLE for new column", ALTER_TABLE, e);
            }
        } finally {
            DBUtils.quietClose(stmt);
            DBUtils.quietClose(conn);
        }

        // Validate the schema after the change.
        try {
            OracleBucket updatedBucket = getBucket(bucketName);
            OracleBucketSchemaValidator.BucketColumnResult res = OracleBucketSchemaValidator.areBucketColumnsValid(this, updatedBucket.getDescription());
            if (!res.success()) {
                log.error("Schema for bucket {} is in an inconsistent state {}. Unable to modify it", bd.getName(), res);
                throw new KievInternalException("Invalid schema for bucket " + bd.getName());
            }
        } catch (SqlSessionException e) {
            throw new KievInternalException("Failed to connect to underlying store for add column", e);
        }
    }

    /**
     * Find current biggest Value Order, filter on bucket ID
     * @param conn   The connection to work on
     * @param bucketID The bucket ID to find max value for
     * @return  The max number, or 0 if there are none
     * @throws SQLException Thrown on SQL error.
     */
    private int getTopValueOrder(Connection conn, long bucketID) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final String GET_TOP = "SELECT MAX(ValueOrder) FROM " + dbConfig.getSchemaName() + ".KievBucketValues WHERE BucketID = ?";
        try {
            pstmt = conn.prepareStatement(GET_TOP);
            pstmt.setLong(1, bucketID);
            rs = pstmt.executeQuery();

            // MAX over no rows still returns one row holding NULL. This branch is reached only if
            // no row comes back at all.
            if (!rs.next()) {
                String ERR = "Couldn't get nextVal row from TransactionID sequence";
                log.error("Couldn't get nextVal row from TransactionID sequence");
                throw new IllegalStateException("Couldn't get nextVal row from TransactionID sequence");
            }

            int max = rs.getInt(1);
            // NULL means the bucket has no value columns yet, so the next column gets ValueOrder
            // 1.
            if (rs.wasNull()) {
                max = 0;
            }

            return max;

        } catch (SQLException e) {
            log.error("Couldn't get highest ValueOrder for column metadata insert", e);
            throw new KievInternalSQLException("Couldn't get highest ValueOrder for column metadata insert", GET_TOP, e);
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(pstmt);
        }
    }

    /**
     * Delete a column metadata by bucket and column name
     * if we couldn't add a column properly.
     * @param conn        The connection to work on
     * @param bucketID    The ID from which we should drop the column
     * @param columnName  The name of the column to delete
     */
    private void dropColumnFromBucket(Connection conn, long bucketID, String columnName) {
        PreparedStatement pstmt = null;
        // The name is matched case-insensitively, like the duplicate check in addColumnToBucket.
        final String DROP_VALUE_COLUMN = "DELETE FROM " + dbConfig.getSchemaName() + ".KievBucketValues " +
                "WHERE BucketID = ? AND UPPER(Name) = UPPER(?)";

        try {
            pstmt = conn.prepareStatement(DROP_VALUE_COLUMN);
            pstmt.setLong(1, bucketID);
            pstmt.setString(2, columnName);
            pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            log.error("Couldn't delete from KievBucketValues to clean up failed ALTER", e);
            throw new KievInternalSQLException("Couldn't delete from KievBucketValues to clean up failed ALTER",
                    DROP_VALUE_COLUMN, e);
        } finally {
            DBUtils.quietClose(pstmt);
        }
    }

    /**
     * Drop a bucket from the data store. This drops the metadata for the bucket and also drops the underlying table,
     * including any data.
     *
     * @param bucketName The name of the bucket to drop. There's no namespace stuff here, at least not this drop.
     * @return true if the table or the metadata of the bucket was deleted.
     * @throws BucketNotFound  Thrown if the specified bucket doesn't exist.
     */
    @Override
    public boolean dropBucket(String bucketName) throws BucketNotFound {

        // Block potential SQL injection, at least for unquoted operations like this one.
        Preconditions.checkArgument(-1 == bucketName.indexOf('.'));
        // bucketName must not be null; the dot check above already dereferences it.
        BucketDescription.validateIdentifier("bucket", bucketName);

        StringBuilder command = new StringBuilder("DROP TABLE ").append(dbConfig.getSchemaName()).append('.').append(bucketName);

        Statement stmt = null;
        int updatedCount;
        boolean tableFound = false;
        try (CompositeSqlSession session = startCompositeSqlSession();) {
            // Drop the actual table from Oracle; a missing table is tolerated.
            try {
                // A missing table is tolerated, so leftover metadata can still be removed.
                // tableFound records whether the DROP succeeded.
                session.withDDL(ddls -> {
                    ddls.executeDDL(new DDL("Drop bucket table", command.toString()), false);
                    return null;
                });
                log.info("Bucket '{}' dropped from data store '{}'", bucketName, cfg.getStoreName());
                tableFound = true;
            } catch (SqlSessionTableDoesNotExistException x) {
                log.warn("deleteBucket '{}': didn't find an underlying Oracle table in data store '{}'",
                        bucketName, cfg.getStoreName());
            } catch (SqlSessionInsufficientPrivilegesException x) {
                String err = String.format("Insufficient privileges to drop bucket '%s'", bucketName);
                log.info(err, x);
                throw new InsufficientPrivilegesException(err, x);
            } catch (SqlSessionException x) {
                throw new KievInternalException("Failed to dropBucket '" + bucketName + "'", x);
            }

            // Auto sequences are removed before the KievBuckets row. Both their lookup and their
            // delete find the bucket ID through KievBuckets by name.
            dropAutoSequencesForBucket(session, bucketName);

            SqlStatement delete = SqlStatement.forTemplate("DELETE FROM KievBuckets WHERE UPPER(Name) = UPPER(:name)")
                    .statementID("dropBucketFromMetadata")
                    .bindString("name", bucketName)
                    .build();

            // Delete the underlying metadata for the bucket.
            updatedCount = session.withReadWrite(rws -> rws.executeUpdate(delete));

            if (updatedCount != 1) {
                log.warn("deleteBucket '{}': didn't find Kiev metadata for the bucket in data store '{}'",
                        bucketName, cfg.getStoreName());
            }
            // BucketNotFound is thrown only when neither a table nor a metadata row existed.
            // Deleting more than one metadata row only produces the warning above.
            if (0 == updatedCount && !tableFound) {
                log.error("deleteBucket: bucket not found");
                throw new BucketNotFound(bucketName, cfg.getStoreName());
            }

        } catch (SqlSessionException x) {
            log.error("deleteBucket: SQL Exception", x);
            throw new KievInternalException("Failed to dropBucket '" + bucketName + "'", x);
        }

        // The result is true if either the table or the metadata was removed.
        return updatedCount > 0 || tableFound;
    }

    public void doDropIndex(@NonNull String bucketName, @NonNull String indexName, boolean pretend)
            throws BucketNotFound, IndexNotFound {
        requireNonNull(bucketName, "bucketName");
        requireNonNull(indexName, "indexName");

        // Metadata is handled first, then the Oracle index. With pretend set, both steps only log.
        try (CompositeSqlSession session = startCompositeSqlSession()) {
            // Validate bucket name
            Optional<Long> bucketIdMaybe = session.withReadOnly(s -> getBucketId(s, bucketName));
            if (! bucketIdMaybe.isPresent()) {
                throw new BucketNotFound(bucketName, getConfig().getStoreName());
            }
            long bucketId = bucketIdMaybe.get();

            // Delete index metadata
            Optional<Pair<Long, Long>> indexIdMaybe = session.withReadOnly(s -> getIndexId(s, indexName));
            // Missing metadata only logs, so an Oracle index without catalog data can still be
            // dropped.
            if (! indexIdMaybe.isPresent()) {
                log.info("Cannot find index '{}' in Kiev metadata.", indexName);
            } else {
                // Make sure the index belongs to the bucket.
                long associatedBucketId = indexIdMaybe.get().getKey();
                // The index metadata must belong to the named bucket; otherwise nothing is
                // deleted.
                if (associatedBucketId != bucketId) {
                    throw new IllegalArgumentException(String.format("Index '%s' doesn't belong to bucket '%s'", indexName, bucketName));
                }
                long indexId = indexIdMaybe.get().getValue();
                log.info("About to drop index metadata: indexId={}, bucketId={}", indexId, bucketId);
                if (!pretend) {
                    session.withReadWrite(s -> dropIndexMetadata(s.getConnection(), bucketId, indexId));
                } else {
                    log.info("Pretend: no action was taken!");
                }
            }

            // Now drop the index in Oracle
            Optional<String> tableNameMaybe = session.withReadOnly(s -> getTableNameOfIndex(s, indexName));
            // IndexNotFound depends only on Oracle's catalog for the configured schema. When not
            // pretending, the metadata has already been deleted at this point.
            if (! tableNameMaybe.isPresent()) {
                throw new IndexNotFound(indexName, bucketName, getConfig().getStoreName());
            } else {
                if (!tableNameMaybe.get().equalsIgnoreCase(bucketName)) {
                    throw new IllegalArgumentException(String.format("Index '%s' belongs to table '%s' instead of '%s'.",
                            indexName,  tableNameMaybe.get(), bucketName));
                }

                log.info("About to drop index '{}' in oracle.", indexName);
                if (!pretend) {
                    String drop = "DROP INDEX " + indexName + " ONLINE";
                    session.withDDL(s -> {
                        s.executeDDL(new DDL(drop, drop), false);
                        return null;
                    });
                    log.info("Index {} is dropped in oracle.", indexName);
                } else {
                    log.info("Pretend: no action was taken!");
                }
            }
        } catch (SqlSessionInsufficientPrivilegesException x) {
            String err = String.format("Insufficient privileges to drop index '%s'", indexName);
            log.info(err, x);
            throw new InsufficientPrivilegesException(err, x);
        } catch (SqlSessionException x) {
            throw new KievInternalException("Failed to dropIndex '" + indexName + "'", x);
        }
    }

    private Optional<Long> getBucketId(@NonNull SqlSession session, @NonNull String bucketName)
            throws SqlSessionException {
        requireNonNull(session, "session");
        requireNonNull(bucketName, "bucketName");

        SqlStatement sql = SqlStatement.forTemplate("SELECT bucketId FROM KievBuckets WHERE UPPER(NAME) = :name")
                .statementID("Get bucket Id")
                .bindString("name", bucketName.toUpperCase())
                .build();
        // Only the first matching row is used.
        return session.selectFirst(sql, rs -> rs.getLong(1));
    }

    private Optional<Pair<Long, Long>> getIndexId(@NonNull SqlSession session, @NonNull String indexName)
            throws SqlSessionException {
        requireNonNull(session, "session");
        requireNonNull(indexName, "indexName");

        SqlStatement sql = SqlStatement.forTemplate("SELECT bucketId, indexId FROM KievIndexes WHERE UPPER(indexName) = :indexName")
                .statementID("Get indexId Id")
                .bindString("indexName", indexName.toUpperCase())
                .build();
        return session.selectFirst(sql, rs -> Pair.of(rs.getLong(1), rs.getLong(2)));
    }

    private Optional<String> getTableNameOfIndex(@NonNull SqlSession session, @NonNull String indexName)
            throws SqlSessionException {
        requireNonNull(session, "session");
        requireNonNull(indexName, "indexName");

        // ALL_INDEXES is restricted to indexes owned by the configured schema, compared
        // upper-cased.
        SqlStatement sql = SqlStatement.forTemplate("SELECT TABLE_NAME FROM ALL_INDEXES WHERE " +
                "UPPER(INDEX_NAME) = :indexName and UPPER(OWNER) = :owner")
                .statementID("Get index table name")
                .bindString("indexName", indexName.toUpperCase())
                .bindString("owner", getDbConfig().getSchemaName().toUpperCase())
                .build();
        return session.selectFirst(sql, rs -> rs.getString(1));
    }

    /**
     * On bucket creation failure, clean up the bucket metadata to be logically consistent
     *
     * @param conn        Existing connection to work on
     * @param bucketID    The bucket ID for the bucket to remove
     */
    private void dropBucketMetadata(Connection conn, long bucketID) {

        if (bucketID == -1) {
            // There was no bucket, so nothing to clean
            return;
        }

        String sql = "DELETE FROM " + dbConfig.getSchemaName() + ".KievBuckets WHERE BucketID = ?";

        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(1, bucketID);
            pstmt.executeUpdate();
            // Commits the delete. Errors are only logged, so the caller's original exception
            // propagates.
            conn.commit();
        } catch (SQLException x) {
            log.error("Failed to cleanup metadata for bucket ID {}", bucketID, x);
        } finally {
            DBUtils.quietClose(pstmt);
        }
    }

    /**
     * Delete the metadata of an index
     *
     * @param conn        Existing connection to work on
     * @param bucketID    The bucket ID the index belongs to
     * @param indexID     The ID of the index to clean up
     * @return            The number of deleted rows, or 0 on SQL error
     */
    private int dropIndexMetadata(Connection conn, long bucketID, long indexID) {

        final String INDEX_DELETE = "DELETE FROM " + dbConfig.getSchemaName() + ".KievIndexes WHERE BucketID = ? AND IndexID = ?";

        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(INDEX_DELETE);
            pstmt.setLong(1, bucketID);
            pstmt.setLong(2, indexID);
            int updated = pstmt.executeUpdate();
            // Commits immediately and returns the number of deleted rows, or 0 after a logged
            // error.
            conn.commit();
            return updated;
        } catch (SQLException x) {
            log.error("Failed to cleanup metadata for bucket ID {}", bucketID, x);
            return 0;
        } finally {
            DBUtils.quietClose(pstmt);
        }

    }

    /**
     * Create a trigger that rejects inserts and updates duplicating the values of a unique index.
     * @param conn                      The connection to work on
     * @param bucket                    The bucket of the index
     * @param indexDescription          The index to check:
     * @param bucketToIndexID           Map of index names to index IDs
     */
    private void createUniquenessTrigger(Connection conn, OracleBucket bucket, ColumnSetDescription indexDescription,
                                         Map<String, Long> bucketToIndexID) {

        // The map must hold the index name; unboxing a missing entry throws.
        long indexID = bucketToIndexID.get(indexDescription.getName());
        // The name follows KUT_<bucketID>_<indexID>, for example KUT_12_34. dropUniquenessTrigger
        // rebuilds the same suffix, so the two formats must change together.
        final String TRIGGER_NAME = String.format("%s.KUT_%d_%d", dbConfig.getSchemaName(), bucket.getID(), indexID);

        String bucketNameSQL = dbConfig.getSchemaName() + "." + bucket.getDescription().getName();

        // The trigger fires before each inserted or updated row and counts live rows of the table
        // that match it.
        final String createHeader = "CREATE TRIGGER " + TRIGGER_NAME + "\n" +
                "BEFORE INSERT OR UPDATE\n" +
                "ON " + bucketNameSQL + "\n" +
                "REFERENCING NEW AS KievNewRows\n" +
                "FOR EACH ROW\n" +

                "\nDECLARE\n" +
                "    v_foundCount NUMBER(19);\n" +
                "\n" +
                "BEGIN\n" +
                "    SELECT COUNT(1) INTO v_foundCount\n" +
                "      FROM " + bucketNameSQL + " KO\n" +
                "      WHERE KievLive = 'Y'\n";

        // -20999 lies in Oracle's range for application-defined errors; raising it fails the
        // triggering statement.
        final String createTrailer =
                "    IF v_foundCount > 0 THEN\n" +
                        "        RAISE_APPLICATION_ERROR(-20999, 'Couldn''t insert duplicated value! ' || :KievNewRows." +
                        indexDescription.stream().map(ColumnDescription::getName).collect(Collectors.joining(" || ', ' || :KievNewRows.")) + " );\n" +
                        "    END IF;\n" +
                        "END;";

        // Version subselect and exclusion clause for the primary key:

        StringBuilder selfExclusion = new StringBuilder("      AND NOT (");

        StringBuilder versionSubselect = new StringBuilder("      AND KO.KievTxnID = (SELECT MAX(KievTxnID) FROM ")
                .append(bucketNameSQL).append(" KI WHERE ");

        boolean firstVersion = true;
        for (ColumnDescription<?> cd : bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions()) {
            if (firstVersion) {
                firstVersion = false;
            } else {
                versionSubselect.append(" AND ");
                selfExclusion.append(" AND ");
            }
            versionSubselect.append("KI.").append(cd.getName());
            versionSubselect.append(" = KO.").append(cd.getName());
            selfExclusion.append("KO.").append(cd.getName());
            selfExclusion.append(" = :KievNewRows.").append(cd.getName());
        }
        versionSubselect.append(")\n");

        StringBuilder dupeCheck = new StringBuilder();
        for (ColumnDescription cd : indexDescription) {
            dupeCheck.append("       AND ");

            if (cd.isNullable()) {
                dupeCheck.append("(KO.").append(cd.getName()).append(" = :KievNewRows.").append(cd.getName());
                dupeCheck.append(" OR (KO.").append(cd.getName()).append(" IS NULL AND :KievNewRows.").append(cd.getName()).append(" IS NULL)");
                dupeCheck.append(")");
            } else {
                dupeCheck.append("KO.").append(cd.getName()).append(" = :KievNewRows.").append(cd.getName());
            }
        }
        dupeCheck.append("\n");
        selfExclusion.append(");\n");

        String statement = createHeader + versionSubselect + dupeCheck + selfExclusion + createTrailer;
        log.debug(statement);


        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(statement);
        } catch (SQLException e) {
            String err = String.format("Failed to create uniqueness trigger '%s'", TRIGGER_NAME);
            log.error(err, e);
            throw new KievInternalSQLException(err, statement, e);
        } finally {
            DBUtils.quietClose(stmt);
        }
    }

    private void dropUniquenessTrigger(Connection conn, long bucketID, Long indexID) {
        // A null indexID means no index metadata and therefore no trigger was created.
        if (indexID != null) {
            final String TRIGGER_NAME = String.format("KUT_%d_%d", bucketID, indexID);
            final String TRIGGER_DROP = "DROP TRIGGER " + TRIGGER_NAME;

            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                // Failure is only logged. This runs from a finally block and must not replace the
                // original exception.
                stmt.execute(TRIGGER_DROP);
            } catch (SQLException x) {
                log.error("Failed to cleanup uniqueness trigger {}", TRIGGER_NAME);
            } finally {
                DBUtils.quietClose(stmt);
            }
        }
    }

    /**
     * Related to dropBucket: removes all auto-sequences used for a bucket that no other bucket references.
     * @param session   session needed
     * @param bucketName    Name of the bucket in concern
     * @return      true on success.
     */
    private boolean dropAutoSequencesForBucket(CompositeSqlSession session, String bucketName) {
        try {
            // Read before the catalog rows are deleted; afterwards the list would be empty.
            List<Pair<Long, RowDescription.SequenceColumnDescription>> autoSequences = session.withReadOnly(rws -> {
                return getAutoSequences(rws, bucketName);
            });

            // Remove all auto-sequence catalog records of the bucket.
            SqlStatement delete = SqlStatement.forTemplate(Joiner.on("\n")
                    .join("DELETE FROM KievAutoSequences",
                            "WHERE BucketID IN (",
                            "   SELECT BucketID FROM KievBuckets WHERE UPPER(Name) = :name",
                            ")"))
                    .statementID("dropAutoSequenceMetadata")
                    .bindString("name", bucketName.toUpperCase().trim())
                    .build();

            try {
                // If this delete fails, the counts below still include this bucket's own rows, so
                // every sequence is kept.
                session.withReadWrite(rws -> rws.executeUpdate(delete));
            } catch (SqlSessionException x) {
                // Failing to remove the auto-sequence records is only logged.
                log.error("Failed to clean up auto-sequence metadata for bucket : {}", bucketName, x);
            }

            // References are counted by sequence name after this bucket's rows are gone. Example:
            // two buckets share Seq1; dropping one leaves a count of 1 and Seq1 stays.
            final String countSql = "SELECT count(*) AS count FROM KievAutoSequences" +
                    " WHERE SequenceID IN" +
                    " (SELECT SequenceID FROM KievSequences WHERE UPPER(Name) = :name)";

            // For each auto sequence of the bucket, look for remaining references from other buckets.
            for (Pair<Long, RowDescription.SequenceColumnDescription> bucketAndAutoSeq : autoSequences) {
                Preconditions.checkNotNull(bucketAndAutoSeq.getLeft());
                Preconditions.checkNotNull(bucketAndAutoSeq.getRight());
                RowDescription.SequenceColumnDescription scd = bucketAndAutoSeq.getRight();

                // Let the database count the references.
                SqlStatement select = SqlStatement.forTemplate(countSql)
                        .statementID("countSequenceInstances")
                        .bindString("name", scd.getSequenceName().toUpperCase().trim())
                        .build();

                Optional<Long> count = session.withReadOnly(ros -> ros.selectFirst(select, rs -> rs.getLong("COUNT")));
                if (count.isPresent() && count.get() > 0) {
                    log.info("Skipping deletion of auto-sequence {}, still referenced by another table", scd.getSequenceName());
                    continue;
                }

                try {
                    // The sequence is dropped only when no other bucket references it.
                    dropSequence(session, scd.getSequenceName());
                } catch (SequenceNotFound x) {
                    // ...which is fine.
                    log.info("Auto-sequence already deleted : {}.{} -> sequence {}",
                            bucketName, scd.getName(), scd.getSequenceName());
                }
            }
            return true;
        } catch (SqlSessionException x) {
            String msg = String.format("Failed to cleanup auto-sequence metadata for bucket ID %s", bucketName);
            log.error(msg, x);
            throw new KievInternalException(msg, x);
        }

    }


    /**
     * Returns the current transaction ID of this data store.
     *
     * @return The current transaction ID at this point in time.
     */
    @Override
    public long getCurrentTransactionID() {
        return withReadOnlyUnchecked(this::getCurrentTransactionID);
    }
    /**
     * Returns the current transaction ID of this data store, read in the given session. Without a transactor
     * configuration it is read from KievTransactions, otherwise with the strategy of the configured transaction handler.
     *
     * @return The current transaction ID at this point in time.
     */
    public long getCurrentTransactionID(SqlSession session) {
        // Direct connections have no transactor configuration and read KievTransactions. Otherwise
        // the strategy comes from the transactor configuration of this kievId.
        if (null == transactorConfigProvider) {
            return GetMaxTransactionIdStrategy.READ_FROM_KIEV_TRANSACTIONS.getMaxTransactionId(session);
        } else {
            try {
                OracleTransactorConfiguration oracleTransactorConfiguration =
                        transactorConfigProvider
                                .getTransactorConfig(kievId);

                final OracleTransactionHandler transactionHandler =
                        OracleTransactionHandler.Factory.getTransactionHandler(oracleTransactorConfiguration);

                return transactionHandler.getGetMaxTransactionIdStrategy().getMaxTransactionId(session);
            } catch (ExecutionException e) {
                String msg = "SQL failure when getMaxTransactionCommitID";
                log.warn("Failed to load dynamic config ", e);
                throw new KievInternalException("SQL failure when getMaxTransactionCommitID", e);
            }
        }
    }

    /**
     * Gets the next value of the KievTransactionID sequence.
     * @param session The session to work on
     * @return The new transaction ID
     */
    long getNewTransactionID(SqlSession session) {
        // Each call advances the KievTransactionID sequence. SYS.DUAL yields exactly one row, so
        // an empty result is treated as an error.
        SqlStatement select = SqlStatement.forTemplate(
                String.format("SELECT %s.KievTransactionID.nextVal FROM SYS.DUAL", dbConfig.getSchemaName()))
                .statementID("getNewTransactionID")
                .build();

        try {
            Optional<Long> transactionID = session.selectFirst(select,
                    rs -> rs.getLong(1));

            return transactionID.orElseThrow(() -> {
                String err = "Couldn't get nextVal row from TransactionID sequence";
                log.error(err);
                return new IllegalStateException(err);
            });

        } catch (SqlSessionException e) {
            log.error("Failed to get new transaction id", e);
            throw new KievInternalSQLException("Failed to get new transaction id", select.sql(), e);
        }
    }

    /**
     * Create a new sequence
     *
     * @param sequenceDescription A full sequence description.
     * @return An OracleSequence object.
     * @throws SequenceAlreadyExists If the sequence already exists
     */
    @Override
    public Sequence createSequence(SequenceDescription sequenceDescription) throws SequenceAlreadyExists {

        try (CompositeSqlSession session = startCompositeSqlSession()) {
            long sequenceID;
            try {
                // The metadata row goes first. A duplicate name fails here with
                // SequenceAlreadyExists before any Oracle sequence exists, and getOrCreateSequence
                // relies on that for concurrent creators.
                SqlStatement insert = SqlStatement.forTemplate(Joiner.on("\n").join(
                        "INSERT INTO KievSequences",
                        "(Name, SequenceComment, WhenCreated, StartsWith, IncrementBy)",
                        "VALUES (:name, :comment, SYS_EXTRACT_UTC(SYSTIMESTAMP), :start, :increment)",
                        "RETURNING SequenceID INTO :idout"))
                        .statementID("createSequence")
                        .bindString("name", sequenceDescription.getName())
                        .bindString("comment", sequenceDescription.getComment())
                        .bindLong("start", sequenceDescription.getStartsWith())
                        .bindLong("increment", sequenceDescription.getIncrementBy())
                        .bindReturnParam("idout", Types.NUMERIC)
                        .build();

                sequenceID = session.withReadWrite(rws -> rws.executeUpdateAndReturn(insert, rs -> rs.getLong(1))
                        .orElseThrow(() -> new KievInternalException("Failed to insert new sequence row")));

                sequenceDescription.setSequenceID(sequenceID);
            } catch (SqlSessionDuplicateKeyException x) {
                String message = "sequence '" + sequenceDescription.getName() + "' already exists in data store '"
                        + cfg.getStoreName() + "'";
                log.error("{}", message);
                throw new SequenceAlreadyExists(sequenceDescription.getName(), message, x);
            } catch (SqlSessionException x) {
                throw new KievInternalException("Couldn't create metadata for sequence", x);
            }

            try {
                session.withDDL(ddls -> {
                    // Example: "CREATE SEQUENCE S.Orders_OrderNo START WITH 1 INCREMENT BY 1".
                    String command = String.format("CREATE SEQUENCE %s.%s START WITH %d INCREMENT BY %d",
                            dbConfig.getSchemaName(), sequenceDescription.getName(),
                            sequenceDescription.getStartsWith(), sequenceDescription.getIncrementBy());
                    ddls.executeDDL(new DDL("Create sequence", command), false);
                    return null;
                });
            } catch (SqlSessionException x) {
                // Creating the Oracle sequence failed; delete the metadata row written above.
                log.error("Unable to create sequence with exception", x);
                // The metadata row written above is removed, so a failed CREATE SEQUENCE leaves no
                // catalog entry for it.
                SqlStatement delete = SqlStatement.forTemplate("DELETE FROM KievSequences WHERE SequenceID = :id")
                        .statementID("deleteSequence")
                        .bindLong("id", sequenceID)
                        .build();

                session.withReadWrite(rws -> {
                    int deleted = rws.executeUpdate(delete);
                    // The delete is by primary key, so more than one deleted row stops with an
                    // IllegalStateException.
                    Preconditions.checkState(deleted <= 1, "Attempting to drop multiple sequences");
                    return deleted;
                });

                throw new KievInternalException("Sequence '" + sequenceDescription.getName() + "' already exists in database", x);
            }

            return new OracleSequence(sequenceDescription, this);
        } catch (SqlSessionException x) {
            throw new KievInternalException("Couldn't create sequence", x);
        }
    }

    @Override
    public Sequence getSequence(String sequenceName) {

        Preconditions.checkNotNull(sequenceName, "Must pass a sequence name");

        // An empty name returns null without querying; more than one match also returns null.
        if (0 == sequenceName.length()) {
            return null;
        }

        List<SequenceDescription> found = enumerateSequencesLimited(sequenceName);

        if (0 == found.size()) {
            return null;
        } else if (found.size() > 1) {
            log.error("Found more than one matching sequence for parameter '{}'", sequenceName);
            return null;
        }

        OracleSequence ob = new OracleSequence(found.get(0), this);

        return ob;
    }

    /**
     * Enumerate all sequences in Kiev.
     * @return A list of sequence descriptions corresponding to currently visible sequences in the data store.
     */
    @Override
    public List<SequenceDescription> enumerateSequences() {
        return enumerateSequencesLimited(null);
    }

    /**
     * Get sequences
     * @param sequenceName  null to get all sequences, or non-null to get ones that match this name
     * @return A list of sequences that match the search criteria.
     */
    private List<SequenceDescription> enumerateSequencesLimited(String sequenceName) {

        String limiter = "";
        if (null != sequenceName) {
            // The name is compared upper-cased and trimmed against UPPER(S.Name).
            limiter = "WHERE UPPER(S.Name) = ? ";
        }

        SqlStatement select = SqlStatement.forRaw(Joiner.on("\n").join(
                "SELECT SequenceID, Name, SequenceComment, WhenCreated, StartsWith, IncrementBy",
                "FROM KievSequences S", limiter))
                .statementID("enumerateSequences")
                .binder(stmt -> {
                    if (null != sequenceName) {
                        stmt.setString(1, sequenceName.toUpperCase().trim());
                    }
                })
                .build();

        ResultSetTransformer<SequenceDescription> transformer = rs -> SequenceDescription.builder()
                .setComment(rs.getString("SequenceComment"))
                .setName(rs.getString("Name"))
                .setId(rs.getLong("SequenceID"))
                .setStartsWith(rs.getLong("StartsWith"))
                .setIncrementBy(rs.getLong("incrementBy"))
                .build();

        try {
            return withReadWrite(session -> session.selectAsList(select, transformer));
        } catch (SqlSessionException e) {
            log.error("Failed to enumerateSequences: ", e);
            throw new KievInternalException("Failed to enumerateSequences", e);
        }
    }


    /**
     * Drop a sequence. This drops the Oracle sequence and removes its metadata.
     *
     * @param sequenceName The name of the sequence.
     * @return true if metadata was deleted, otherwise false;
     * @throws SequenceNotFound Thrown if neither the Oracle sequence nor its metadata was found.
     */
    @Override
    public boolean dropSequence(String sequenceName) throws SequenceNotFound {
        try (CompositeSqlSession session = startCompositeSqlSession()) {
            return dropSequence(session, sequenceName);
        } catch (SqlSessionException x) {
            throw new KievInternalException("Failed to dropSequence", x);
        }
    }

    /**
     * Drop sequence metadata + underlying oracle object
     * @param session       The session to work on
     * @param sequenceName  The name of the sequence
     * @return true if metadata was deleted, otherwise false
     * @throws SequenceNotFound Thrown if neither the Oracle sequence nor its metadata was found.
     */
    private boolean dropSequence(CompositeSqlSession session, String sequenceName) throws SequenceNotFound {
        // The Oracle sequence is dropped first. A missing one is recorded rather than treated as a
        // failure, so orphaned metadata can still be removed.
        StringBuilder command = new StringBuilder("DROP SEQUENCE ").append(dbConfig.getSchemaName()).append('.').append(sequenceName);

        // Drop the Oracle sequence first, then the metadata.
        boolean oraSequenceNotFound = false;
        try {
            session.withDDL(ddls -> {
                ddls.executeDDL(new DDL("Drop sequence", command.toString()), false);
                return null;
            });
            log.info("Sequence '{}' dropped from data store '{}'", sequenceName, cfg.getStoreName());
        } catch (SqlSessionSequenceDoesNotExistException x) {
            oraSequenceNotFound = true;
        } catch (SqlSessionException x) {
            String msg = "Failed to dropSequence";
            log.error("Failed to dropSequence", x);
            throw new KievInternalSQLException("Failed to dropSequence", command.toString(), x);
        }

        final String statement = "DELETE FROM KievSequences WHERE UPPER(Name) = ?";

        SqlStatement delete = SqlStatement.forTemplate("DELETE FROM KievSequences WHERE UPPER(Name) = :name")
                .statementID("dropSequenceMetadata")
                .bindString("name", sequenceName.toUpperCase().trim())
                .build();

        int count;
        try {
            count = session.withReadWrite(rws -> rws.executeUpdate(delete));

            // If we didn't do one or the other, throw up. If we did as intended, return.

            if (0 == count && oraSequenceNotFound) {
                // SequenceNotFound is thrown only when neither the Oracle sequence nor a metadata
                // row existed.
                throw new SequenceNotFound(sequenceName, cfg.getStoreName());
            }
        } catch (SqlSessionException x) {
            String msg = "Failed to dropSequence";
            log.error("Failed to dropSequence", x);
            throw new KievInternalSQLException("Failed to dropSequence", statement, x);
        }

        return count > 0;
    }

    //
    // Local utilities for DB interaction. These are all interactive, as in, you have to supply a transaction.
    //

    /**
     * Interactive method to write the bucket to the metadata tables.
     *
     * @param bd  Description of the bucket
     * @return    The bucket ID generated for the bucket
     * @throws BucketAlreadyExists  if a bucket of that name already exists.
     */
    private long createBucketMetadata(Connection conn, BucketDescription bd) throws BucketAlreadyExists, IndexAlreadyExists {
        OraclePreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, Long> mapKeyColumns = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER);

        // First, create the bucket and get an ID

        final String INSERT_INTO_KIEVBUCKETS = "INSERT INTO " + dbConfig.getSchemaName() + ".KievBuckets" +
                " (Name, BucketComment, WhenCreated, GCEnabled, MaxGarbageAge, CurrentModCount, " +
                "StatsLastCollectedModCount, StatsModFrequency) " + "\n     VALUES " +
                "(?, ?, SYS_EXTRACT_UTC(SYSTIMESTAMP), ?, ?, 0, 0, -1) " +
                "\n  RETURNING BucketID, WhenCreated INTO ?, ?";

        long bucketID;
        Date whenCreated;
        try {
            // RETURNING ... INTO needs OraclePreparedStatement. The two return parameters take
            // ordinals 5 and 6, after the four bound values.
            stmt = (OraclePreparedStatement) conn.prepareStatement(INSERT_INTO_KIEVBUCKETS);
            int ordinal = 1;
            stmt.setString(ordinal++, bd.getName());
            stmt.setString(ordinal++, bd.getComment());
            stmt.setString(ordinal++, "N");     // GC disabled by default
            stmt.setLong(ordinal++, bd.getMinAgeAllowedGcInSeconds());

            stmt.registerReturnParameter(ordinal++, Types.NUMERIC);
            stmt.registerReturnParameter(ordinal++, Types.TIMESTAMP);

            stmt.executeUpdate();
            rs = stmt.getReturnResultSet();
            if (rs.next()) {
                bucketID = rs.getLong(1);
            } else {
                throw new IllegalStateException("Couldn't get key back from KievBuckets insert");
            }
            // The database-side UTC WhenCreated is reused for all key and value rows of the
            // bucket.
            whenCreated = DBUtils.getUTCDateFromColumn(rs, 2);
            rs.close();
            stmt.close();

        } catch (SQLException x) {
            DBUtils.quietRollback(conn);
            if (DBUtils.isDuplicateKeyException(x)) {
                String message = "bucket '" + bd.getName() + "' already exists in data store '"
                        + cfg.getStoreName() + "'";
                log.info(message);
                throw new BucketAlreadyExists(bd.getName(), message, x);
            }

            if (DBUtils.isInsufficientPrivilegesException(x)) {
                String message = "This user doesn't have permission to create buckets in data store '" + cfg.getStoreName() + "'; must be a KievMetadataManager user";
                log.info(message);
                throw new InsufficientPrivilegesException(message, x);
            }

            String err = String.format("SQLException while writing bucket catalog data for bucket '%s'", bd.getName());
            log.info(err, x);
            throw new KievInternalSQLException(err, INSERT_INTO_KIEVBUCKETS, x);
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(stmt);
        }

        // Create the stats lock row of the bucket.

        final String INSERT_INTO_KIEVSTATSLOCKS = "INSERT INTO " + dbConfig.getSchemaName() + ".KievBucketStatsLocks " +
                "(BucketID, LockCollectTime)\n VALUES (?, NULL)";
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(INSERT_INTO_KIEVSTATSLOCKS);
            int ordinal = 1;
            stmt.setLong(ordinal++, bucketID);
            stmt.executeUpdate();
        } catch (SQLException e) {
            String err = String.format("SQLException while writing identity catalog data for bucket '%s'", bd.getName());
            log.error(err, bd.getName(), e);
            DBUtils.quietRollback(conn);
            throw new KievInternalSQLException(err, INSERT_INTO_KIEVSTATSLOCKS, e);
        }

        final String INSERT_INTO_KIEVIDENTITIES = "INSERT INTO " + dbConfig.getSchemaName() + ".KievIdentities " +
                "(BucketID, Name, StartWith, IncrementBy, NextValue) VALUES (?, ?, ?, ?, ?)";

        try {

            RowDescription.IdentityColumnDescription icd = bd.getRowDescription().getIdentityColumn();
            // An identity row is written only when the bucket has an identity column, and its
            // NextValue starts at StartsWith.
            if (null != icd) {
                stmt = (OraclePreparedStatement) conn.prepareStatement(INSERT_INTO_KIEVIDENTITIES);
                int ordinal = 1;
                stmt.setLong(ordinal++, bucketID);
                stmt.setString(ordinal++, icd.getName());
                stmt.setLong(ordinal++, icd.getStartsWith());
                stmt.setLong(ordinal++, icd.getIncrementBy());
                stmt.setLong(ordinal++, icd.getStartsWith());
                stmt.executeUpdate();
            }
        } catch (SQLException x) {
            String err = String.format("SQLException while writing identity catalog data for bucket '%s'", bd.getName());
            log.error(err, bd.getName(), x);
            DBUtils.quietRollback(conn);
            throw new KievInternalSQLException(err, INSERT_INTO_KIEVIDENTITIES, x);
        }
        finally {
            DBUtils.quietClose(stmt);
        }

        Map<String, Long> mapValueColumns;

        // Key columns always start at the beginning
        try {
            // KeyOrder restarts at 1 for the HASH keys and again for the RANGE keys. Value columns
            // start at ValueOrder 1.
            insertKey(conn, dbConfig.getSchemaName(), bucketID, whenCreated, "HASH", bd.getRowDescription().getHashKeyDescriptions(), mapKeyColumns);
            insertKey(conn, dbConfig.getSchemaName(), bucketID, whenCreated, "RANGE", bd.getRowDescription().getRangeKeyDescriptions(), mapKeyColumns);
            mapValueColumns = insertValueColumn(conn, bucketID, whenCreated, bd.getRowDescription().getValueDescriptions(), 1);
        } catch (SQLException x) {
            String err = String.format("SQLException while writing catalog data for keys on bucket '%s'", bd.getName());
            log.error(err, bd.getName(), x);
            DBUtils.quietRollback(conn);
            throw new KievInternalException(err, x);
        } finally {
            DBUtils.quietClose(rs);
        }

        // All rows above share one transaction, committed here. Each step rolls back the whole
        // transaction when it fails.
        writeIndexMetadata(conn, bd.getName(), bucketID, mapKeyColumns, mapValueColumns, bd.getIndexes());
        try {
            conn.commit();
        } catch (SQLException x) {
            DBUtils.quietRollback(conn);
            log.error("SQLException while committing catalog data for bucket '{}'", bd.getName(), x);
            throw new KievInternalException("Failed to createBucketMetadata", x);
        }

        return bucketID;
    }

    /**
     * Internal method to write index metadata.
     *
     * @param conn        The connection to work on.
     * @param bucketName  The name of the bucket
     * @param bucketID    The bucket ID
     * @param mapKeyColumns    Key columns map from an existing table
     * @param mapValueColumns  Value columns map from an existing table
     * @param indexes     List of Indexes to add
     * @return            A Map of index names -> IDs
     * @throws IndexAlreadyExists  Thrown if an index is duplicated
     */
    private Map<String, Long> writeIndexMetadata(Connection conn, String bucketName, long bucketID, Map<String, Long> mapKeyColumns,
                                                 Map<String, Long> mapValueColumns, Collection<ColumnSetDescription> indexes)
            throws IndexAlreadyExists {
        // Keyed case-insensitively, so callers can look up the ID with any spelling of the index
        // name.
        Map<String, Long> mapIndexToID = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER);

        for (ColumnSetDescription csd : indexes) {
            OraclePreparedStatement indexStmt = null;
            OraclePreparedStatement indexColumnStmt = null;
            ResultSet rs = null;

            try {
                indexStmt = (OraclePreparedStatement) conn.prepareStatement("INSERT INTO " + dbConfig.getSchemaName() + ".KievIndexes" +
                        " (BucketID, IndexName, WhenCreated, IsUnique) VALUES (?, ?, SYS_EXTRACT_UTC(SYSTIMESTAMP), ?) " +
                        "  RETURNING IndexID, WhenCreated INTO ?, ?");

                indexStmt.setLong(1, bucketID);
                indexStmt.setString(2, csd.getName());
                indexStmt.setString(3, csd.isUnique() ? "Y" : "N");
                indexStmt.registerReturnParameter(4, Types.NUMERIC);
                indexStmt.registerReturnParameter(5, Types.TIMESTAMP);
                indexStmt.executeUpdate();

                rs = indexStmt.getReturnResultSet();
                if (false == rs.next()) {
                    throw new IllegalStateException("Couldn't get key back from KievIndexes insert");
                }
                long indexID = rs.getLong(1);
                rs.close();
                rs = null;
                indexStmt.close();
                indexStmt = null;

                indexColumnStmt = (OraclePreparedStatement) conn.prepareStatement("INSERT INTO " + dbConfig.getSchemaName() + ".KievIndexColumns" +
                        " (IndexID, Ordering, ValueID, KeyID) VALUES (?, ?, ?, ?)");

                // Ordering is 1-based and follows the index's column order.
                int order = 1;
                for (ColumnDescription cd : csd) {
                    int ordinal = 1;
                    indexColumnStmt.setLong(ordinal++, indexID);
                    indexColumnStmt.setInt(ordinal++, order);

                    // Each index column points to either a value ID or a key ID, with the other
                    // left NULL. A name found in neither map gets both NULL.
                    Long valueID = mapValueColumns.get(cd.getName());
                    if (null == valueID) {
                        indexColumnStmt.setNull(ordinal++, Types.NUMERIC);
                    } else {
                        indexColumnStmt.setLong(ordinal++, valueID);
                    }

                    Long keyID = mapKeyColumns.get(cd.getName());
                    if (null == keyID) {
                        indexColumnStmt.setNull(ordinal++, Types.NUMERIC);
                    } else {
                        indexColumnStmt.setLong(ordinal++, keyID);
                    }
                    indexColumnStmt.executeUpdate();
                    order++;
                }

                indexColumnStmt.close();
                indexColumnStmt = null;
                // Side effect: the description receives its new index ID.
                csd.setIndexID(indexID);
                mapIndexToID.put(csd.getName(), indexID);
            } catch (SQLException x) {
                // The rollback discards every uncommitted write on the connection, including
                // earlier indexes of this call and, during bucket creation, the bucket's own rows.
                DBUtils.quietRollback(conn);
                if (DBUtils.isDuplicateKeyException(x)) {
                    String message = "an index named '" + csd.getName() + "' already exists in DataStore '"
                            + cfg.getStoreName() + "'";
                    log.error(message);
                    throw new IndexAlreadyExists(csd.getName(), message, x);
                }
                if (DBUtils.isInsufficientPrivilegesException(x)) {
                    String message = "Insufficient privileges to create an index on '" + bucketName + "' in DataStore '" + cfg.getStoreName() + "'";
                    log.error(message);
                    throw new InsufficientPrivilegesException(message, x);
                }

                String err = String.format("SQLException while writing index catalog data for bucket '%s'", bucketName);
                log.error(err, x);
                throw new KievInternalException(err, x);
            } finally {
                DBUtils.quietClose(indexStmt);
                DBUtils.quietClose(indexColumnStmt);
                DBUtils.quietClose(rs);
            }
        }

        return mapIndexToID;
    }

    /**
     * Helper to insert a key column
     *
     * @param conn               Existing interactive connection to the database
     * @param schemaName         The name of the schema
     * @param bucketID           The bucket ID we're interested in
     * @param whenCreated        The timestamp of creation for bucket
     * @param keyType            The key type -- either "HASH" or "RANGE"
     * @param keyDescriptions    The set of key descriptions from the bucket; if this is a HASH key, we expect one -- for RANGE we may
     *                           have more.
     * @param nameMap            Map of names to IDs for the key field that we've constructed here.
     * @throws SQLException      Thrown if something goes wrong
     */
    private static void insertKey(Connection conn, String schemaName, long bucketID, Date whenCreated, String keyType,
                                  ColumnSetDescription keyDescriptions, Map<String, Long> nameMap) throws SQLException {
        if (null == keyDescriptions || 0 == keyDescriptions.size()) {
            return;
        }

        OraclePreparedStatement keyStmt = null;
        ResultSet rs = null;

        // KeyOrder is 1-based within one key type; range keys A, B get 1 and 2.
        int keyOrder = 1;
        try {
            keyStmt = (OraclePreparedStatement) conn.prepareStatement("INSERT INTO " + schemaName + ".KievBucketKeys" +
                    " (BucketID, Name, KeyType, KeyOrder, DataType, Length, Precision, Scale, Nullable, WhenCreated) " +
                    "\n     VALUES(?, ?, ?, ?, ?, ?, NULL, NULL, ?, ?) \n RETURNING KeyID INTO ?");
            for (ColumnDescription cd : keyDescriptions) {
                int ordinal = 1;
                keyStmt.setLong(ordinal++, bucketID);
                keyStmt.setString(ordinal++, cd.getName());
                keyStmt.setString(ordinal++, keyType);
                keyStmt.setInt(ordinal++, keyOrder);
                keyStmt.setString(ordinal++, cd.getDataType().name());
                if (null == cd.getMaxLength()) {
                    keyStmt.setNull(ordinal++, Types.NUMERIC);
                } else {
                    keyStmt.setInt(ordinal++, cd.getMaxLength());
                }
                keyStmt.setString(ordinal++, cd.isNullable() ? "Y" : "N");
                keyStmt.setTimestamp(ordinal++, new Timestamp(whenCreated.getTime()));
                keyStmt.registerReturnParameter(ordinal++, Types.NUMERIC);
                keyStmt.executeUpdate();
                // Side effect: the caller's column description receives the creation date.
                cd.setCreateDate(whenCreated);

                rs = keyStmt.getReturnResultSet();
                if (false == rs.next()) {
                    throw new IllegalStateException("Couldn't get KeyID back when creating key column '" + cd.getName());
                }
                long keyID = rs.getLong(1);
                nameMap.put(cd.getName(), keyID);
                ++keyOrder;
                rs.close();
                rs = null;
            }
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(keyStmt);
        }
    }

    /**
     * Insert value columns
     * @param conn               The connection to work on; method call must be self-commit
     * @param bucketID           The bucket ID to work on
     * @param whenCreated        The timestamp of creation
     * @param columns            The list of column descriptions
     * @param startingValueOrder Which value to start with for ValueOrder, appended in order across columns
     * @return                   Map of IDs for the new columns
     * @throws SQLException      SQL error
     */
    private Map<String, Long> insertValueColumn(Connection conn, long bucketID, Date whenCreated,
                                                Collection<ColumnDescription> columns, int startingValueOrder)
            throws SQLException {
        Map<String, Long> mapValueColumns = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER);

        // ValueOrder is consecutive from startingValueOrder; for example, 5 with two columns gives
        // 5 and 6.
        int valueOrder = startingValueOrder;
        // Prepared outside the try, so a failure here throws before there is anything to close.
        OraclePreparedStatement valueStmt = (OraclePreparedStatement)
                conn.prepareStatement("INSERT INTO " + dbConfig.getSchemaName() + ".KievBucketValues" +
                        " (BucketID, Name, ValueOrder, DataType, Length, Precision, Scale, Nullable, WhenCreated) " +
                        "     VALUES(?, ?, ?, ?, ?, NULL, NULL, ?, ?) RETURNING ValueID INTO ?");

        ResultSet rs = null;
        try {

            for (ColumnDescription cd : columns) {
                int ordinal = 1;
                valueStmt.setLong(ordinal++, bucketID);
                valueStmt.setString(ordinal++, cd.getName());
                valueStmt.setInt(ordinal++, valueOrder);
                valueStmt.setString(ordinal++, cd.getDataType().name());
                if (null == cd.getMaxLength()) {
                    valueStmt.setNull(ordinal++, Types.NUMERIC);
                } else {
                    valueStmt.setLong(ordinal++, cd.getMaxLength());
                }
                valueStmt.setString(ordinal++, cd.isNullable() ? "Y" : "N");
                valueStmt.setTimestamp(ordinal++, new Timestamp(whenCreated.getTime()));
                valueStmt.registerReturnParameter(ordinal++, Types.NUMERIC);
                valueStmt.executeUpdate();
                rs = valueStmt.getReturnResultSet();
                if (false == rs.next()) {
                    throw new IllegalStateException("Couldn't get ValueID back when creating value column '" + cd.getName() + "'");
                }

                long keyID = rs.getLong(1);
                mapValueColumns.put(cd.getName(), keyID);
                rs.close();
                rs = null;
                ++valueOrder;
            }
        } catch (SQLException e) {
            log.error("Couldn't insert value column metadata", e);
            throw e;
        } finally {
            DBUtils.quietClose(valueStmt);
            DBUtils.quietClose(rs);
        }

        return mapValueColumns;
    }

    /**
     * Get the current SCN from the database, based on an interactive connection.
     *
     * @param conn        Connection to work on.
     * @return            The SCN
     */
    static long getCurrentSCN(Connection conn) {
        final String SCN_SELECT = "SELECT Current_Scn FROM V$Database";

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SCN_SELECT);
            if (!rs.next()) {
                String err = "No value returned for SCN from V$DATABASE";
                log.error("No value returned for SCN from V$DATABASE");
                throw new KievInternalSQLException("No value returned for SCN from V$DATABASE", SCN_SELECT);
            }

            long scn = rs.getLong(1);
            return scn;
        } catch (SQLException e) {
            String err = "SQL Error getting SCN";
            // An invalid-identifier error here is reported as missing privileges on V$DATABASE.
            if (DBUtils.isInvalidIdentifierException(e)) {
                err = "this user doesn't have privileges for V$DATABASE";
            }
            log.error("{}", err, e);
            throw new KievInternalSQLException(err, SCN_SELECT, e);
        } finally {
            DBUtils.quietClose(rs);
            DBUtils.quietClose(stmt);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (null == other || !(other instanceof OracleDataStore)) return false;
        OracleDataStore that = (OracleDataStore) other;
        // Equality and the hash code use only the configuration; stores with equal configurations
        // compare equal whatever their kievId.
        return cfg != null ? cfg.equals(that.cfg) : that.cfg == null;
    }

    @Override
    public int hashCode() {
        return cfg != null ? cfg.hashCode() : 0;
    }

    public OracleTransactionAgeManager getTransactionAgeManager() {
        return transactionAgeManager;
    }

    public OracleDbConfig getDbConfig() {
        return dbConfig;
    }

    public KievMetrics getMetrics() {
        return metrics;
    }

    public KievId getKievId() {
        return kievId;
    }

    public SqlSessionVendor getSqlSessionVendor() {
        return sqlSessionVendor;
    }

    public CacheWarmingThread getCacheWarmingThread() {
        return cacheWarmingThread;
    }

    public TransactionAgeCache getTransactionAgeCache() {
        return transactionAgeCache;
    }

}
