package oracle.ml;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MongoTransaction extends MongoSession. MongoTransaction represents a
 * multi-document transaction and also maintain a hashtable of cursors. when
 * endTransaction is called, it will clear the cursors too.
 */
public class MongoTransaction extends MongoSession {
  static final Logger LOG = Logger.getLogger(
      MongoTransaction.class.getName());

  private long txnNumber = MongoSodaManager.NO_CURSOR;
  private MongoSodaHandler sodaHandler = null;
  private HashMap<Long, MongoCursor> cursors;
  /**
   * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis.
   */
  final long expiredTime;

  /**
   * Constructor for MongoTransaction.
   *
   * @param uuid unique identifier for the Session
   * @param txn transaction number
   * @param timeout transaction timeout
   */
  public MongoTransaction(byte[] uuid, long txn, long timeout) {
    super(uuid);
    this.txnNumber = txn;
    expiredTime = System.currentTimeMillis() + timeout;
  }

  /**
   * Getter for transaction number.
   *
   * @return the transaction number
   */
  long getTxnNumber() {
    return txnNumber;
  }

  /**
   * Sets the handler.
   *
   * @param handler the handler to set
   */
  void setHandler(MongoSodaHandler handler) {
    sodaHandler = handler;
  }

  /**
   * Getter for the sodaHandler.
   *
   * @return the handler
   */
  MongoSodaHandler getHandler() {
    return sodaHandler;
  }

  /**
   * Add cursor to list of cursors.
   * @param cursor to add
   */
  public void putCursor(MongoCursor cursor) {
    // The map is created on first use; lookups and removals treat a null map as empty.
    if (cursors == null) {
      cursors = new HashMap<>();
    }
    cursors.put(cursor.getNumber(), cursor);
  }

  /**
   * Get cursor from the list of cursors.
   * @param cursornum identifier for cursor to retrieve
   * @return the retrieved cursor
   */
  public MongoCursor getCursor(long cursornum) {
    return cursors == null ? null : cursors.get(cursornum);
  }

  /**
   * Remove cursor from the list of cursors.
   * @param cursornum identifier of cursor to remove
   * @return the removed cursor
   */
  public MongoCursor removeCursor(long cursornum) {
    return cursors == null ? null : cursors.remove(cursornum);
  }

  /**
   * The time that the transaction will expire.
   *
   * @return the expired time
   */
  long getExpiredTime() {
    return expiredTime;
  }

  // checks if we have a transaction and the time has not yet exceeded the
  // server timeout
  boolean isTxnValid() {
    // Also false once endTransaction has cleared the handler, so an ended transaction is never
    // valid again.
    return System.currentTimeMillis() < expiredTime && sodaHandler != null;
  }

  /**
   * End a multi-document transaction.
   *
   * @param commit true for committing it
   * @throws MongoSodaException Exception is thrown when failing to end txn.
   */
  synchronized void endTransaction(boolean commit) throws MongoSodaException {
    Throwable error = null;

    // force closing all cursors of this transactions.
    if (cursors != null) {
      // Every cursor is closed even if some fail. Only the last error is kept and rethrown after
      // the handler is ended.
      for (Map.Entry<Long, MongoCursor> entry : cursors.entrySet()) {
        try {
          entry.getValue().txnClose();
        } catch (Throwable e) {
          error = e;
        }

      }
      cursors = null;
    }
    // check again after closing cursors
    MongoSodaHandler tmpHandler = sodaHandler;
    // The handler is cleared before ending so a concurrent or repeated call cannot end the same
    // database transaction twice.
    sodaHandler = null;

    // commit the transaction
    if (tmpHandler != null) {
      try {
        tmpHandler.endTransaction(commit);
      } catch (MongoSodaException e) {
        error = e;
      }
      // A false result means cursors were left open; the physical connection is then closed to
      // release them.
      if (tmpHandler.close()) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Transaction " + getSessionKey() + " " + txnNumber
              + " ended cleanly");
        }
      } else {
        LOG.severe(
            "ERROR: Closing handler for transaction had remaining cursors");
        // force closing physical connection
        Connection con = tmpHandler.getConnection();
        if (con != null) {
          try {
            con.close();
          } catch (SQLException e) {
            // A connection close failure is thrown at once, so any earlier cursor or commit error
            // is not reported.
            throw MongoSodaException.fromSqlException(e);
          }
        }
      }
    }

    if (error != null) {
      throw new MongoSodaException(error);
    }
  }
}
