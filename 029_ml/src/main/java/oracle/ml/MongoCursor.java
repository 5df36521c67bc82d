/*
 * Serves documents one at a time from whichever source its constructor set: an in-memory list, an
 * aggregation stage, or a SODA cursor, checked in that order. hasNext reads one document ahead
 * into peeked, and next returns that document first, so mixing the two calls never skips a
 * document. A ReentrantLock lets one request read at a time. close and txnClose both shut the
 * sources only once, and differ only in whether the handler may release its connection afterwards.
 * Once closed, every read returns null.
 */
package oracle.ml;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import oracle.ml.agg.PipelineStage;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

import org.bson.BsonDocument;

/**
 * A server-side cursor: a numbered source of documents that the first batch and later getMore
 * calls read from. The documents come from a SODA cursor, an aggregation stage, or a list built in
 * memory (listIndexes, listDatabases).
 */
public class MongoCursor {
  private final long number;
  private final ReentrantLock lock = new ReentrantLock();
  private MongoSodaHandler handler;
  private OracleCursor sodaCursor;
  private PipelineStage stage;
  private Iterator<BsonDocument> list;
  private String collection;
  private String schema;
  private String systemCollectionName;
  /**
   * Holds the document that hasNext read ahead, until next hands it out.
   */
  private BsonDocument peeked;
  /**
   * The key of the most recent SODA document; it is never set for list or stage sources.
   */
  private String lastKey;
  private boolean keyRemoval;
  private boolean incomplete;
  private long firstRowNumber;
  private long privilegeLevel;
  private MongoSession session;
  private boolean closed;

  public MongoCursor(long number) {
    this.number = number;
  }

  public MongoCursor(long number, List<BsonDocument> docs) {
    this(number);
    this.list = docs.iterator();
  }

  public MongoCursor(long number, List<BsonDocument> docs, String schema) {
    this(number, docs);
    this.schema = schema;
  }

  public MongoCursor(long number, String collection, MongoSodaHandler handler,
      OracleCursor sodaCursor) {
    this(number);
    this.collection = collection;
    this.handler = handler;
    this.sodaCursor = sodaCursor;
  }

  public MongoCursor(long number, MongoSodaHandler handler, String collection,
      PipelineStage stage) {
    this(number);
    this.collection = collection;
    this.handler = handler;
    this.stage = stage;
  }

  public long getNumber() {
    return number;
  }

  public MongoSodaHandler getSodaHandler() {
    return handler;
  }

  /** The next document, or null at the end. */
  public BsonDocument next() throws MongoSodaException {
    if (peeked != null) {
      BsonDocument doc = peeked;
      peeked = null;
      return doc;
    }
    return read();
  }

  /** True while another document is there; reads it ahead. */
  public boolean hasNext() throws MongoSodaException {
    if (peeked == null) {
      peeked = read();
    }
    return peeked != null;
  }

  /**
   * Returns null rather than throwing in every end case: a closed cursor, an exhausted source, or
   * no source at all, as with the number-only constructor.
   */
  private BsonDocument read() throws MongoSodaException {
    if (closed) {
      return null;
    }
    if (list != null) {
      return list.hasNext() ? list.next() : null;
    }
    if (stage != null) {
      return stage.hasNext() ? stage.next() : null;
    }
    if (sodaCursor == null) {
      return null;
    }
    try {
      if (!sodaCursor.hasNext()) {
        return null;
      }
      OracleDocument doc = sodaCursor.next();
      lastKey = doc.getKey();
      BsonDocument bdoc = handler.convertDocumentToBson(doc, lastKey, false);
      if (bdoc == null) {
        // A header-only read (keys only) answers with the key alone.
        bdoc = new BsonDocument();
        BsonJsonUtils.insertKey(bdoc, lastKey);
      }
      // When keyRemoval is on, _id is dropped after conversion, including from the key-only
      // document built just above.
      if (keyRemoval) {
        bdoc.remove(BsonJsonUtils.MONGO_ID_FIELD);
      }
      return bdoc;
    } catch (OracleException e) {
      // SODA failures are wrapped, so callers only ever see MongoSodaException.
      throw new MongoSodaException(e);
    }
  }

  public String getLastKey() {
    return lastKey;
  }

  public void setKeyRemoval(boolean keyRemoval) {
    this.keyRemoval = keyRemoval;
  }

  public void setFirstRowNumber(long firstRowNumber) {
    this.firstRowNumber = firstRowNumber;
  }

  public long getFirstRowNumber() {
    return firstRowNumber;
  }

  public void setIncomplete() {
    incomplete = true;
  }

  public void setPrivilegeLevel(long privilegeLevel) {
    this.privilegeLevel = privilegeLevel;
  }

  public void setSession(MongoSession session) {
    this.session = session;
  }

  public void setSystemCollectionName(String name) {
    this.systemCollectionName = name;
  }

  /** Takes the cursor for one request; waits up to timeoutMs (forever when negative). */
  public boolean getLock(int timeoutMs) {
    // A negative timeout blocks with no limit and cannot be interrupted; getMore in MongoServer
    // passes -1.
    if (timeoutMs < 0) {
      lock.lock();
      return true;
    }
    try {
      return lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // The interrupt flag is restored so the calling thread still sees it; the lock was not
      // taken.
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void unlock() {
    // Releases every hold of the current thread, so nested getLock calls need only one unlock; a
    // thread that holds no lock does nothing here.
    while (lock.isHeldByCurrentThread()) {
      lock.unlock();
    }
  }

  /** Closes the cursor and releases the handler's connection when no other cursor uses it. */
  public void close() throws IOException {
    closeSources();
    if (handler != null && handler.closeCursor()) {
      handler.closeIfUnmanaged();
    }
  }

  /** Closes the cursor inside a transaction; the transaction keeps the connection. */
  public void txnClose() throws IOException {
    closeSources();
    if (handler != null) {
      handler.closeCursor();
    }
  }

  private void closeSources() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    // Dropping the read-ahead document makes hasNext return false immediately after closing.
    peeked = null;
    try {
      if (sodaCursor != null) {
        sodaCursor.close();
      }
      if (stage != null) {
        stage.close();
      }
    } catch (MongoSodaException e) {
      // A failure while closing the stage reaches the caller as an IOException, matching the
      // signature of close and txnClose.
      throw new IOException(e);
    }
  }
}
