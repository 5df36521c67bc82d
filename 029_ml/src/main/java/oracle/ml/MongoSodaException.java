/*
 * A checked exception that carries an error code and a prefix naming where the code came from:
 * MONGO, SQL or SODA. Constructors that wrap a cause take the code and prefix from the cause's
 * type. Constructors that take only text use the MONGO prefix. getErrorMessage returns the
 * explicit message, or else text from the first cause in the chain with a known exception type and
 * a non-null message. The exception can also carry an execution context id shown as lowercase hex,
 * and an expected prefix copied from a MongoMessage.
 */
package oracle.ml;

import java.sql.SQLException;

import oracle.json.common.Message;
import oracle.json.parser.QueryException;
import oracle.json.util.ByteArray;
import oracle.soda.OracleException;
import oracle.sql.json.OracleJsonException;

public class MongoSodaException extends Exception {
  private static final long serialVersionUID = 1L;
  /**
   * Marks "no known code"; getMongoErrorCode also returns it for non-MONGO prefixes.
   */
  private static final int UNKNOWN_ERROR_CODE = -1;

  private int errorCode;
  private String errorPrefix;
  private byte[] uuid;
  private String expectedPrefix = null;
  /**
   * True only for the cause-only constructor. In that case Throwable sets getMessage() to
   * cause.toString(), so getErrorMessage searches the cause chain instead.
   */
  private final boolean defaultedMessage;
  
  private static final String MONGO_ERROR_PREFIX = "MONGO";
  private static final String SQL_ERROR_PREFIX = "SQL";
  private static final String SODA_ERROR_PREFIX = "SODA";

  // Mapping to a subset of Mongo error codes
  public static final int MONGO_ERROR_CODE_NSNOTFOUND = 26;
  public static final int MONGO_ERROR_CODE_CANNOTCREATEINDEX = 67;
  public static final int MONGO_ERROR_CODE_RETRYABLEWRITE = 20;

  public MongoSodaException(Throwable e) {
    super(e);
    defaultedMessage = true;
    setErrorInfo(e);
  }

  public MongoSodaException(String message, Throwable e) {
    super(message, e);
    defaultedMessage = false;
    setErrorInfo(e);
  }

  public MongoSodaException(String message) {
    this(message, UNKNOWN_ERROR_CODE);
  }

  public MongoSodaException(Message message, Object... args) {
    this(message.get(args));
  }

  public MongoSodaException(String message, int errorCode) {
    super(message);
    defaultedMessage = false;
    this.errorCode = errorCode;
    this.errorPrefix = MONGO_ERROR_PREFIX;
  }

  /**
   * Example: a wrapper holding a SQLException with code 1 deeper in its chain ends with code 11000
   * and prefix MONGO. A direct SQLException keeps its own code with prefix SQL.
   */
  private void setErrorInfo(Throwable e) {
    SQLException sqlEx;

    if (e instanceof SQLException) {
      errorCode = ((SQLException)e).getErrorCode();
      errorPrefix = SQL_ERROR_PREFIX;
    } else if (e instanceof OracleException) {
      errorCode = ((OracleException)e).getErrorCode();
      errorPrefix = SODA_ERROR_PREFIX;
    } else {
      errorCode = UNKNOWN_ERROR_CODE;
      errorPrefix = MONGO_ERROR_PREFIX;
    }

    if (errorCode == UNKNOWN_ERROR_CODE) {
      // A nested SQL error 1 (unique constraint violation) is reported
      // as a Mongo duplicate key error.
      sqlEx = findSQLException(e);
      if (sqlEx != null && sqlEx.getErrorCode() == 1) {
        errorCode = 11000; // Duplicate key error
        errorPrefix = MONGO_ERROR_PREFIX;
      }
    }
  }

  /**
   * SQL error code 1013 gets a dedicated timeout message instead of being wrapped; any other code
   * keeps the SQLException as the cause.
   */
  public static MongoSodaException fromSqlException(SQLException e) {
    if (e.getErrorCode() == 1013) {
      return new MongoSodaException(MongoMessage.RR_OPERATION_TIMEOUT);
    } else {
      return new MongoSodaException(e);
    }
  }

  private SQLException findSQLException(Throwable t) {
    if (t == null) { return null; }
    if (t instanceof SQLException) { return (SQLException)t; }
    return findSQLException(t.getCause());
  }

  public int getErrorCode() {
    return errorCode;
  }

  /**
   * A SQL or SODA code never leaks as a Mongo code; for example, SQL code 942 gives -1 here.
   */
  public int getMongoErrorCode() {
    return MONGO_ERROR_PREFIX.equals(getErrorPrefix()) ? getErrorCode() : UNKNOWN_ERROR_CODE;
  }

  public String getErrorPrefix() {
    return errorPrefix;
  }

  /**
   * If the first known cause is an OracleException whose own cause is a QueryException with a
   * message, the QueryException's text is used. If no known cause has a message, the result is
   * null.
   */
  public String getErrorMessage() {
    if (!defaultedMessage) {
      return getMessage();
    }
    Throwable trusted = getTrusted();
    if (trusted instanceof OracleException) {
      // Prefer the message of an underlying QueryException when there is one.
      Throwable cause = trusted.getCause();
      if (cause instanceof QueryException &&
          cause.getMessage() != null) {
        trusted = cause;
      }
    }
    return (trusted == null) ? null : trusted.getMessage();
  }

  /**
    * Return an exception with trusted error text.
    */
  private Throwable getTrusted() {
    // The walk starts at the direct cause, so this exception's own message is never considered.
    Throwable cause = getCause();
    while (cause != null) {
      // Only trust exceptions with messages
      String msg = cause.getMessage();
      if (msg != null && isTrusted(cause)) {
        return cause;
      }
      cause = cause.getCause();
    }
    return null;
  }

  /**
    * Returns true if a trustable message
    */
  private boolean isTrusted(Throwable e) {
    return e instanceof OracleException ||
      e instanceof SQLException ||
      e instanceof QueryException  ||
      e instanceof MongoSodaException ||
      e instanceof OracleJsonException;
  }

  /**
   * The array is stored as given; later changes to it show up in getEcidString.
   */
  public void setEcid(byte[] ecid) {
    uuid = ecid;
  }

  public String getEcidString() {
    return (uuid == null) ? null : ByteArray.rawToLowerHex(uuid);
  }

  private void setExpectedPrefix(String value) {
    expectedPrefix = value;
  }

  public String getExpectedPrefix() {
    return expectedPrefix;
  }

  /**
   * The message key becomes the error code with the MONGO prefix, so getMongoErrorCode returns
   * that key.
   */
  public static MongoSodaException buildException(MongoMessage msg, Object... params) {
    MongoSodaException e =  new MongoSodaException(msg.get(params), msg.getKey());
    e.setExpectedPrefix(msg.getExpectedPrefix());
    return e;
  }

  /**
   * One shared instance with code 26 and the MONGO prefix, so getMongoErrorCode returns 26.
   */
  public static final MongoSodaException MONGO_ERROR_NSNOTFOUND
    = new MongoSodaException("ns not found", MONGO_ERROR_CODE_NSNOTFOUND);


}
