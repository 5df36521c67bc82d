package oracle.ml;

import jakarta.json.JsonException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.json.common.DistinctValue;
import oracle.json.common.DocumentCodec;
import oracle.json.common.MetricsCollector;
import oracle.json.parser.PathParser;
import oracle.json.parser.QueryException;
import oracle.json.util.Pair;
import oracle.ml.agg.PipelineStage;
import oracle.ml.generic.GrantManager;
import oracle.ml.oson.BsonOsonCodecFactory;
import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDatabase;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;
import oracle.soda.rdbms.impl.CollectionAggregationImpl;
import oracle.soda.rdbms.impl.CollectionDescriptor;
import oracle.soda.rdbms.impl.OracleCollectionImpl;
import oracle.soda.rdbms.impl.OracleCursorImpl;
import oracle.soda.rdbms.impl.OracleDatabaseImpl;
import oracle.soda.rdbms.impl.OracleDocumentImpl;
import oracle.soda.rdbms.impl.OracleOperationBuilderImpl;
import oracle.soda.rdbms.impl.TableCollectionImpl;
import oracle.soda.rdbms.impl.WriteResult;
import oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches;
import oracle.soda.rdbms.impl.cache.DescriptorCache;
import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;
import oracle.ucp.jdbc.ValidConnection;

import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonType;
import org.bson.BsonValue;

/**
 * MongoSodaHandler acts as an intermediary between MongoSodaManager and
 * the server. It encapsulates the details of operations with SODA on a
 * single database connection, including transactions, collections,
 * documents, cursors, statistics and users.
 */
public final class MongoSodaHandler {

  private static final String HINT_OP_SQL = "$native";
  private static final String HINT_OP_NATURAL = "$natural";

  static final Logger log =
      Logger.getLogger(MongoSodaHandler.class.getName());

  public static final int UNLIMITED_ROWS = -1;

  private static String METADATA;
  private static String METADATA_19C;
  private static String METADATA_21C;
  private static String METADATA_JSON_DOCUMENT;
  public static String DEFAULT_KEY_COLUMN;
  public static String DEFAULT_CONTENT_COLUMN;
  public static String DEFAULT_CREATED_COLUMN;
  public static String DEFAULT_MODIFIED_COLUMN;
  public static String DEFAULT_VERSION_COLUMN;

  private final MongoSharedServices shared;
  private final MongoConfiguration conf;
  private final MetricsCollector metrics;
  private MongoSodaManager manager;

  /**
   * Types of operations at the end of a transaction.
   */
  private static enum OPERATION {
    COMMIT,
    ROLLBACK,
  }

  private Connection conn = null;
  private Savepoint savePoint = null;
  private boolean autoCommit = false;
  private boolean inTransaction = false;
  private boolean pendingWrite = false;
  private String account = null;
  private String collection = null;
  private OracleDatabaseImpl jdb = null;
  private OracleCollection jcol = null;
  private OracleCollectionAdmin colladmin = null;
  private GrantManager grantmgr = null;
  private DocumentCodec<BsonDocument> transcoder = null;
  private int cursor_count = 0;
  private long currentTime = System.currentTimeMillis();
  private long maxCacheTimeout = -1;

  /**
   * The cloud service (consumer group) the session is switched to.
   * It can be one of the values {LOW, TP, TPURGENT, MEDIUM, HIGH}.
   */
  private static enum ConsumerGroup {
    LOW("LOW"),
    TP("TP"),
    TPURGENT("TPURGENT"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH");
    String service;

    ConsumerGroup(String service) {
      this.service = service;
    }

    public String getServiceString() {
      return service;
    }
  }

  private ConsumerGroup consumerGroup = ConsumerGroup.LOW;

  /**
   * The cloud service type value. It may be one of the following:
   * {JDCS, OLTP, DWCS, PAAS}, or null for other databases.
   */
  private MongoSodaManager.CloudServiceType autonomousType = null;

  private static final int ORA_INDEX_NOT_EXISTS = 40760;
  private static final int ORA_FEATURE_UNSUPPORTED = 29886;
  private static final int ORA_NO_ROWS = 1403;
  private static final int ORA_TABLE_NOT_EXISTS = 942;

  private static final int SAMPLE_ROWS = 1000;

  public MongoSodaHandler(MongoSharedServices shared, MetricsCollector metrics,
      MongoSodaManager manager, String account) throws MongoSodaException {
    this.shared = shared;
    this.metrics = metrics;
    this.manager = manager;
    this.account = account;
    this.conf = shared.getMongoConfiguration();
    this.autonomousType = manager.getAutonomousType();

    initializeConnection(shared, account);
  }

  private void initializeConnection(MongoSharedServices shared, String account)
      throws MongoSodaException {
    // Retrieve a connection to the database.
    try {
      MongoContext ctx = manager.getContext();
      conn = shared.getConnectionManager().getConnection(
          ctx.getDatabaseUser(account), getRequestLog());

      if (conn == null) {
        throw MongoSodaException.buildException(
            MongoMessage.EX_NO_CONNECTION, this.account);
      }
      checkDb();
      this.autoCommit = conn.getAutoCommit();
      if (!autoCommit) {
        conn.setAutoCommit(true);
      }
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    }

    DescriptorCache descriptorCache = null;

    if (conf.isCacheEnabled()) {
      CacheOfDescriptorCaches cacheOfDescriptorCaches = shared
          .getCacheOfDescriptorCaches();
      if (cacheOfDescriptorCaches != null) {
        descriptorCache = cacheOfDescriptorCaches
            .putIfAbsentAndGet(getSchemaName());
      }
    }

    jdb = new OracleDatabaseImpl((OracleConnection)conn,
                                  descriptorCache, metrics,
                                  this.manager.getJsonFactoryProvider(), true);
    jdb.setJsonFactory(this.manager.getJsonFactory());
  }

  /**
   * @param conn
   *          Connection reference to check.
   * @return Boolean whether this handler is associated with this connection.
   */
  public boolean usesConnection(Connection conn) {
    return(this.conn == conn);
  }

  void attachManager(MongoSodaManager manager) {
    this.manager = manager;
  }

  /**
   * Starts a transaction: disables auto-commit and marks the handler as
   * being in a transaction. Does nothing if a transaction is already active.
   *
   * @throws MongoSodaException .
   */
  public void startTransaction() throws MongoSodaException {
    if (!inTransaction) {
      disableAutoCommit();
      inTransaction = true;
    }
  }

  /**
   * Ends the active transaction, if any. The boolean indicates whether the
   * transaction was successful: it is committed if so, rolled back otherwise.
   *
   * @param successful
   *          Boolean.
   * @throws MongoSodaException .
   */
  public void endTransaction(boolean successful) throws MongoSodaException {
    if (inTransaction) {
      inTransaction = false;
      if (successful) {
        doCommit();
      } else {
        doRollback();
      }
    }
  }

  /**
   * Sets a savepoint within the ongoing transaction or does nothing
   * if no transaction is active. The savepoint allows us to retract
   * after a unit of work in the session doesn't finish fully.
   */
  private void setSavepoint() throws MongoSodaException {
    if (!inTransaction) return;

    try {
      this.savePoint = conn.setSavepoint();
    } catch (SQLException e) {
      MongoSodaException.fromSqlException(e);
    }
  }

  /**
   * Releases the savepoint, rolling back to it first if requested.
   */
  private void releaseSavepoint(boolean rollback)
      throws MongoSodaException {
    if (this.savePoint == null) return;
    try {
      if (rollback) {
        conn.rollback(this.savePoint);
      }
    }
    catch (SQLException e) {
      MongoSodaException.fromSqlException(e);
    }
    finally {
      this.savePoint = null;
    }
  }

  private MongoAccessLog.RequestLog getRequestLog() {
    return (manager != null)? manager.getContext().getRequestLog(): null;
  }

  /**
   * If this is a new database, set manager values.
   * @throws MongoSodaException If this is a different database
   * @throws SQLException
   */
  private void checkDb() throws MongoSodaException, SQLException {
    String dbid = getAuthDbId();
    String lastId = manager.getDbid();
    if(lastId == null) {
      MongoSodaManager.CloudServiceType autonomousType = getAutonomousType(this.conn);
      this.autonomousType = autonomousType;
      int[] version = checkDatabaseVersion(conn);
      int compatible = 0;
      if (autonomousType == MongoSodaManager.CloudServiceType.JDCS ||
          autonomousType == MongoSodaManager.CloudServiceType.OLTP ||
          autonomousType == MongoSodaManager.CloudServiceType.DWCS || 
          autonomousType == MongoSodaManager.CloudServiceType.PAAS)
        compatible = version[0];
      else
        compatible = getCompatible(conn);
      manager.setDatabaseInfo(dbid, version, autonomousType, compatible);
    }
    else if(lastId.equals(dbid) == false) {
      MongoSodaException e =
          MongoSodaException.buildException(MongoMessage.RR_DATABASE_CHANGED);
      try {
        conn.close(); // to force another connection
      } catch (SQLException sql) {
        e.addSuppressed(sql);
      }
      this.conn = null; // to force another connection
      throw e;
    }
  }
  
