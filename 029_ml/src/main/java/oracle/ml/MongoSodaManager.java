package oracle.ml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import oracle.json.common.DocumentCodec;
import oracle.json.common.DocumentCodecFactory;
import oracle.json.common.JsonFactoryProvider;
import oracle.json.common.MetricsCollector;
import oracle.json.util.ByteArray;
import oracle.soda.OracleDatabase;
import oracle.sql.json.OracleJsonFactory;

import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonValue;

/**
 * MongoSodaManager keeps the SODA handlers, cursors and transaction of a
 * single session. This is always session based, so this object should not be
 * shared between sessions.
 */
public class MongoSodaManager {

  public static final long NO_CURSOR = -1;

  /**
   * Denote Oracle Database type.
   */
  public static enum CloudServiceType {
    JDCS, OLTP,
    DWCS, PAAS
  }

  ///// Constants
  static final Logger log = Logger.getLogger(MongoSodaManager.class.getName());

  ///// Session's fields
  private final HashMap<String, MongoSodaHandler> handlers = new HashMap<>();
  private final List<MongoSodaHandler> displacedHandlers = new ArrayList<>();
  private final MongoConfiguration conf;
  private final MongoSharedServices shared;
  private final MongoServer global;
  private final MetricsCollector metrics;
  private final JsonFactoryProvider jProvider;
  private final OracleJsonFactory jFactory;
  private final DocumentCodecFactory transcoderFactory;
  private String dbid; // unique doc id for this Oracle database
  private int dbMajorVersion = Integer.MAX_VALUE;
  private int dbMinorVersion = Integer.MAX_VALUE;
  private int compatible = 0;
  private CloudServiceType autonomousType = null;
  private DocumentCodec transcoder = null;
  private MongoTransaction transaction = null;

  private MongoContext ctx;

  /**
   * Constructor for MongoSodaManager.
   * @param shared Information shared across all active connections
   * @param global The server info, not specific to this connection
   * @param metrics Metrics collector
   * @param jProvider  Json factory provider
   * @param jFactory Oracle Json Factory
   * @param transcoderFactory Doc transcoder
   * @param ctx Request context
   */
  public MongoSodaManager(MongoSharedServices shared, MongoServer global,
      MetricsCollector metrics, JsonFactoryProvider jProvider,
      OracleJsonFactory jFactory,
      DocumentCodecFactory transcoderFactory, MongoContext ctx) {
    this.shared = shared;
    this.global = global;
    this.metrics = metrics;
    this.jProvider = jProvider;
    this.jFactory = jFactory;
    this.transcoderFactory = transcoderFactory;
    this.conf = shared.getMongoConfiguration();
    dbid = null;
    this.ctx = ctx;
  }

  public MongoContext getContext() {
    return ctx;
  }

  /**
   * Getter for the database ID if it exists.
   *
   * @return the dbid
   */
  public String getDbid() {
    return dbid;
  }

  /**
   * Setter for the database id.
   *
   * @param dbid the dbid to set
   * @param version the database major and minor version
   * @param autonomousType Cloud Database Type
   * @param compatible  database compatibility mode
   */
  public void setDatabaseInfo(String dbid, int[] version,
      CloudServiceType autonomousType, int compatible) {
    this.dbid = dbid;
    this.dbMajorVersion = version[0];
    this.dbMinorVersion = version[1];
    this.autonomousType = autonomousType;
    this.compatible = compatible;
  }

  /**
   * Getter for the type of cloud database.
   *
   * @return type of cloud database
   */
  public CloudServiceType getAutonomousType() {
    return autonomousType;
  }

  /**
   * The JSON compatible setting.
   *
   * @return database compatibility
   */
  int getCompatible() {
    return compatible;
  }

  /**
   * Get the database major version. Until the database info is set, this is
   * the max integer.
   *
   * @return the dbMajorVersion
   */
  public int getDbMajorVersion() {
    return dbMajorVersion;
  }

  /**
   * Get the database minor version. Until the database info is set, this is
   * the max integer.
   *
   * @return the dbMinorVersion
   */
  public int getDbMinorVersion() {
    return dbMinorVersion;
  }

