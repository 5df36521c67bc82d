/*
 * Keeps the state of one client connection, which the commands read and change. One context is
 * made per connection, and it builds its own SODA manager, passing itself in so the manager can
 * reach back to it. startRequest must run first for each command: it replaces the request log and
 * clears the session and transaction, so values set through those setters only last for the
 * request that set them. The logging helpers accept a null log, which is the case before the first
 * request. HelpBuilder is a separate text builder whose examples must be opened with startExample
 * and closed with endExample.
 */
package oracle.ml;

import java.util.Map;

import oracle.json.common.JsonFactoryProvider;
import oracle.json.common.MetricsCollector;
import oracle.ml.oson.BsonOsonCodecFactory;
import oracle.sql.json.OracleJsonFactory;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;

/**
 * The state of one client connection: its SODA manager, the session and transaction of the
 * current request, the request's log record and the cursor it is reading.
 */
public class MongoContext {
  /**
   * These instances are shared by every reply that uses them, so callers must not change
   * EMPTY_DOCUMENT: every other user would see the change.
   */
  public static final BsonInt32 BSON_ZERO = new BsonInt32(0);
  public static final BsonInt32 BSON_ONE = new BsonInt32(1);
  public static final BsonInt32 BSON_NEGONE = new BsonInt32(-1);
  public static final BsonDouble BSON_DOUBLE_ONE = new BsonDouble(1.0);
  public static final BsonDocument EMPTY_DOCUMENT = new BsonDocument();

  /** All privilege bits: a connection without authentication may run every command. */
  static final long ALL_PRIVILEGES = -1L;

  private final MongoSharedServices shared;
  private final MongoSodaManager sodaManager;
  /**
   * A single factory per context, given to the SODA manager and returned by getJsonFactory, so
   * both use the same instance.
   */
  private final OracleJsonFactory jsonFactory = new OracleJsonFactory();
  private MongoAccessLog.RequestLog requestLog;
  private MongoSession currentSession;
  private MongoCursor busyCursor;
  private boolean inTransaction;
  private long execStartTime;
  /**
   * All 64 bits are set by -1L, and nothing in this class lowers the value.
   */
  private long privileges = ALL_PRIVILEGES;

  public MongoContext(MongoSharedServices shared) {
    this.shared = shared;
    this.sodaManager = new MongoSodaManager(shared, shared.getMongoServer(),
        new MetricsCollector(), new JsonFactoryProvider(), jsonFactory,
        new BsonOsonCodecFactory(), this);
  }

  /** Starts a request: a fresh log record and start time, no session or transaction yet. */
  public void startRequest(String op) {
    // The previous request's log record is dropped here, so clearErrors and logAttr only ever
    // touch the current request's record.
    requestLog = shared.getAccesLog().newRequest(op);
    execStartTime = System.currentTimeMillis();
    currentSession = null;
    inTransaction = false;
  }

  public MongoSodaManager getSodaManager() {
    return sodaManager;
  }

  public MongoConfiguration getConfiguration() {
    return shared.getMongoConfiguration();
  }

  public OracleJsonFactory getJsonFactory() {
    return jsonFactory;
  }

  public MongoAccessLog.RequestLog getRequestLog() {
    return requestLog;
  }

  public long getExecStartTime() {
    return execStartTime;
  }

  /** The database user that owns the schema of a Mongo database. */
  public String getDatabaseUser(String account) {
    // Applies the same upper-casing as MongoServer.schemaFromDb, so account "sales" maps to user
    // SALES, and a null account gives null.
    return MongoServer.schemaFromDb(account);
  }

  public MongoSession getCurrentSession() {
    return currentSession;
  }

  void setCurrentSession(MongoSession session) {
    currentSession = session;
  }

  public boolean isInTransaction() {
    return inTransaction;
  }

  void setInTransaction(boolean inTransaction) {
    this.inTransaction = inTransaction;
  }

  long getPrivileges() {
    return privileges;
  }

  public void setCursorBusy(MongoCursor cursor) {
    busyCursor = cursor;
  }

  public void clearBusy() {
    busyCursor = null;
  }

  /** Cursors may be left incomplete when the setting mongo.cursor.incomplete is on. */
  public boolean isIncompleteCursor() {
    return getConfiguration().getCursorIncomplete();
  }

  /** Errors of the request are kept in its log record only; a new request starts clean. */
  public void clearErrors() {
    if (requestLog != null) {
      requestLog.clearError();
    }
  }

  public void logAttr(String name, int value) {
    if (requestLog != null) {
      requestLog.write(name, value);
    }
  }

  public BsonString stringToBson(String value) {
    return new BsonString(value);
  }

  /** A document that can be changed: raw (wire) documents are copied into a plain one. */
  public BsonDocument decode(BsonDocument doc) {
    // A document that is not raw is returned as the same object, not copied, so any change to it
    // reaches the caller's document.
    if (!(doc instanceof RawBsonDocument)) {
      return doc;
    }
    BsonDocument copy = new BsonDocument();
    for (Map.Entry<String, BsonValue> e : doc.entrySet()) {
      // Only the top level is copied: nested values are appended as the raw document's entrySet
      // returns them, with no further copy.
      copy.append(e.getKey(), e.getValue());
    }
    return copy;
  }

  /** Builds the text of the help command from the command's arguments. */
  public static class HelpBuilder {
    private final StringBuilder text = new StringBuilder();
    /**
     * Set to true by startExample so that the first argument gets no leading comma.
     */
    private boolean firstArgument;

    public void addText(String s) {
      text.append(s);
    }

    public void startExample() {
      text.append("\n{ ");
      firstArgument = true;
    }

    public void addArgument(String name, String value) {
      addArgument(name, value, false);
    }

    public void addArgument(String name, String value, boolean optional) {
      if (!firstArgument) {
        text.append(", ");
      }
      firstArgument = false;
      // For example, startExample, then addArgument("a", "1"), then addArgument("b", "2", true),
      // then endExample produces "\n{ a: 1, [b: 2] }".
      text.append(optional ? "[" : "").append(name).append(": ").append(value)
          .append(optional ? "]" : "");
    }

    public void endExample() {
      text.append(" }");
    }

    @Override
    public String toString() {
      return text.toString();
    }
  }
}