  /**
   * Returns the major number of the database compatible level.
   * @param conn
   * @return int the compatible, 0 if none was found
   * @throws SQLException
   */
  private int getCompatible(Connection conn) throws SQLException {
    String compatible = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement("select value from database_compatible_level");
      rs = stmt.executeQuery();
      while (rs.next())
        compatible = rs.getString(1);
    
      int dotIndex = compatible.indexOf(".");
      if (dotIndex != -1) { // compatible = 19.0000.00
        compatible = compatible.substring(0, dotIndex);
      }    
      return Integer.parseInt(compatible);
    } catch (Exception e) {
      log.severe("Could not retrieve compatible: " + e.getMessage());
      return 0;
    } finally {
      try {
        if (rs != null) rs.close();
      } catch (Exception e) {
        log.severe("Internal error, could not close result set: "
            + e.getMessage());
      }
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        log.severe("Internal error, could not close statement: "
            + e.getMessage());
      }
    }
  }


  private int[] checkDatabaseVersion(Connection conn)
      throws SQLException, MongoSodaException {
    Pattern BANNER_PATTERN = Pattern.compile(
          ".*\nVersion (?<major>\\d+?)\\.(?<minor>\\d+?)\\..*");
    Matcher matcher =
        BANNER_PATTERN.matcher(conn.getMetaData().getDatabaseProductVersion());
    int majorVersion = 0;
    int minorVersion = 0;
    if (matcher.matches()) {
      majorVersion = Integer.parseInt(matcher.group("major"));
      minorVersion = Integer.parseInt(matcher.group("minor"));
    }

    if (majorVersion >= 19) {
      return new int[] { majorVersion, minorVersion};
    }
    MongoSodaException me = MongoSodaException.buildException(
        MongoMessage.EX_BAD_DB_VERSION, majorVersion, 19);
    try {
      this.conn.close();
    } catch (SQLException e) {
      me.addSuppressed(e);
    } finally {
      this.conn = null;
    }
    throw me;
  }

  private MongoSodaManager.CloudServiceType getAutonomousType(Connection conn) {
    try (
    Statement stmt = conn.createStatement()) {
      ResultSet rs = stmt.executeQuery(
        "SELECT SYS_CONTEXT('USERENV', 'CLOUD_SERVICE') FROM DUAL");
      if (!rs.next()) return null;
      String value = rs.getString(1);
      if (value == null) return null;
      switch (value.toUpperCase()) {
        case "JDCS":
          return MongoSodaManager.CloudServiceType.JDCS; 
        case "OLTP":
          return MongoSodaManager.CloudServiceType.OLTP;
        case "DWCS":
          return MongoSodaManager.CloudServiceType.DWCS;
        case "PAAS":
          return MongoSodaManager.CloudServiceType.PAAS;
      }
      rs.close();
    } catch (SQLException e) {
      if (log.isLoggable(Level.FINE)) {
        log.fine(MongoServer.renderException(e));
      }
    }
    return null;
  }

  /**
   * Returns a (supposedly unique) value related to the current database
   * schema authorization.
   */
  private String getAuthDbId() {
    try {
      
      Field f = ORACLE_CONNECTION.getDeclaredField("sessionProperties");
      f.setAccessible(true);
      Connection physicalConnection = conn.unwrap(OracleConnection.class);
      @SuppressWarnings("unchecked")
      Map<String, String> properties = (Map<String, String>) f.get(physicalConnection);
      return properties.get("AUTH_DB_ID");
      
    } catch (Exception e) {
      try {
        conn.close();
      } catch (SQLException se) {
        e.addSuppressed(se);
      }
      throw new IllegalStateException(e);
    }
  }

  public Connection getConnection() {
    return this.conn;
  }

  public String getAccountName() {
    return this.account;
  }

  /**
   * Sets a reference to the active Oracle JSON database instance, so that it
   * can be utilized for canceling this activity on this handler-session.
   * This marks the "busy" status of the session or the client request
   * within the server request processing backend.
   */
  void setBusy(boolean isWrite) {
    if (manager != null) {
      manager.setBusyDatabase(jdb);
    }
    if (isWrite) this.pendingWrite = true;
  }

  void clearBusy() {
    clearBusy(false);
  }

  void clearBusy(boolean isLock) {
    if (manager != null) {
      manager.setBusyDatabase(null);
    }
    if (!inTransaction && !isLock) {
      pendingWrite = false;
    }
  }

  void setBusy() { setBusy(false); }

  private void throwMongoException(Exception e) throws MongoSodaException {
    throw createException(e);
  }

  private MongoSodaException createException(Exception e) {
    if (maxCacheTimeout > 0 &&
        jcol != null && jdb != null) {
      jdb.removeCollectionFromCaches((OracleCollectionImpl)jcol);
    }
    return new MongoSodaException(e);
  }

  public String getSchemaName() {
    return this.manager.getSchemaName(this.account);
  }

  public int getDbMajorVersion() { return manager.getDbMajorVersion(); }

  public int getDbMinorVersion() { return manager.getDbMinorVersion(); }
  
  public int getCompatible() { return manager.getCompatible(); }

  public MongoSodaManager getManager() {
    return manager;
  }

  /**
   * Rolls back the current transaction.
   */
  private void doRollback() throws MongoSodaException {
    doCommitOrRollback(OPERATION.ROLLBACK);
  }

  /**
   * Commits the current transaction.
   */
  private void doCommit() throws MongoSodaException {
    doCommitOrRollback(OPERATION.COMMIT);
  }

  private void doCommitOrRollback(OPERATION op) throws MongoSodaException {
    if (inTransaction) return;

    try {
      this.setBusy();
      if (this.conn != null) {
        boolean currentCommit = conn.getAutoCommit();
        if (!currentCommit) {
          if (op == OPERATION.COMMIT)
            conn.commit();
          else if (op == OPERATION.ROLLBACK)
            conn.rollback();
          else
            throw new IllegalStateException();

          this.conn.setAutoCommit(true);
        }
      }
    } catch(SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
  }

  /**
   * Turns off the auto-commit mode for the next statements so that we can
   * control transaction completion at this level.
   */
  private void disableAutoCommit() throws MongoSodaException {
    try {
      if (this.conn != null) {
        if (conn.getAutoCommit()) {
          this.conn.setAutoCommit(false);
        }
      }
    } catch(SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    }
  }

  public boolean setCollection(String collName, String operation)
      throws MongoSodaException {
    if (collName == null) {
      collection = null;
      return false;
    }

    if (this.jdb == null) {
      if (account.equals("admin")) return false;
      throw MongoSodaException.buildException(MongoMessage.EX_NO_DATABASE,
                                operation);
    }

    try {
      colladmin = null;
      collHelper = null; 
      if (maxCacheTimeout < 0)
        jcol = jdb.openCollection(collName);
      else {
        jcol = jdb.openCollection(collName, maxCacheTimeout);
      }
      if (jcol != null) {
        colladmin = jcol.admin();
        collection = colladmin.getName(); // consistency
        return true;
      }
      collection = collName; // non-existent collection
      return false;
    }
    catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }

  public String getCollection() { return this.collection; }

  /**
   * Retrieves a list of names of the existing SQL/JSON collections in the
   * database.
   */
  List<String> listCollections(int skip, int limit)
      throws MongoSodaException {
    int num = (limit == -1 )? Integer.MAX_VALUE: limit;
    List<String> names = Collections.emptyList();

    if(this.jdb == null) return names;

    try {
      this.setBusy();
      if (skip > 0) {
        names = this.jdb.admin().getCollectionNames(num, skip);
      } else if (num != -1) {
        names = this.jdb.admin().getCollectionNames(num);
      } else {
        names = this.jdb.admin().getCollectionNames();
      }
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    } finally {
      this.clearBusy();
    }

    if (names == null) {
      names = Collections.emptyList();
    }

    return names;
  }

  List<String> listCollections() throws MongoSodaException {
    List<String> names = Collections.emptyList();

    if(this.jdb == null) return names;

    try {
      this.setBusy();
      names = this.jdb.admin().getCollectionNames();
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    } finally {
      this.clearBusy();
    }

    if (names == null) {
      names = Collections.emptyList();
    }

    return names;
  }

  List<OracleJsonObject> listIndexesJson() throws MongoSodaException {
    return this.listIndexesJson(0, -1);
  }

  List<OracleJsonObject> listIndexesJson(int skip, int limit)
      throws MongoSodaException {
    List<OracleDocument> idxes = listIndexes(skip, limit);
    return parseIndexes(idxes);
  }

  private List<OracleJsonObject> parseIndexes(List<OracleDocument> idxes)
      throws MongoSodaException {
    OracleJsonFactory factory = this.manager.getJsonFactory();
    List<OracleJsonObject> result = new ArrayList<>(idxes.size());
    for (OracleDocument doc : idxes) {
      try (InputStream is = doc.getContentAs(InputStream.class)) {
        OracleJsonObject indexSpec
            = factory.createJsonTextValue(is).asJsonObject();
        result.add(indexSpec);
      } catch (Exception e) {
        throw new MongoSodaException(e);
      }
    }
    return result;
  }

  List<OracleDocument> listIndexes(int skip, int limit)
      throws MongoSodaException {
    int num = (limit == -1 )? Integer.MAX_VALUE: limit;
    List<OracleDocument> results = null;

    if (this.colladmin == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "listIndexes");
    }

    try {
      this.setBusy();
      OracleCollectionImpl ojcol = (OracleCollectionImpl)jcol;
      results = ojcol.listIndexes(); // return all indexes
      // handle skip and limit by postprocessing
      while (skip > 0 && results.size() > 0) {
        results.remove(0); --skip;
      }
      while (num < results.size())
        results.remove(num);
    }
    catch (OracleException e) {
      throwMongoException(e);
    }
    finally {
      this.clearBusy();
    }

    if (results == null) {
      results = Collections.emptyList();
    }

    return results;
  }

  /**
   * Creates the current collection.
   * @param oraMetadataVersion Whether to force the collection to use 19c or 21c
   *                           metadata
   * @param schema Optional schema used to create the collection
   * @throws MongoSodaException
   */
  public boolean createCollectionWithOptionalMetadata(
      String oraMetadataVersion, MongoSchema schema)
      throws MongoSodaException {
    if (this.jdb == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_DATABASE, "createCollection");
    }
    // collection name validation
    MongoSodaHandler.validateCollectionName(
        collection, manager.getDbMajorVersion() < 23);

    try {
      // create collection
      this.setBusy(true);
      try {
        String metadata = null;
        if (oraMetadataVersion != null) {
          if (oraMetadataVersion.equals("19")) {
            metadata = METADATA_19C;
          } else if (oraMetadataVersion.equals("21")) {
            metadata = METADATA_21C;
          } else {
            throw MongoSodaException.buildException(
                MongoMessage.RR_INVALID_VERSION);
          }
        } else {
          if (manager.getDbMajorVersion() <= 19) {
            metadata = METADATA_19C;
          }
          else if (manager.getDbMajorVersion() >= 23 
              && 
             (manager.getDbMajorVersion() != 23 
              || manager.getDbMinorVersion() > 3)) {
            if (manager.getCompatible() == 19)
              metadata = METADATA_19C;
            else if (manager.getCompatible() == 20 
                    || manager.getCompatible() == 21) {
              metadata = METADATA_21C;
            }
            else {
              metadata = null;
            }
          }
          else { // 21c
            metadata = METADATA;
          }            
        }

        if (schema != null && manager.getDbMajorVersion() >= 23
            && (manager.getDbMajorVersion() != 23 ||
                   manager.getDbMinorVersion() >= 4)) {
          schema.create(collection);
        }
        else {
          this.jcol = this.jdb.createCollection(collection, metadata, "NEW");
        }
      } catch (OracleException e) {
        if (e.getCause() instanceof SQLException &&
            ((SQLException)e.getCause()).getErrorCode() == 40774) {
          // Retry with the content column named JSON_DOCUMENT
          this.jcol = this.jdb.createCollection(collection, 
              METADATA_JSON_DOCUMENT, "NEW");
        } else {
          throw e;
        }
      }
      if (this.jcol == null) {
        return false;
      }
      this.colladmin = jcol.admin();
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
    }
    collection = colladmin.getName();
    return true;
  }


  /**
   * Check whether a proposed collection name is legal.  The following
   * restriction will cause failure:
   *      empty    - an empty name
   *      system.* - an attempt to use a reserved name
   *      $        - an illegal character in the name
   *      NUL      - an illegal character in the name
   *
   * In addition a single " will fail unless allowQuot is set.
   *
   * @param collection - the proposed name to verify
   * @param allowQuot - true if a quot is allowed
   * @exception MongoSodaException if the name is not found to be legal
   */
  public static void validateCollectionName(String collection,
                                                     boolean allowQuot)
      throws MongoSodaException {
    int cp;
    int size = collection.length();
    if (size == 0) {
      throw MongoSodaException.buildException(MongoMessage.RR_EMPTY_COLL_NAME);
    }
    if (collection.startsWith("system.")) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_COLL_NAME);
    }
    for (int i = 0; i < collection.length(); i += Character.charCount(cp)) {
      cp = collection.codePointAt(i);
      if ((cp == 0) || (cp == '$') || (cp == '"' && !allowQuot)) {
        throw MongoSodaException.buildException(MongoMessage.RR_BAD_COLL_NAME);
      }
    }
  }


   public String createCollectionWithSch(String collName, String oraMetadataVersion, MongoSchema schema) 
      throws MongoSodaException {
    setCollection(collName, "createCollection");

    // check for preexisting collection
    if (colladmin != null) return colladmin.getName();

    // create collection
    createCollectionWithOptionalMetadata(oraMetadataVersion, schema);
    if (colladmin == null) return null;

    return colladmin.getName();
  }

  public String createCollection(String collName, String oraMetadataVersion)
    throws MongoSodaException {
      return createCollectionWithSch(collName, oraMetadataVersion, null);
    }  


  /**
   * Drops the collection with the given name.
   */
  public boolean dropCollection(String collName)
      throws MongoSodaException {
    setCollection(collName, "dropCollection");

    if (this.colladmin == null) {
      return false;
    }

    try {
      this.setBusy(true);
      this.colladmin.drop();
    } catch (OracleException e) {
      throwMongoException(e);
      return true;
    } finally {
      this.clearBusy();
    }

    return true;
  }

  boolean dropIndex(String collName, String idxName, OracleDocument spec)
      throws MongoSodaException {
    setCollection(collName, "dropIndex");

    if (colladmin == null) return false;

    try {
      if (idxName != null) {
        ((OracleCollectionImpl)jcol).dropIndexWithError(idxName, false, true);
      } else if (spec != null) {
        OracleCollectionImpl ojcol = (OracleCollectionImpl) jcol;
        ojcol.dropIndex(spec);
      } else {
        // removing all indexes is not implemented
        throw MongoSodaException.buildException(MongoMessage.RR_NOT_IMPLEMENTED, 
            "delete all indexes");
      }
    } catch (OracleException e) {
      throwMongoException(e);
      return true;
    } finally {
      this.clearBusy();
    }
    return true;
  }

  boolean createIndex(String collName, OracleDocument spec)
      throws MongoSodaException {
    setCollection(collName, "createIndex");

    if (colladmin == null) {
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
        "createIndex");
    }

    try {
      setBusy(true);
      this.colladmin.createIndex(spec);
    } catch (OracleException e) {
      if (e.getErrorCode() != 2053)
        throwMongoException(e);
      return true;
    } finally {
      this.clearBusy();
    }
    return true;
  }

  private void checkWrite(String operation)
      throws MongoSodaException {
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, operation);
    if (colladmin == null) return;
    boolean allowWrites = !colladmin.isReadOnly();
    
    // writes need object id keys unless the collection is based on a duality view
    if (!((OracleCollectionImpl)jcol).usesObjectIdKeys() && !isCollectionDualityViewBased())
      allowWrites = false;

    if (allowWrites == false) {
      throw MongoSodaException.buildException(
          MongoMessage.RR_READ_ONLY, collection);
    }
  }

  /**
   * Removes the document with the given key.
   */
  public int deleteDocument(String key)
      throws MongoSodaException {
    if (key == null) {
      throw MongoSodaException.buildException(MongoMessage.RR_KEY_NOT_FOUND);
    }
    return deleteDocuments(Collections.singleton(key));
  }

  /**
   * Removes documents with the given keys.
   */
  public int deleteDocuments(Set<String> keys)
      throws MongoSodaException {
    int count = 0;
    checkWrite("deleteDocuments");

    try {
      this.setBusy(true);
      OracleOperationBuilder builder = jcol.find();
      if (keys != null) {
        if (keys.size() == 0) return 0;
        else if (keys.size() == 1)
          builder = builder.key(keys.iterator().next());
        else
          builder = builder.keys(keys);
      }
      count = builder.remove();
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
    return count;
  }

  /**
   * Removes documents with the given key and a possible filter document.
   */
  public int deleteDocuments(OracleDocument filter,
      String key, BsonValue hint) throws MongoSodaException {
    int count = 0;
    checkWrite("deleteDocuments");

    try {
      this.setBusy(true);
      OracleOperationBuilder builder = jcol.find();
      if (key != null) builder.key(key);
      if (filter != null) builder = builder.filter(filter);
      if (hint != null) {
        String hintVal = getOracleHint(hint);
        if (hintVal != null)
          builder.hint(hintVal);
      }
      count = builder.remove();
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
      setToDefaultConsumerGroup();
    }
    doCommit();
    return count;
  }

  /**
   * Replaces the document with given key by newdoc, which contains json content
   * of the new document. newdoc needs to have the proper id attached already.
   */
  int replaceDocument(String key, OracleDocument newdoc, boolean doUpsert)
      throws MongoSodaException {
    checkWrite("replaceDocument");

    try {
      this.setBusy(true);
      if (doUpsert) {
        newdoc = this.jcol.saveAndGet(newdoc);
      } else {
        OracleOperationBuilder builder = jcol.find();
        builder.key(key);
        newdoc = (OracleDocument) builder.replaceOneAndGet(newdoc);
      }
      if (newdoc == null) return 0;
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
    return 1;
  }

  /**
   * Modifies the documents matching the key and filter with a merge patch.
   */
  long updateDocuments(OracleDocument filter, OracleDocument patch, int limit,
      BsonValue hint, String soid) throws MongoSodaException {
    WriteResult writeResult = null;
    checkWrite("updateDocuments");

    try {
      this.setBusy(true);

      OracleOperationBuilder builder = jcol.find();
      if (soid != null) // update single document
        builder = builder.key(soid);

      if (filter != null)
        builder = builder.filter(filter);

      if (hint != null) {
      String hintVal = getOracleHint(hint);
      if (hintVal != null)
        builder.hint(hintVal);
      }
    
      setSavepoint();
      writeResult =
          ((OracleOperationBuilderImpl) builder).merge(patch);
      releaseSavepoint(false);
    } catch (OracleException e) {
      releaseSavepoint(true);
      throwMongoException(e);
    } finally {
      this.clearBusy();
      setToDefaultConsumerGroup();
    }
    doCommit();
    
    if (writeResult == null) return 0;
    long patchCount = writeResult.getSuccessfulCount();
    return patchCount;
  }

  /**
   * Modifies the document with the given key with a merge patch.
   */
  boolean updateDocument(String key, OracleDocument patch)
      throws MongoSodaException {
    checkWrite("updateDocument");

    boolean success;
    try {
      this.setBusy(true);
      success = jcol.find().key(key).mergeOne(patch);
    } catch (OracleException e) {
      throwMongoException(e);
      success = false;
    } finally {
      this.clearBusy();
    }

    doCommit();
    return success;
  }

  long count() throws MongoSodaException {
    return count(null, 0, -1, null);
  }

  /**
   * Returns the number of documents in the collection taking into account
   * a filter document, skip (OFFSET), limit (FETCH first ...) constraints
   * and an optional hint.
   */
  long count(OracleDocument filter, long skip, int limit, BsonValue hint)
      throws MongoSodaException {
    long totalRows = 0;

    if (jcol == null) return totalRows;

    try {
      this.setBusy();
      OracleOperationBuilder builder = jcol.find();
      if (filter != null) builder = builder.filter(filter);
      if (hint != null) {
        String hintVal = getOracleHint(hint);
        if (hintVal != null)
          builder.hint(hintVal);
      }
      totalRows = builder.count(); // does not handle limit
      if (skip > 0) totalRows -= skip;
      if (limit != -1 && totalRows > limit) totalRows = limit;
      if (totalRows < 0) totalRows = 0;
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
      setToDefaultConsumerGroup();
    }
    
    return totalRows;
  }

  /**
   * Computes the number and the size of documents in the collection taking into 
   * account a filter document.
   */

  Pair<Long, Long> summarize(OracleDocument filter)
    throws MongoSodaException {
    Pair<Long, Long> result = null;
  
    if (jcol == null) return result;
  
    try {
      this.setBusy();
      CollectionAggregationImpl ojcol = 
         new CollectionAggregationImpl((OracleCollectionImpl)jcol);
      result = ojcol.summarize(filter);
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy();
    }
    return result;
  }

  /**
   * Provides the list of distinct values of support types.
   */
  List<DistinctValue> distinct(String key, OracleDocument filter)
      throws MongoSodaException {
    List<DistinctValue> results = null;

    if (jcol == null) {
      results = Collections.emptyList();
    } else {
      try {
        this.setBusy();
        CollectionAggregationImpl ojcol
            = new CollectionAggregationImpl((OracleCollectionImpl)jcol);
        results = ojcol.distinct(key, filter);
      } catch (OracleException e) {
        throwMongoException(e);
      } finally {
        this.clearBusy();
      }
    }
    return results;
  }


  /**
   * Provides the list of distinct values of any Oracle JSON type.
   */
  CollectionAggregationImpl.CloseableIterator<OracleJsonDatum> distinctStrict(
          String key, OracleDocument filter)
      throws MongoSodaException {
    if (jcol == null) throw new IllegalStateException();

    try {
      this.setBusy();
      CollectionAggregationImpl ojcol
        = new CollectionAggregationImpl((OracleCollectionImpl)jcol);
      return ojcol.distinctStrict(key, filter, OracleJsonDatum.class);
    } catch (OracleException e) {
      throw createException(e);
    } finally {
      this.clearBusy();
    }
  }

  /**
   * Retrieves the value for the field name in the way as expected by the
   * SODA index descriptor statistics. < 0 means not set.
   */
  private long readLongValue(BsonDocument obj, String fldname)
      throws MongoSodaException {
    BsonValue fieldval = obj.get(fldname);
    if (fieldval == null) return -1;
    if (fieldval.isNull()) return -1;
    if (!fieldval.isNumber())
      throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
    return fieldval.asNumber().longValue();
  }

  /**
   * Reads milliseconds time or date string from JSON to be used in
   * various Java calls
   */
  private long readDateTimeValue(BsonDocument obj, String fldname)
      throws MongoSodaException {
    BsonValue fieldval = obj.get(fldname);
    if (fieldval == null) return -1;
    if (fieldval.isNull()) return -1;

    if (fieldval.isDateTime()) {
      return fieldval.asDateTime().getValue();
    }

    if (fieldval.isString()) {
      String sdate = fieldval.asString().getValue();
      return dateStringToMillis(sdate);
    }
    throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
  }

  /**
   * Parses a date string to milliseconds, -1 if it cannot be parsed.
   */
  private long dateStringToMillis(String sdate) {
    try {
      return BsonJsonUtils.dateStringToMillis(sdate);
    } catch (DateTimeParseException e) {
      log.warning(e.getMessage());
    }
    return -1;
  }

  /**
   * Checks whether a statistics recalculation is needed for the index.
   */
  private boolean checkForRefresh(
      BsonDocument statsobj, long numRows) throws MongoSodaException {
    long statsTimeout = this.conf.getStatsTimeout();
    if (statsTimeout <= 0) return false; // never refresh

    long tstamp = readDateTimeValue(statsobj, "lastAnalyzed");
    if (tstamp <= 0) return false; // disable refresh if tstamp not set
    if (tstamp >= this.currentTime) return false; // DB<=>JVM clocks sync

    long elapsedTime = this.currentTime - tstamp;
    if (elapsedTime <= statsTimeout) return false; // not yet timed out

    if (numRows <= 0) return true;

    // doubles statsTimeout for each factor of 1000 rows
    while (numRows >= 1000) {
      statsTimeout *= 2;
      numRows /= 1000;
    }
    return elapsedTime > statsTimeout;
  }

  /**
   * Loads index statistics from the database table.
   * Collects standard size information and numRows.
   */
  private StatisticsCarrier loadIndexStatistics(String indexName,
      boolean gatherStats) throws MongoSodaException {
    StatisticsCarrier stats = new StatisticsCarrier();
    String descriptor = null;
    if (this.jcol != null) {
      try {
        this.setBusy();
        SodaCollectionHelper wcol = getCollectionHelper();
        descriptor = wcol.getIndexStatistics(indexName, gatherStats);
      }
      catch (SQLException e) {
        int errcode = e.getErrorCode();
        if (errcode != ORA_INDEX_NOT_EXISTS &&
            errcode != ORA_FEATURE_UNSUPPORTED &&
            errcode != ORA_NO_ROWS)
          throw MongoSodaException.fromSqlException(e);
      }
      finally {
        this.clearBusy();
      }
      if (descriptor == null) {
        if (!gatherStats) {
          stats = loadIndexStatistics(indexName, true);
        }
        else {
          log.warning(
              "No statistics gathered for index " + indexName);
        }
        return stats;
      }
      try {
        BsonDocument statsdoc = convertJsonToBson(descriptor);
        long blockSize = readLongValue(statsdoc, "blockSize");
        long numRows = readLongValue(statsdoc, "numRows");
        long usedSize = 0;
        long totalBlocks = 0;
        BsonValue fieldval = statsdoc.get("indexBlocks");
        if (fieldval != null) {
          if (!fieldval.isDocument())
            throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
          totalBlocks = readLongValue(fieldval.asDocument(), "allocated");
          usedSize = readLongValue(fieldval.asDocument(), "usedSize");
        }
        if (gatherStats == false && checkForRefresh(statsdoc, numRows)) {
          usedSize = -1; // timed out, will force refresh
        }
        if (usedSize < 0) {  // force refresh if unknown size
          if (!gatherStats) {
            stats = loadIndexStatistics(indexName, true);
          }          
        }
        else {
          stats.setDataSize(totalBlocks * blockSize);
          stats.setStorageSize(usedSize);
          stats.setBlockSize((int)blockSize);
          if (numRows > 0) {
            stats.setRows(numRows, true);
          }
        }
      }
      catch (BsonInvalidOperationException e) {
       throw new MongoSodaException(e);
      }
    }
    return stats;
  }

  /**
   * Loads associated statistics from the database table.
   */
  private StatisticsCarrier loadTableStatistics(boolean gatherStats)
      throws MongoSodaException {
    StatisticsCarrier stats = new StatisticsCarrier();
    String descriptor = null;
    if (this.jcol != null) {
      try {
        this.setBusy();
        SodaCollectionHelper wcol = getCollectionHelper();
        if (wcol.isTable())
          descriptor = wcol.getTableStatistics(gatherStats);
      }
      catch (SQLException e) {
        int errcode = e.getErrorCode();
        if (errcode != ORA_NO_ROWS && errcode != ORA_TABLE_NOT_EXISTS)
          throw MongoSodaException.fromSqlException(e);
        stats.setRows(0, true); // no rows will be reported
      }
      finally {
        this.clearBusy();
      }
      if (descriptor == null) {
        if (!gatherStats) {
          stats = loadTableStatistics(true);
        }
        else {
          log.warning(
              "No statistics gathered for collection " + collection);
        }
        return stats;
      }
      try {
        BsonDocument statsdoc = convertJsonToBson(descriptor);
        long blockSize = readLongValue(statsdoc, "blockSize");
        long usedSize = readLongValue(statsdoc, "usedSize");
        // Unknown sizes: gather the statistics once
        if (blockSize < 0 || usedSize < 0) {
          if (gatherStats) return stats;
          stats = loadTableStatistics(true);
          return stats;
        }
        long numRows = readLongValue(statsdoc, "numRows");
        long numExtents = readLongValue(statsdoc, "numExtents");
        if (gatherStats == false && checkForRefresh(statsdoc, numRows)) {
          stats = loadTableStatistics(true);
        }
        else {
          boolean isAllRows = (numRows >= 0);
          if (numRows < 0) numRows = 0;
          if (numExtents < 0) numExtents = 0;
          long totalBlocks = 0;
          // sum up the allocated table blocks
          BsonValue fieldval = statsdoc.get("tableBlocks");
          if (fieldval != null) {
            if (!fieldval.isDocument())
              throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
            long blks = readLongValue(fieldval.asDocument(), "allocated");
            if (blks > 0) totalBlocks += blks;
            blks = readLongValue(fieldval.asDocument(), "empty");
          }
          fieldval = statsdoc.get("lobBlocks");
          if (fieldval != null) {
            if (!fieldval.isNull()) {
              if (!fieldval.isDocument())
                throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
              long blks = readLongValue(fieldval.asDocument(), "empty");
            }
          }
          stats.setRows(numRows, isAllRows);
          stats.setDataSize(totalBlocks * blockSize);
          stats.setStorageSize(usedSize);
          stats.setBlockSize((int)blockSize);
          stats.setNumExtents(numExtents);
        }
      }
      catch (BsonInvalidOperationException e) {
       throw new MongoSodaException(e);
      }
    }
    return stats;
  }

  StatisticsCarrier getStatistics() throws MongoSodaException {
    return getStatistics(false);
  }

  /**
   * Returns statistics related to the collection.
   */
  StatisticsCarrier getStatistics(boolean sizeOnly)
      throws MongoSodaException {
    StatisticsCarrier stats = null;
    
    if (this.jcol != null) {
      stats = loadTableStatistics(false);
      if (stats.isAllRows() && sizeOnly) return stats;
      long approxRows = stats.getNumRows();
      if (approxRows > SAMPLE_ROWS) return stats;
      try {
        this.setBusy();
        SodaCollectionHelper wcol = getCollectionHelper();
        StatisticsCarrier finestats = wcol.getCollectionStats(SAMPLE_ROWS);
        if (finestats.isAllRows() || !stats.isAllRows()) {
          long dataSize = stats.getDataSize();
          long storageSize = stats.getStorageSize();
          long numExtents = stats.getNumExtents();
          if (storageSize > 0) {
              finestats.setStorageSize(storageSize);
          }
          if (numExtents > 0) {
              finestats.setNumExtents(numExtents);
          }
          if (finestats.isAllRows() == false && approxRows > SAMPLE_ROWS) {
            finestats.setRows(approxRows, true).setDataSize(dataSize);
          }
          stats = finestats;
        }
      }
      catch (SQLException e) {
        throw MongoSodaException.fromSqlException(e);
      }
      finally {
        this.clearBusy();
      }
    }
    return stats;
  }

  StatisticsCarrier getIndexSize(String indexName)
      throws MongoSodaException {
    return loadIndexStatistics(indexName, false);
  }

  String getIndexName(OracleDocument indexSpec, String operation)
      throws MongoSodaException {
    if (this.jdb == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_DATABASE, operation);
    }
    try {
      String jsonText = indexSpec.getContentAsString();
      BsonDocument specdoc = convertJsonToBson(jsonText);
      // a spatial index spec yields no name
      BsonValue val = specdoc.get("spatial");
      if (val != null) return null;
      // neither does a spec without fields
      val = specdoc.get("fields");
      if (val == null) return null;
      val = specdoc.get("name");
      if (val == null)
        throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
      if (val.getBsonType() != BsonType.STRING)
        throw MongoSodaException.buildException(MongoMessage.EX_INTERNAL);
      return val.asString().getValue();
    }
    catch (BsonInvalidOperationException e) {
       throw new MongoSodaException(e);
    }
    catch (OracleException e) {
      throwMongoException(e);
    }
    return null;
  }

  /**
   * Returns the SODA document for the key.
   */
  public OracleDocument getDocument(String key, BsonValue hint)
      throws MongoSodaException {
    if (jcol == null)
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
                                               "getDocument");
    try {
      this.setBusy();
      OracleOperationBuilder builder = jcol.find().key(key);
      if (hint != null) { 
        String hintVal = getOracleHint(hint);
        if (hintVal != null)
          builder.hint(hintVal);
      }
      return builder.getOne();
    }
    catch (OracleException e) {
      throwMongoException(e);
    }
    finally {
      this.clearBusy();
      setToDefaultConsumerGroup();
    }
    return null;
  }

  /**
   * Creates a string SODA document based on the string text.
   */
  public OracleDocument createDocument(String key, String jsonText)
      throws MongoSodaException {
    if (this.jdb == null) {
      throw MongoSodaException.buildException(
            MongoMessage.EX_NO_DATABASE, "createDocument");
    }

    return this.jdb.createDocumentFromString(key, jsonText);
  }

  /**
   * Creates a binary (BSON/OSON) SODA document based on the image.
   */
  private OracleDocument createBinDocument(String key, byte[] image)
      throws MongoSodaException {
    if (this.jdb == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_DATABASE, "createDocument");    }

    OracleDocument doc = null;

    try {
      if (isCollectionDualvBasedOrMatColumn())
        doc = this.jdb.createDocumentFrom(null, image); // no key is passed for these collections
      else 
        doc = this.jdb.createDocumentFrom(key, image);
    }
    catch (OracleException e) {
      throwMongoException(e);
    }

    OracleDocumentImpl docImpl = (OracleDocumentImpl) doc;
    docImpl.setBinary();
    docImpl.setCodec(this.jdb.getCodecFactory().getCodec());

    return doc;
  }

  /**
   * Returns the transcoder
   * @return DocumentCodec
   * @throws MongoSodaException
   */
  private DocumentCodec<BsonDocument> getTranscoder()
      throws MongoSodaException {
    if (this.transcoder == null) {
      this.transcoder = manager.getTranscoder();
    }
    if (this.transcoder == null) {
      throw MongoSodaException.buildException(
          MongoMessage.RR_NO_BINARY_FORMAT, "OSON");
    }
    return this.transcoder;
  }

  /**
   * Returns boolean true if string length is 24
   * @return
   */
  private boolean isKeyObjectId(String newKey) {
    if ((newKey != null) && (newKey.length() == 24)) {
      return true;
    }
    return false;
  }

  /**
   * Converts binary JSON document to BSON document.
   * @param imageData
   * @param newKey
   * @param removeKey
   * @return BSON document
   * @throws MongoSodaException
   */
  private BsonDocument osonDocumentToBson(byte[] imageData, String newKey,
      boolean removeKey) throws MongoSodaException {
      try {
        boolean isKeyId = isKeyObjectId(newKey);
      DocumentCodec<BsonDocument> cvt = getTranscoder();
        cvt.loadImage(imageData);
        cvt.setRemoveKey(removeKey);
        cvt.setNewKey(newKey, isKeyId);
        return cvt.getDocument();
      }
      catch(JsonException e) {
        throw new MongoSodaException(e.getMessage());
      }
  }

  /**
   * Converts an ordinary BSON document to the internal binary JSON format
   * and then creates a SODA document.
   */
  public OracleDocument bsonToOsonDocument
      (BsonDocument bdoc, String newKey, boolean removeKey)
      throws MongoSodaException {
      try {
        boolean isKeyId = isKeyObjectId(newKey);
      DocumentCodec<BsonDocument> cvt = getTranscoder();
        cvt.loadDocument(bdoc);
        cvt.setRemoveKey(removeKey);
        cvt.setNewKey(newKey, isKeyId);
        return createBinDocument(newKey, cvt.getImage());
      }
      catch (JsonException e) {
        throw new MongoSodaException(e.getMessage());
      }
  }

  /**
   * Converts an ordinary BSON document to the internal binary JSON format
   * and then creates a SODA document.
   */
  private OracleDocument bsonToOsonDocument(BsonDocument bdoc,
      BsonValue newKey, boolean removeKey) throws MongoSodaException {
      try {
        BsonOsonCodecFactory.BsonOsonDocumentCodec cvt =
            (BsonOsonCodecFactory.BsonOsonDocumentCodec) getTranscoder();
        cvt.loadDocument(bdoc);
        cvt.setRemoveKey(removeKey);
        cvt.setBsonKey(newKey);
        String soid = (newKey == null)? null: BsonJsonUtils.getKeyAsString(newKey);
        return createBinDocument(soid, cvt.getImage());
      }
      catch (JsonException e) {
        throw new MongoSodaException(e.getMessage());
      }
  }

  /**
   * Converts a SODA document to BSON format.
   */
  public BsonDocument convertDocumentToBson(OracleDocument doc,
      String newKey, boolean removeKey) throws MongoSodaException {
    if (isDocOson(doc)) {
      byte[] data = ((OracleDocumentImpl)doc).getBinaryContentAsByteArray();
      if (data == null) return null;
      if (data.length == 0) return null;
      return osonDocumentToBson(data, newKey, removeKey);
    }
    throw MongoSodaException.buildException(
        MongoMessage.RR_UNSUPPORTED_COLLECTION_TYPE);
  }

  /**
   * Converts a BSON document to SODA native document.
   */
  public OracleDocument convertBsonToDocument(BsonDocument bson, String soid,
      boolean removeKey) throws MongoSodaException {
    if (isCollectionBinary()) // convert bson to the binary format
      return bsonToOsonDocument(bson, soid, removeKey);
    throw MongoSodaException.buildException(
        MongoMessage.RR_UNSUPPORTED_COLLECTION_TYPE);
  }

  /**
   * Converts a BSON document to SODA native document.
   */
  public OracleDocument convertBsonToDocument(BsonDocument bson, BsonValue key,
      boolean removeKey) throws MongoSodaException {
    if (isCollectionBinary()) // convert bson to the binary format
      return bsonToOsonDocument(bson, key, removeKey);
    throw MongoSodaException.buildException(
        MongoMessage.RR_UNSUPPORTED_COLLECTION_TYPE);
  }

  /**
   * Puts a newly created SODA document into the collection.
   */
  public String putDocument(OracleDocument doc) throws MongoSodaException {
    if (jcol == null && collection != null)
      createCollectionWithOptionalMetadata(null, null);

    checkWrite("putDocument");
    try {
      this.setBusy(true);
      doc = this.jcol.insertAndGet(doc);
    } catch (OracleException e) {
      throwMongoException(e);
    }
    finally {
      this.clearBusy();
    }
    doCommit();
    return doc.getKey();
  }

  /**
   * Validates current environment status including collection
   * existence. If everything is all right, just returns. If
   * the collection does not exist, it will create it with the
   * default metadata.
   */
  public void forceCreate(String operation) throws MongoSodaException {
    if (jcol != null) return; // detect collection existence
    if (jdb == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_CONNECTION, account);
    }
    if (collection == null) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, operation);
    }
    
    createCollectionWithOptionalMetadata(null, null);
    return;
  }


  /**
   * Puts a number of newly created SODA document into the collection
   */
  public void putDocuments(List<OracleDocument> doclist)
      throws MongoSodaException {
    checkWrite("putDocuments");
    try {
      this.setBusy(true);
      // Optimized for single insert use case
      // Use TableCollectionImpl.insert for batches
      if (doclist.size() == 1) {
        this.jcol.insert(doclist.get(0));
      } else {
        setSavepoint();
        Map<String, ?> batchOptions =
            Collections.singletonMap("maxBatchSize", doclist.size() + 1);
        ((TableCollectionImpl)jcol).insert(doclist.listIterator(), batchOptions);
        releaseSavepoint(false);
      }
    } catch (OracleException e) {
      releaseSavepoint(true);
      throwMongoException(e);
    }
    finally {
      this.clearBusy();
    }
    doCommit();
  }

  /**
   * Create SODA cursor according to user's query conditions and Open cursor
   * object.
   */
  public MongoCursor findDocuments(OracleDocument filter,
      OracleDocument projection, long skip, int limit, boolean skipContent,
      String startKey, int order, boolean inclusive, boolean ascending,
      BsonValue hint) throws MongoSodaException {
    MongoCursor mcursor = null;
    OracleCursor jcurs = null;

    if (jcol == null)
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
                                              "find");
    try {
      this.setBusy();
      OracleOperationBuilder builder = jcol.find();
      int num = (limit == -1)? Integer.MAX_VALUE: limit;
      if (skip > 0) {
        builder.skip(skip).orderByKey(false);
      }

      if (filter != null) builder = builder.filter(filter);

      if (startKey != null) {
        if (!this.isCollectionDualvBasedOrMatColumn()) {
          if (order == 0) builder.key(startKey);
          else builder.startKey(startKey, (order > 0), inclusive);
        }
      }
      if (ascending == false) {
        ((OracleOperationBuilderImpl)builder).keyOrder(false);
      }

      if (skipContent) {
        if (this.isCollectionDualvBasedOrMatColumn())
          ((OracleOperationBuilderImpl)builder).project(
              this.jdb.createDocumentFromString("{\"_id\" : 1}"));
        else 
          builder.headerOnly();
      }
      else if (projection != null) {
        ((OracleOperationBuilderImpl)builder).project(projection, true, true, 
            false, false);
      }
      if (limit != -1) {
        builder.limit(num).orderByKey(false);
      }
      if (hint != null) {
        String hintVal = getOracleHint(hint);
        if (hintVal != null) {
          builder.hint(hintVal);
        }
      }
      jcurs = builder.getCursor();
      if (jcurs == null) {
        setToDefaultConsumerGroup();
      }
      if (jcurs != null) {
        mcursor = new MongoCursor(manager.assignCursor(), collection, this, jcurs);
        mcursor.setFirstRowNumber(skip);
        ++cursor_count;
      }
    }
    catch (OracleException e) {
       throwMongoException(e);
    }
    finally {
      this.clearBusy();
    }
    return mcursor;
  }

  public MongoCursor createCursor(MongoContext ctx, String collName,    
                                  PipelineStage stage) {
    MongoCursor mcursor = new MongoCursor(ctx.getSodaManager().assignCursor(), 
                                          this, collName, stage);
    ++cursor_count;
    return mcursor;
  }
  

  /**
   * Returns the execution plan of a find according to user's query
   * conditions.
   */
  public String explainFind(OracleDocument filter,
      OracleDocument projection, long skip, int limit, boolean skipContent,
      String startKey, int order, boolean inclusive, boolean ascending,
      BsonValue hint) throws MongoSodaException {
    String planText = null;

    if (jcol == null)
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
      "find");

    try {
      this.setBusy();
      OracleOperationBuilder builder = jcol.find();
      int num = (limit == -1)? Integer.MAX_VALUE: limit;
      if (skip > 0) {
        builder.skip(skip).orderByKey(false);
      }

      if (filter != null) builder = builder.filter(filter);

      if (startKey != null) {
        if (order == 0) builder.key(startKey);
        else builder.startKey(startKey, (order > 0), inclusive);
      }
      if (ascending == false) {
        ((OracleOperationBuilderImpl)builder).keyOrder(false);
      }

      if (skipContent) {
        builder.headerOnly();
      }
      else if (projection != null) {
        ((OracleOperationBuilderImpl)builder).project(projection, true, true, 
            false, false);
      }
      if (limit != -1) {
        builder.limit(num).orderByKey(false);
      }
      if (hint != null) {
        String hintVal = getOracleHint(hint);
        if (hintVal != null) {
          builder.hint(hintVal);
        }
      }
      planText = ((OracleOperationBuilderImpl)builder).explainPlan("all", "xml");
    }
    catch (OracleException e) {
       throwMongoException(e);
    }
    finally {
      this.clearBusy();
      setToDefaultConsumerGroup();
    }
    return planText;
  }

  /**
   * Locks one document for update, with auto-commit disabled.
   */
  public OracleDocument lockDocument(String key)
      throws MongoSodaException {
    OracleDocument doc = null;
    checkWrite("lockDocument");

    if (jcol == null)
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
                                              "lock");
    if (key == null)
      throw MongoSodaException.buildException(MongoMessage.RR_KEY_NOT_FOUND);

    try {
      this.setBusy(true);
      disableAutoCommit();
      OracleOperationBuilder builder = jcol.find().key(key);
      doc = builder.lock().getOne();
    } catch (OracleException e) {
      throwMongoException(e);
    } finally {
      this.clearBusy(true);
    }
    return doc;
  }

  /**
   * Is this collection stored in BSON or OSON format.
   * @return bool. 
   */
  boolean isCollectionBinary() throws MongoSodaException {
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.hasBinaryFormat() || desc.hasJsonType();
  }

  /**
   * Is this collection stored in OSON format.
   * @return bool. 
   */
  public boolean isCollectionJson() throws MongoSodaException {
    
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.hasJsonType();
  }

  /**
   * Is this collection based on a duality view or has a materialized
   * embedded id.
   * @return bool. 
   */
  public boolean isCollectionDualvBasedOrMatColumn() throws MongoSodaException {
    
    if (jcol == null) {
      return false;
    }
    return isCollectionDualityViewBased() ||
        ((OracleCollectionImpl)jcol).getOptions().hasMaterializedEmbeddedID();
  }
  
  /**
   * Is this collection based on duality view.
   * @return bool. 
   */
  public boolean isCollectionDualityViewBased() throws MongoSodaException {
    
    if (jcol == null) {
      return false;
    }
    return ((OracleCollectionImpl)jcol).getOptions().isDualityView();
  }
  
  public boolean isCollectionDualvBasedOrNative() throws MongoSodaException {
    
    if (jcol == null) {
      return false;
    }
    return isCollectionDualityViewBased() ||
           ((OracleCollectionImpl)jcol).getOptions().isNative();
  }
 
  /**
   * Is this collection in strict mode. Without a collection, true for
   * databases 23 and above.
   * @return bool. 
   */
  public boolean isCollectionJson23() throws MongoSodaException {
    
    if (jcol == null)
      return (manager.getDbMajorVersion() >= 23);
    
    try {
      return ((OracleCollectionImpl)jcol).getStrictMode();
    }
    catch (Exception e) {
      throw MongoSodaException.buildException(
          MongoMessage.EX_INTERNAL);
    }
  }
  

  /**
   * Returns true if DB Server is 23.x and above excepting 23.2.
   */
  public boolean isDBVersionAbove23Free() {
    int major = getDbMajorVersion();
    int minor = getDbMinorVersion();
    return (major > 23) || (major == 23 && minor != 2);
  }


  /**
   * Returns true if DB Server is 23.x and above.
   */
  public boolean isDBVersionAbove23() {
    int major = getDbMajorVersion();
    return (major >= 23);
  }
  
  /**
   * Returns true if DB Server is 19.x.
   */
  public boolean isDBVersion19() {
    int major = getDbMajorVersion();
    return (major == 19);
  }

  void disallowUnsupportedDualityViewOptions(boolean upsert, Map<String, BsonDocument> arrayFilters) throws MongoSodaException {
    if (isCollectionDualityViewBased()) {
      if (upsert) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_UNSUPPORTED_OPTION, "upsert");
      }
      if(arrayFilters != null && arrayFilters.size() != 0) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_UNSUPPORTED_OPTION, "arrayFilters");
      }
    }
  }

  /**
   * Returns string name of the collection object.
   * @return string. 
   */
  public String getDbObjectName() throws MongoSodaException {
   
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    return jcol.admin().getDBObjectName();
  }
  
  /**
   * Returns string name of the collection content column.
   * @return string. 
   */
  public String getContentColumnName() throws MongoSodaException {
   
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.getContentColumnName();
  }
  
  /**
   * Returns string name of the collection key column in the database.
   * @return string. 
   */
  public String getKeyColumnName() throws MongoSodaException {
   
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.getKeyColumnName();
  }
  
  /**
   * Returns string name of the collection id column type.
   * @return string. 
   */
  public String getKeyColumnType() throws MongoSodaException {
   
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.getKeyDataType();
  }
  
  /**
   * Returns string name of the collection id column assignment method.
   * @return string. 
   */
  public String getKeyAssignmentMethod() throws MongoSodaException {
   
    if (jcol == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "BSON/OSON");
    CollectionDescriptor desc = ((OracleCollectionImpl)jcol).getOptions();
    return desc.getKeyAssignmentMethod();        
  }
  
  public boolean isCollectionExists()
  {
  	if (this.jcol == null) {
  		return false;
  	}
  	return true;
  	}
  
  


  /**
   * Open cursor object and lock some documents for update, with
   * auto-commit disabled.
   */
  public MongoCursor lockDocuments(String soid,
      OracleDocument filter, OracleDocument projection, long skip, int limit,
      boolean skipContent, BsonValue hint) throws MongoSodaException {
    MongoCursor mcursor = null;
    OracleCursor jcurs = null;

    checkWrite("lockDocuments");

    if (jcol == null)
      throw MongoSodaException.buildException(MongoMessage.EX_NO_COLLECTION,
                                              "lock");
    try {
      this.setBusy(true);
      disableAutoCommit();
  
      OracleOperationBuilder builder = jcol.find();
      if (soid != null) builder.key(soid);
      
      if (filter != null) builder = builder.filter(filter);
      if (hint != null) {
        String hintVal = getOracleHint(hint);
        if (hintVal != null) {
          builder.hint(hintVal);
        }
      }
  
      if (skipContent) builder.headerOnly();
      else if (projection != null) {
        ((OracleOperationBuilderImpl)builder).project(projection, true, true, 
           false, false);
      }
  
      jcurs = builder.lock().getCursor();
      if (jcurs == null) {
        setToDefaultConsumerGroup();
      }
      if (jcurs != null) {
        OracleCursorImpl sodaCursor = (OracleCursorImpl)jcurs;
        if (skip > 0) {
          sodaCursor.skipRows(skip);
        }
        if (limit != 0 && limit != -1) {
          sodaCursor.setLimit(limit);
        }
        mcursor = new MongoCursor(manager.assignCursor(), collection, this, jcurs);
        mcursor.setFirstRowNumber(skip);
        ++cursor_count;
      }
    }
    catch (OracleException e) {
       throwMongoException(e);
    }
    finally {
      this.clearBusy(true);
    }
    return mcursor;
  }

  boolean closeCursor() {
    return (--cursor_count <= 0);
  }

  /**
   * Instantiates the GrantManager so that the
   * schema authorization information be exposed.
   */
  private void setGrantManager(String msg) throws MongoSodaException {
    if (this.conn == null) {
      throw MongoSodaException.buildException(MongoMessage.EX_NO_DATABASE, msg);
    }
    if (grantmgr == null) {
      grantmgr = new GrantManager(conn);
    }
  }

  public byte[] createUser(String username, String description)
      throws MongoSodaException {
    byte[] result = null;
    setGrantManager("createUser");

    try {
      setBusy(true);
      result = grantmgr.createUser(username, description);
    }
    catch (SQLException e) {
      if (log.isLoggable(Level.FINE)) {
        log.fine(e.getMessage());
      }
      throw MongoSodaException.fromSqlException(e);
    }
    finally {
      this.clearBusy();
    }
    doCommit();
    return result;
  }

  public byte[] dropUser(String username) throws MongoSodaException {
    byte[] result = null;
    setGrantManager("dropUser");

    try {
      this.setBusy(true);
      result = grantmgr.dropUser(username);
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
    return result;
  }

  public void setCredential(byte[] userid, String credType,
      String credString) throws MongoSodaException {
    setGrantManager("updateUser");

    try {
      this.setBusy(true);
      grantmgr.setCredential(userid, credType, credString);
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
  }

  public byte[] getUserID(String username)
      throws MongoSodaException {
    MongoUser muser = getCredential(username, MongoUser.CRED_TYPES[0]);
    if (muser == null) return null;
    return muser.userid;
  }

  public MongoUser getCredential(String username, String credType)
      throws MongoSodaException {
    MongoUser result = null;

    if (conn == null) {
      return null;
    }

    setGrantManager("getCredential");
    try {
      this.setBusy();
      Pair<String, byte[]> row = grantmgr.getCredential(username, credType);
      String cred = row.getFirst();
      byte[] userid = row.getSecond();
      if (userid != null) {
        String dbname = this.getSchemaName();
        result = new MongoUser(dbname, username, userid);
        result.setCredential(cred);
      }
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }

    return result;
  }

  public List<MongoRole> getRoles(byte[] userid)
      throws MongoSodaException {
    ArrayList<MongoRole> results = new ArrayList<>();

    setGrantManager("getUsersInfo");

    try {
      this.setBusy();
      List<Pair<String, String>> lst = grantmgr.getRoles(userid);

      for (Pair<String, String> item : lst) {
        String dbName = item.getFirst();
        String roleName = item.getSecond();
        results.add(new MongoRole(dbName, roleName));
      }
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    return results;
  }

  public List<MongoUser> listUsers() throws MongoSodaException {
    ArrayList<MongoUser> results = new ArrayList<>();

    if (this.conn == null) {
      return Collections.emptyList();
    }

    setGrantManager("listUsers");
    try {
      this.setBusy();
      List<GrantManager.GrantUser> rows = grantmgr.listUsers();

      for (GrantManager.GrantUser row : rows) {
        String userName = row.userName;
        byte[] userId = row.userid;
        String createdOn = row.createdOn;
        String description = row.description;
        MongoUser muser = new MongoUser(this.account, userName, userId);
        muser.setDescription(description);
        if (createdOn != null)
          muser.setCreatedOn(dateStringToMillis(createdOn));
        results.add(muser);
      }
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    return results;
  }

  public void grantRoles(byte[] userid, List<String> roleNames)
      throws MongoSodaException {
    if (roleNames == null) return;
    int count = roleNames.size();
    if (count == 0) return;

    setGrantManager("grantRoles");
    try {
      this.setBusy(true);
      grantmgr.grantRoles(userid, roleNames);
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
  }

  public void revokeRoles(byte[] userid, List<String> roleNames)
      throws MongoSodaException {
    if (roleNames == null) return;
    int count = roleNames.size();
    if (count == 0) return;

    setGrantManager("revokeRoles");
    try {
      this.setBusy(true);
      grantmgr.revokeRoles(userid, roleNames);
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }
    doCommit();
  }

  public void dropAllUsers() throws MongoSodaException {
    if (this.conn == null) return;

    setGrantManager("dropAllUsers");
    try {
      this.setBusy(true);
      grantmgr.dropAllUsers();
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    } finally {
      this.clearBusy();
    }

    doCommit();
  }

  boolean createSchema(String schemaName) throws MongoSodaException {
    boolean result = false;
    setGrantManager("createSchema");
    try {
      this.setBusy(true);
      result = grantmgr.createSchema(schemaName);
    }
    catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    }
    finally {
      this.clearBusy();
    }
    doCommit();
    return result;
  }

  boolean dropSchema(String schemaName) throws MongoSodaException {
    boolean result = false;
    setGrantManager("dropSchema");
    try {
      this.setBusy(true);
      result = grantmgr.dropSchema(schemaName);
    }
    catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    }
    finally {
      this.clearBusy();
    }
    doCommit();
    return result;
  }

/**
   * Closes the handler only if the handler is not currently
   * managed by the SODA manager.
   */
  void closeIfUnmanaged() {
    if (manager == null) {
      close();
    }
  }

  void release() {
    this.inTransaction = false;
    if (this.pendingWrite) {
      try {
        doRollback();
      } catch (MongoSodaException e) {
        log.warning(e.getMessage());
      }
    }
  }

  public void setToDefaultConsumerGroup() {
    if (this.autonomousType != null && this.consumerGroup != ConsumerGroup.LOW)
      executeSwitchService(ConsumerGroup.LOW, true);
  }

  /**
   * Releases the handler and closes the database connection,
   * returning true only if it is not used by any active cursor.
   */
  boolean close() {
    release();
    if (manager != null) {
      try {
        DocumentCodec<BsonDocument> cvt = getTranscoder();
        if(cvt != null) cvt.detachFactory();
      } catch (MongoSodaException e) {
        log.fine(e.getMessage());
      }
      manager = null;
    }
    if (this.cursor_count > 0) return false;
    if (this.conn != null) {
      if (log.isLoggable(Level.FINEST)) {
        log.finest("Connection #" + System.identityHashCode(conn) + " closed");
      }
      try {
        this.conn.setAutoCommit(autoCommit);
        this.conn.close();
      } catch (SQLException e) {
        log.warning(e.getMessage());
      } finally {
        this.conn = null;
      }
    }
    return true;
  }

  private SodaCollectionHelper collHelper = null;
  private static Class<?> ORACLE_CONNECTION;

  static {
    try (InputStream metaData = MongoSodaHandler.class.getClassLoader()
        .getResourceAsStream("oracle/ml/metadata.json")) {
      OracleJsonFactory f = new OracleJsonFactory();
      OracleJsonObject obj =
          f.createJsonTextValue(metaData).asJsonObject();
      METADATA = obj.toString();
      OracleJsonObject contentColumn =
          obj.get("contentColumn").asJsonObject();
      contentColumn.put("name", "JSON_DOCUMENT");
      METADATA_JSON_DOCUMENT = obj.toString();
      // copy metadata and change storage
      obj = f.createJsonTextValue(new StringReader(METADATA)).asJsonObject();
      OracleJsonObject keyColumn = obj.get("keyColumn").asJsonObject();
      keyColumn.put("sqlType", "VARCHAR2");
      OracleJsonObject contentColumn1 =
          obj.get("contentColumn").asJsonObject();
      contentColumn1.put("sqlType", "BLOB");
      contentColumn1.put("jsonFormat", "OSON");
      METADATA_19C = obj.toString();
      // copy metadata and change key storage
      obj = f.createJsonTextValue(new StringReader(METADATA)).asJsonObject();
      keyColumn = obj.get("keyColumn").asJsonObject();
      keyColumn.put("sqlType", "VARCHAR2");
      METADATA_21C = obj.toString();
      // copy metadata with a RAW key to read the default column names
      obj = f.createJsonTextValue(new StringReader(METADATA)).asJsonObject();
      keyColumn = obj.get("keyColumn").asJsonObject();
      keyColumn.put("sqlType", "RAW");
      DEFAULT_KEY_COLUMN = obj.get("keyColumn").asJsonObject().getString("name");
      DEFAULT_CONTENT_COLUMN = obj.get("contentColumn").asJsonObject().getString("name");
      DEFAULT_VERSION_COLUMN = obj.get("versionColumn").asJsonObject().getString("name");
      DEFAULT_MODIFIED_COLUMN = obj.get("lastModifiedColumn").asJsonObject().getString("name");
      DEFAULT_CREATED_COLUMN = obj.get("creationTimeColumn").asJsonObject().getString("name");
    } catch (IOException e) {
      throw new IllegalStateException("metadata.json not found", e);
    }
    
    try {
      ORACLE_CONNECTION = Class.forName("oracle.jdbc.driver.PhysicalConnection");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public SodaCollectionHelper getCollectionHelper()
      throws MongoSodaException {
    if (this.colladmin == null)
      throw MongoSodaException.buildException(
          MongoMessage.EX_NO_COLLECTION, "getStatistics");

    // built once per collection from its metadata
    if (this.collHelper == null) {
      this.collHelper = new SodaCollectionHelper(collection, conn);
      try {
        OracleDocument descDoc = this.colladmin.getMetadata();
        String descText = descDoc.getContentAsString();
        BsonDocument bdoc = convertJsonToBson(descText);
        String dbSchema = bdoc.getString("schemaName").getValue();
        String dbObjectName = null;
        BsonValue tableName = bdoc.get("tableName");
        if (tableName != null && tableName.isString()) {
          dbObjectName = tableName.asString().getValue();
          collHelper.setIsTable(true);
        }
        else if (bdoc.containsKey("dualityViewName") == true) {
          BsonValue dualityNameValue = bdoc.get("dualityViewName");
          if (dualityNameValue != null && dualityNameValue.isString()) {
            dbObjectName = dualityNameValue.asString().getValue();
          }
        }
        else {
          BsonValue viewName = bdoc.get("viewName");
          if (viewName != null && viewName.isString()) {
            dbObjectName = viewName.asString().getValue();
          }
        }
        BsonDocument keyColumn = bdoc.getDocument("keyColumn");
        String keyColumnName = keyColumn.getString("name").getValue();
        BsonDocument dataColumn = bdoc.getDocument("contentColumn");
        String contentColumnName = dataColumn.getString("name").getValue();
        String contentDataType = dataColumn.getString("sqlType").getValue();
        collHelper.setSchemaName(dbSchema);
        collHelper.setTableName(dbObjectName);
        collHelper.setKeyColumnName(keyColumnName);
        collHelper.setContentColumnName(contentColumnName);
        collHelper.setContentColumnType(
            !contentDataType.contains("CLOB"),
            contentDataType.contains("LOB"),
            contentDataType.startsWith("N"));
       } catch (OracleException e) {
           throwMongoException(e);
       } catch (BsonInvalidOperationException e) {
         throw new MongoSodaException(e);
       }
    }
    return collHelper;
  }

  private BsonDocument convertJsonToBson(String jsonText)
      throws MongoSodaException {
    return BsonEncoder.toRawBsonDocument(jsonText,
                  this.manager.getJsonFactoryProvider());
  }



  /**
   * Sets the cache timeout used when opening collections. A negative
   * value opens collections without a timeout; a positive value also
   * removes the collection from the caches on errors.
   * @param maxCacheTimeout Cache timeout.
   */
  void setCacheTimeout(long maxCacheTimeout) {
    this.maxCacheTimeout = maxCacheTimeout;
  }

  private boolean isDocOson(OracleDocument doc) {
    if (!(doc instanceof OracleDocumentImpl))
      return false;
    return ((OracleDocumentImpl)doc).isBinary();
  }

  public String getOracleHint(BsonValue hint) throws MongoSodaException {
    if(hint == null) return null;
    switch (hint.getBsonType()) {
      case STRING:
        return generateIndexHint(hint.asString().getValue());
      case DOCUMENT:
        return generateDocumentHint(hint.asDocument());
      default:
        return null;
    }
  }

  private void executeSwitchService(ConsumerGroup service, boolean isClosing) {
    try (CallableStatement stmt =
      conn.prepareCall("BEGIN\n CS_SESSION.SWITCH_SERVICE(?);\n END;")) {
      stmt.setString(1, service.getServiceString());
      stmt.execute();
      consumerGroup = service;
      stmt.close(); 
    } catch (SQLException e) {
        if (isClosing) {
          try {
            ((ValidConnection)conn).setInvalid();
          } catch (SQLException setInvFailed) {
            if (log.isLoggable(Level.FINE)) {
              log.fine(MongoServer.renderException(setInvFailed));
            }
          }
        }  
        if (log.isLoggable(Level.FINE)) {
          log.fine(MongoServer.renderException(e));
        }
    }
  }

  private void checkConsumerGroupHint(BsonDocument doc)
      throws MongoSodaException {
    if (doc == null) return;
    if (!doc.containsKey("$service")) return;
    
    MongoSodaManager.CloudServiceType autonomousType = manager.getAutonomousType();
    String value = null;
    BsonValue service = doc.get("$service");

    if (autonomousType == null) {
      throw MongoSodaException.buildException(
          MongoMessage.RR_INVALID_HINT_IN_DB, "$service");
    }

    if (service.getBsonType() == BsonType.STRING) {
      value = service.asString().getValue().toUpperCase();
    }
    if (value == null) {
      throw MongoSodaException.buildException(
          MongoMessage.RR_UNSUPPORTED_GROUP, String.valueOf(service));
    }
    switch (value) {
      case "HIGH":
      case "LOW":
      case "MEDIUM":
      case "TP":
      case "TPURGENT":
        executeSwitchService(ConsumerGroup.valueOf(value), false);
        return;
    }
    throw MongoSodaException.buildException(
        MongoMessage.RR_UNSUPPORTED_GROUP, value);
  }

  static String prependCollectionName(String collectionName, String indexName) {
    return "$ora:" + collectionName + "." + indexName;
  }

  static String removeCollectionName(String collectionName, String indexName) {
    if (collectionName != null) {
      String prefix = "$ora:" + collectionName + ".";
      if (indexName.startsWith(prefix)) {
        return indexName.substring(prefix.length());
      }
    }
    return indexName;
  }

  static String indexNameFromSpec(BsonDocument spec)
      throws MongoSodaException {
    StringBuffer buf = new StringBuffer();
    Set<String> keys = spec.keySet();
    int size = keys.size();
    int i = 0;
    for (String key : keys) {
      ++i;
      buf.append(key);
      buf.append("_");
      BsonValue bVal = spec.get(key);
      if(!bVal.isNumber()) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_WRONG_IDX_SPEC_VALUE);
      }
      buf.append(bVal.asNumber().longValue());
      if (i < size)
        buf.append("_");
    }
    return buf.toString();
  }

  private boolean isDollarFirstCharKey(BsonDocument doc) {
    Set<String> keySet = doc.keySet();
    for (String key : keySet) {
      if(key.startsWith("$")) {
        return true;
      }
    }
    return false;
  }

  private String generateDocumentHint(BsonDocument doc)
      throws MongoSodaException {

    checkConsumerGroupHint(doc);

    // If $native exists we will not take any further action
    if (doc.containsKey(HINT_OP_SQL)) {
      BsonValue val = doc.get(HINT_OP_SQL);
      if(val.getBsonType() == BsonType.STRING) {
        return val.asString().getValue();
      }
    }else if (doc.containsKey(HINT_OP_NATURAL)){
      StringBuilder builder = new StringBuilder();
      builder.append("NO_INDEX(");
      appendIdentifier(builder, getDbObjectName());
      builder.append(')');
      return builder.toString();
    }else if(!isDollarFirstCharKey(doc)){
      // A key starting with a dollar($) is not a valid index hint and
      // is ignored.
      return generateIndexHint(indexNameFromSpec(doc));
    }
    
    return "";
  }

  /*
   * Builds an INDEX hint for the collection object, naming both the
   * collection-prefixed and the plain index name when an index is given.
   */
  private String generateIndexHint(String indexName) throws MongoSodaException {
    StringBuilder builder = new StringBuilder();
    
    if (indexName == null || indexName.isEmpty()) {
      builder.append("INDEX(");
      appendIdentifier(builder, getDbObjectName());
      builder.append(")");
      return builder.toString();
    }
    indexName = indexName.trim();
    
    if (indexName.isEmpty()) {
      builder.append(" INDEX(");
      appendIdentifier(builder, getDbObjectName());
      builder.append(") ");
    }else {
      if (this.collection != null) {
        builder.append(" INDEX(");
        appendIdentifier(builder, getDbObjectName());
        builder.append(" ");
        appendIdentifier(builder, prependCollectionName(this.collection, indexName));
        builder.append(")");
      }
      
      builder.append(" INDEX(");
      appendIdentifier(builder, getDbObjectName());
      builder.append(' ');
      appendIdentifier(builder, indexName);
      builder.append(") ");
    }
    
    return builder.toString();
  }
  
  private void appendIdentifier(StringBuilder builder, String value)
      throws MongoSodaException {
    if (value == null || value.indexOf('"') >= 0 || value.indexOf('\u0000') >= 0
        || value.contains("*/")) {
      throw MongoSodaException.buildException(
          MongoMessage.RR_WRONG_IDX_SPEC_VALUE);
    }
    builder.append('"').append(value).append('"');
  }

  public OracleDatabase getDatabase() {
    return jdb;
  }

  static boolean cancelOperation(OracleDatabase db) {
    if (db == null) return false;
    OracleDatabaseImpl jdb = (OracleDatabaseImpl)db;
    jdb.cancelOperation();
    return true;
  }

  /**
   * Splits a SODA path into its steps.
   */
  public static String[] parseSodaPath(String path)
      throws MongoSodaException {
    PathParser parser = new PathParser(path);
    try {
      return parser.splitSteps(false);
    }
    catch (QueryException e) {
      throw new MongoSodaException(e);
    }
  }
}
