// Stand-in for oracle.soda.rdbms.impl.TableCollectionImpl: a collection backed by a table.
package oracle.soda.rdbms.impl;

import java.util.Iterator;
import java.util.Map;

import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

public class TableCollectionImpl extends OracleCollectionImpl {

  TableCollectionImpl(OracleDatabaseImpl db, String name, CollectionDescriptor desc) {
    super(db, name, desc);
  }

  /** Inserts the documents in order; the options (batch size) only tune the server's batches. */
  public void insert(Iterator<OracleDocument> docs, Map<String, ?> options) throws OracleException {
    while (docs.hasNext()) {
      insertAndGet(docs.next());
    }
  }
}
