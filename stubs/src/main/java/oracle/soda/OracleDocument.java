// Stand-in for oracle.soda.OracleDocument: a document of a collection, its key and content.
package oracle.soda;

public interface OracleDocument {
  String getKey();

  String getContentAsString() throws OracleException;

  /** The content as String, byte[], InputStream, JSON-P JsonObject or OracleJsonValue/Object. */
  <T> T getContentAs(Class<T> type) throws OracleException;
}
