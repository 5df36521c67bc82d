// Stand-in for oracle.soda.OracleCollection.
package oracle.soda;

public interface OracleCollection {
  OracleCollectionAdmin admin();

  OracleOperationBuilder find();

  void insert(OracleDocument doc) throws OracleException;

  OracleDocument insertAndGet(OracleDocument doc) throws OracleException;

  /** Inserts the document, or replaces the one with its key. */
  OracleDocument saveAndGet(OracleDocument doc) throws OracleException;
}