  /**
   * Override the database major version.
   *
   * @param version db major version
   */
  public void setDbMajorVersion(int version) {
    dbMajorVersion = version;
  }

  /**
   * Override the database minor version.
   *
   * @param version db minor version
   */
  public void setDbMinorVersion(int version) {
    dbMinorVersion = version;
  }

  /**
   * Gets the session id from the given outer Mongo message.
   *
   * @param msg outer Mongo message, which might or might not contain a session
   * id.
   * @return the session id
   * @throws MongoSodaException if the BsonDocument has no session id, or the
   * id cannot be retrieved.
   */
  byte[] getLsid(BsonDocument msg) throws MongoSodaException {
    try {
      if (!msg.containsKey("lsid")) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_TRANSACTION_ERROR,
            "No session for transaction");
      }
      BsonDocument lsid = msg.getDocument("lsid");
      return lsid.getBinary("id").getData();
    } catch (BsonInvalidOperationException e) {
      throw new MongoSodaException(e);
    }
  }

  /**
   * Set session and transaction.
   *
   * @param cmd a Json Bson document
   * @param db database schema name
   * @param ctx request context
   * @return true if the command runs in a transaction
   * @throws MongoSodaException if failed to start a new session, or update the
   * old one
   */
  public boolean setTransaction(BsonDocument cmd, String db, MongoContext ctx)
      throws MongoSodaException {
    // Either spelling of the autocommit flag is accepted; "autoCommit" is checked first and wins
    // when both are present. A command is a transaction command only when the flag is present and
    // false.
    BsonValue txn = cmd.get("txnNumber");
    boolean isTxnCmd = false;
    if (cmd.containsKey("autoCommit")) {
      isTxnCmd = !cmd.getBoolean("autoCommit").getValue();
    } else if (cmd.containsKey("autocommit")) {
      isTxnCmd = !cmd.getBoolean("autocommit").getValue();
    }

    // this is a transaction request and there is a transaction/session
    if (isTxnCmd && txn != null) {
      // get transaction number and lsId
      long txnNumber = txn.asInt64().getValue();
      // Throws when the command carries no "lsid", so a transaction command without a session id
      // never reaches the lookup.
      byte[] lsId = getLsid(cmd);
      String key = ByteArray.rawToHex(lsId);
      MongoAccessLog.RequestLog writer = ctx.getRequestLog();
      if (writer != null) {
        writer.write("lsId", key);
        writer.write("txnNumber", txnNumber);
      }

      boolean start = false;
      if (cmd.containsKey("startTransaction")) {
        start = cmd.get("startTransaction").asBoolean().getValue();
      }

      // try finding transaction in this connection or shared
      transaction = getTransaction(lsId, txnNumber);
      // cannot find existing transaction, try to start new one
      if (transaction == null) {
        // if there is txnNumber, but no startTransaction, then it's an error
        if (!start) {
          // resume transaction but can't find it, throw error
          throw MongoSodaException.buildException(
              MongoMessage.RR_TRANSACTION_ERROR, "Transaction "
                      + txnNumber + " not found");
        } else {
          // The expiry is fixed at creation (now plus the configured timeout) and is not extended
          // by later commands of the same transaction.
          transaction = new MongoTransaction(
                  lsId, txnNumber, conf.getTxnTimeout());
          // create a new session = new SodaHandler
          MongoSodaHandler handler =
              new MongoSodaHandler(shared, metrics, this, db);
          handler.startTransaction();
          transaction.setHandler(handler);
          // Registered globally so another connection carrying the same lsid can resume this
          // transaction.
          global.putTransaction(transaction);
        }
      }
      // check session's validity and handler validity
      if (!transaction.isTxnValid()) {
        // An expired transaction is rolled back, not committed, and removed from the server table
        // before the error is raised, so a retry with startTransaction can begin afresh.
        transaction.endTransaction(false);
        transaction = null;
        global.removeTransaction(key);
        throw MongoSodaException.buildException(
            MongoMessage.RR_TRANSACTION_ERROR,
            "Transaction " + txnNumber + " has expired");
      } else if (!getSchemaName(transaction.getHandler().getAccountName())
          .equals(getSchemaName(db))) {
        // but cannot run write between databases
        // get schema name in case the db is admin
        String cmdName = cmd.getFirstKey();
        if (!cmdName.equals("commitTransaction")
            && !cmdName.equals("abortTransaction")) {
          throw MongoSodaException.buildException(
              MongoMessage.RR_TRANSACTION_ERROR,
              "Transaction Transaction crosss different databases not supported");
        }
      }
      return true;
    }
    // a txnNumber has been supplied, but no transaction.
    // should never occur, but we should detect it.
    if (txn != null) {
      // A txnNumber without autocommit=false is rejected rather than silently run outside a
      // transaction.
      throw new MongoSodaException(
          "Transaction numbers " + txn.asInt64().longValue(), 20);
    }

    // reached means not in transaction
    transaction = null;
    return false;

  }

  /**
   * Commit or abort the transaction.
   *
   * @param cmd Json Bson document
   * @param commit true for committing, false for aborting
   * @throws MongoSodaException MongoSodaException is thrown if failed to commit
   * the transaction
   */
  public void endTransaction(BsonDocument cmd, Boolean commit)
      throws MongoSodaException {
    // get transaction number and lsId
    BsonValue txn = cmd.get("txnNumber");

    // Throws a NullPointerException if the command has no "txnNumber"; no presence check is made
    // here.
    long txnNumber = txn.asInt64().getValue();
    byte[] lsId = getLsid(cmd);
    String sessionId = ByteArray.rawToHex(lsId);
    transaction = getTransaction(lsId, txnNumber);
    // throw exception if cannot find the transaction for commit
    if (transaction == null) {
      // Aborting a transaction that cannot be found is a no-op, while committing one is an error.
      if (commit) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_TRANSACTION_ERROR,
            "Transaction Transaction not found " + txnNumber);
      }
      return;
    }
    // Ends the transaction even when the command names another database, which matches the
    // commit/abort exception in setTransaction.
    transaction.endTransaction(commit);

    // since we finished the transaction, we can remove it from hash table
    transaction = null;
    global.removeTransaction(sessionId);
  }

  /**
   * Get transaction from global or local transaction's reference.
   *
   * @param lsid session id
   * @param txn transaction number
   * @return a transaction associated with the session
   * @throws MongoSodaException Exception is thrown if the session's transaction
   * number does not match
   */
  public MongoTransaction getTransaction(byte[] lsid, long txn)
                          throws MongoSodaException {
    String key = ByteArray.rawToHex(lsid);
    // The cached transaction is tried first to avoid a global lookup when the same session issues
    // successive commands.
    if (transaction == null || !transaction.getSessionKey().equals(key)) {
      transaction = global.getTransaction(key);
    }
    // A different number on a still-valid transaction is an error. An expired one is discarded and
    // null returned, so the caller may start the new number.
    if (transaction != null && transaction.getTxnNumber() != txn) {
      if (transaction.isTxnValid()) {
        throw MongoSodaException.buildException(
            MongoMessage.RR_TRANSACTION_ERROR,
            "Session's transaction number does not match");
      }
      transaction = null;
      global.removeTransaction(key);
    }
    return transaction;
  }

  /**
   * Is in transaction.
   *
   * @return true if in transaction
   */
  boolean isInTransaction() {
    return transaction != null;
  }

  /**
   * The Oracle JSON Factory for use by all with this connection.
   *
   * @return the jFactory
   */
  public OracleJsonFactory getJsonFactory() {
    return jFactory;
  }

  /**
   * Get the handler associated with some account.
   *
   * @param dbname Oracle User account or schema name
   * @return active MongoSodaHandler or if not found, create a new one
   * @throws MongoSodaException if any issue with connecting
   */
  public MongoSodaHandler getHandler(String dbname) throws MongoSodaException {
    if (dbname == null) {
      return null;
    }
    // Inside a transaction every database name resolves to the transaction's single handler, so
    // all statements share one connection.
    if (transaction != null) {
      return transaction.getHandler();
    }
    // Handlers are keyed in lower case, so "Test" and "test" share one handler.
    dbname = dbname.toLowerCase();
    MongoSodaHandler handler = handlers.get(dbname);
    if (handler != null) {
      return handler;
    }
    handler = new MongoSodaHandler(shared, metrics, this, dbname);
    long maxCacheTimeout = conf.getCacheTimeout();
    // Zero or a negative value leaves the handler's own default cache timeout.
    if (maxCacheTimeout > 0) {
      handler.setCacheTimeout(maxCacheTimeout);
    }
    handlers.put(dbname, handler);
    return handler;
  }

  /**
   * Register this handler with our handler list.
   *
   * @param cursor a MongoCursor object
   * @return the cursor
   */
  private MongoCursor registerHandler(MongoCursor cursor) {
    // A cursor fetched from the server table may have been created by another connection. Its
    // handler is adopted here so this session closes it in releaseHandlers.
    if (cursor != null) {
      MongoSodaHandler handler = cursor.getSodaHandler();
      if (handler != null) {
        String account = handler.getAccountName();
        if (account != null) {
          // Keyed by account name as given, while getHandler keys by lower-cased name; the two
          // keys can differ in case.
          MongoSodaHandler previous = handlers.put(account, handler);
          if (previous != null && previous != handler
              && !displacedHandlers.contains(previous)) {
            displacedHandlers.add(previous);
          }
        }
        handler.attachManager(this);
      }
    }
    return cursor;
  }

  /**
   * Is in transaction or not.
   *
   * @return true if in transaction
   */
  public boolean inTxn() {
    return transaction != null;
  }

  /**
   * Find a cursor using the cursornum, perhaps used for getMore. If the
   * MongoSodaManager is in transaction, then we will search the the transaction
   * only otherwise we will search the global.
   *
   * @param cursornum the cursor number assigned by assignCursor
   * @return the cursor associated with the cursor number.
   */
  public MongoCursor getCursor(long cursornum) {
    // Transaction cursors are looked up only in the transaction and are never found through the
    // server table.
    if (transaction != null) {
      return transaction.getCursor(cursornum);
    }
    return registerHandler(global.getCursor(cursornum));
  }

  /**
   * Close Cursor when the client completed a cursor, i.e. via get more or
   * killCursors.
   *
   * @param cursor MongoCursor
   */
  public void closeCursor(MongoCursor cursor) {
    removeCursorFromGlobalList(cursor.getNumber());
    closeCursorInternal(cursor);
  }

  /**
   * Close Cursor when the client completed a cursor.
   *
   * @param cursornum perhaps originally created by assignCursor
   * @return true if the cursor was closed, false if it was not found.
   */
  public boolean closeCursor(long cursornum) {
    MongoCursor cursor = null;
    cursor = removeCursorFromGlobalList(cursornum);

    if (cursor == null) {
      return false;
    }

    closeCursorInternal(cursor);
    return true;

  }

  /**
   * Remove the cursor from our transaction or global cursor list.
   *
   * @param cursornum cursor number
   * @return MongoCursor if cursor found with the number
   */
  private MongoCursor removeCursorFromGlobalList(long cursornum) {
    if (inTxn()) {
      return transaction.removeCursor(cursornum);
    }
    return global.removeCursor(cursornum);
  }

  /**
   * Common after cursor removed from list, then close cursor.
   *
   * @param cursor the cursor to close
   */
  private void closeCursorInternal(MongoCursor cursor) {
    // Outside a transaction the handler is adopted before closing so it is released with this
    // session. In a transaction, txnClose leaves the shared connection open for the remaining
    // statements.
    if (!inTxn()) {
      registerHandler(cursor);
    }
    try {
      if (inTxn()) {
        cursor.txnClose();
      } else {
        cursor.close();
      }
    } catch (IOException e) {
      // An I/O failure while closing is only logged; the cursor is already removed from its list.
      log.warning(e.getMessage());
    }
  }

  /**
   * Get a cursor number that is associated with an object in the global server.
   *
   * @return a number representation of an longer integer.
   */
  public long assignCursor() {
    return global.assignCursor();
  }

  /**
   * Store the cursor object in transaction or global cursor.
   *
   * @param cursor an object associated with an iterator over Oracle resultSets
   */
  public void storeCursor(MongoCursor cursor) {
    if (transaction != null) {
      transaction.putCursor(cursor);
    } else {
      // Global cursors are locked before publication so another connection cannot use one before
      // it is fully stored.
      cursor.getLock(-1);
      global.putCursor(cursor);
      registerHandler(cursor);
    }
  }

  /**
   * Get the JSON Factory Provider.
   *
   * @return the factory provider
   */
  public JsonFactoryProvider getJsonFactoryProvider() {
    return jProvider;
  }

  /**
   * Fetch JSON transcoder.
   *
   * @return the JSON translator
   */
  public DocumentCodec getTranscoder() {
    // Built lazily and cached per session. It stays null when no factory was supplied.
    if (transcoder == null && transcoderFactory != null) {
      transcoder = transcoderFactory.getCodec();
    }
    return transcoder;
  }

  /**
   * Get Schema name from the database name.
   *
   * @param dbname Database name, i.e. Mongo DB name.
   * @return the name of the Oracle Schema
   */
  public String getSchemaName(String dbname) {
    return MongoServer.schemaFromDb(dbname);
  }

  /**
   * Implements listDatabases, which means getting a list of schemas associated
   * with the database.
   *
   * @return the cursor over the database names
   * @throws MongoSodaException MongoSodaException
   * @param ctx the request context
   */
  public MongoCursor listDatabases(MongoContext ctx)
      throws MongoSodaException {
    List<String> results = global.getDatabaseNames(shared, ctx.getRequestLog());
    long cursorNumber = assignCursor();
    MongoCursor cursor;
    int num = results.size();
    // No databases gives an empty cursor, with no "admin" entry added. Otherwise "admin" is
    // appended once if absent, e.g. [a, b] becomes [a, b, admin].
    if (num == 0) {
      cursor = new MongoCursor(cursorNumber);
    } else {
      boolean hasAdmin = false;
      ArrayList<BsonDocument> bdocs = new ArrayList<BsonDocument>(num);
      for (String dbName : results) {
        if (dbName.equals("admin")) {
          hasAdmin = true;
        }
        BsonDocument doc = new BsonDocument();
        doc.put("name", ctx.stringToBson(dbName));
        bdocs.add(doc);
      }
      if (!hasAdmin) {
        BsonDocument doc = new BsonDocument();
        doc.put("name", ctx.stringToBson("admin"));
        bdocs.add(doc);
      }
      cursor = new MongoCursor(cursorNumber, bdocs);
    }

    cursor.setSystemCollectionName("admin.system.databases");

    storeCursor(cursor);
    return cursor;
  }

  ///// HANDLER

  /**
   * Ends all sessions, and releases all we can.
   */
  public void releaseHandlers() {
    // Handlers are closed and dropped together; a later getHandler call builds a new one.
    for (MongoSodaHandler handler : handlers.values()) {
      handler.close();
    }
    for (MongoSodaHandler handler : displacedHandlers) {
      if (!handlers.containsValue(handler)) {
        handler.close();
      }
    }
    displacedHandlers.clear();
    handlers.clear();
  }

  /**
   * Close the manager, i.e. close all sessions.
   */
  public void close() {
    releaseHandlers();
  }

  /**
   * Volatile because cancelOperation runs on another thread than the one issuing the operation.
   */
  private volatile OracleDatabase busyDatabase = null;

  void setBusyDatabase(OracleDatabase db) {
    busyDatabase = db;
  }

  /**
   * Cancel current operation.
   *
   * @return true if cancel request succeeded
   */
  synchronized boolean cancelOperation() {
    // The field is read once into a local so the value passed on cannot change between the read
    // and the call.
    OracleDatabase db = busyDatabase;
    return MongoSodaHandler.cancelOperation(db);
  }

}
