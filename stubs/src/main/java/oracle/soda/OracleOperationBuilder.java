// Stand-in for oracle.soda.OracleOperationBuilder: selects documents (by key, key range, filter) and reads or writes them.
package oracle.soda;

import java.util.Set;

public interface OracleOperationBuilder {
  OracleOperationBuilder key(String key);

  OracleOperationBuilder keys(Set<String> keys);

  OracleOperationBuilder startKey(String key, boolean ascending, boolean inclusive);

  OracleOperationBuilder filter(OracleDocument filter) throws OracleException;

  OracleOperationBuilder skip(long skip);

  OracleOperationBuilder limit(int limit);

  OracleOperationBuilder orderByKey(boolean descending);

  OracleOperationBuilder headerOnly();

  OracleOperationBuilder hint(String hint);

  OracleOperationBuilder lock();

  OracleCursor getCursor() throws OracleException;

  OracleDocument getOne() throws OracleException;

  long count() throws OracleException;

  int remove() throws OracleException;

  OracleDocument replaceOneAndGet(OracleDocument doc) throws OracleException;

  boolean mergeOne(OracleDocument patch) throws OracleException;
}
