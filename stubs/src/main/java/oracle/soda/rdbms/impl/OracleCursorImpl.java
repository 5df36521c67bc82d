// Stand-in for oracle.soda.rdbms.impl.OracleCursorImpl: the documents a read selected.
package oracle.soda.rdbms.impl;

import java.util.List;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;

public class OracleCursorImpl implements OracleCursor {
  private final List<OracleDocumentImpl> docs;
  private int pos;
  private int limit = -1;
  private int returned;

  OracleCursorImpl(List<OracleDocumentImpl> docs) {
    this.docs = docs;
  }

  public void skipRows(long rows) {
    pos = (int) Math.min(docs.size(), pos + rows);
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  @Override
  public boolean hasNext() {
    return pos < docs.size() && (limit < 0 || returned < limit);
  }

  @Override
  public OracleDocument next() {
    if (!hasNext()) {
      return null;
    }
    returned++;
    return docs.get(pos++);
  }

  @Override
  public void close() {
    // Closing only moves past the last document; the real cursor also releases database resources.
    pos = docs.size();
  }
}
