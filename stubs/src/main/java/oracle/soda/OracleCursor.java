// Stand-in for oracle.soda.OracleCursor.
package oracle.soda;

import java.io.Closeable;

public interface OracleCursor extends Closeable {
  boolean hasNext() throws OracleException;

  OracleDocument next() throws OracleException;
}
