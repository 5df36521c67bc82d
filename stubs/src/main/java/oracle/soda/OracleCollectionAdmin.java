// Stand-in for oracle.soda.OracleCollectionAdmin.
package oracle.soda;

public interface OracleCollectionAdmin {
  String getName();

  String getDBObjectName();

  boolean isReadOnly();

  OracleDocument getMetadata() throws OracleException;

  void drop() throws OracleException;

  void createIndex(OracleDocument spec) throws OracleException;
}
