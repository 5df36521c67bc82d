/*
 * Holds one command's reply in one of two forms: a body the command fills through initBody, or
 * documents collected in docs (often by fillFromCursor) together with a cursor id and namespace
 * for makeCursorBody. MongoServer.run uses the body when one is set and otherwise builds the
 * cursor reply, so a command that calls initBody gets no cursor wrapper.
 */
package oracle.ml;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.BsonString;

/**
 * The reply of one command: either a body built by the command, or a batch of documents that
 * makeCursorBody wraps into the cursor reply ({cursor: {firstBatch|nextBatch, id, ns}, ok: 1}).
 */
public class MongoResponse {
  private final List<BsonDocument> docs = new ArrayList<>();
  private BsonDocument body;
  private String namespace = "";
  /**
   * An id of 0 in the reply marks the cursor as finished; getMore sets it back to 0 once the
   * cursor is used up.
   */
  private long cursorId = 0L;
  private long firstRowNumber = 0L;

  public BsonDocument initBody() {
    body = new BsonDocument();
    return body;
  }

  public BsonDocument getBody() {
    return body;
  }

  public List<BsonDocument> getDocs() {
    return docs;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setCursorInfo(long cursorId, long firstRowNumber) {
    this.cursorId = cursorId;
    this.firstRowNumber = firstRowNumber;
  }

  public long getFirstRowNumber() {
    return firstRowNumber;
  }

  /**
   * Reads up to batchSize documents from the cursor (all when batchSize is 0 or less) and notes
   * the cursor's number. Returns true when the cursor has no more documents.
   */
  public boolean fillFromCursor(MongoCursor cursor, int batchSize, MongoContext ctx)
      throws MongoSodaException {
    firstRowNumber = cursor.getFirstRowNumber();
    cursorId = cursor.getNumber();
    int n = 0;
    // With batchSize 2 and three documents left, two are read, hasNext then reads the third ahead
    // and false is returned. With exactly two left, hasNext finds nothing and true is returned.
    // With batchSize 0, the loop stops only when next returns null.
    while (batchSize <= 0 || n < batchSize) {
      BsonDocument doc = cursor.next();
      if (doc == null) {
        return true;
      }
      docs.add(doc);
      n++;
    }
    return !cursor.hasNext();
  }

  /**
   * Builds the cursor reply from the documents; first selects firstBatch over nextBatch, and
   * withOk adds ok: 1.
   */
  public BsonDocument makeCursorBody(boolean first, boolean withOk) {
    BsonDocument cursor = new BsonDocument();
    cursor.put(first ? "firstBatch" : "nextBatch", new BsonArray(docs));
    cursor.put("id", new BsonInt64(cursorId));
    cursor.put("ns", new BsonString(namespace));
    // The body is replaced, so anything built through initBody is lost once this runs.
    body = new BsonDocument("cursor", cursor);
    if (withOk) {
      body.put("ok", MongoContext.BSON_DOUBLE_ONE);
    }
    return body;
  }
}
