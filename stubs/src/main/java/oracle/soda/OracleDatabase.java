// Stand-in for oracle.soda.OracleDatabase.
package oracle.soda;

import oracle.sql.json.OracleJsonObject;

public interface OracleDatabase {
  OracleDocument createDocumentFrom(OracleJsonObject content) throws OracleException;
}
