// Stand-in for oracle.soda.rdbms.impl.OracleDatabaseImpl: the document store of one schema over
// the database stand-in. A collection is a table (key, content, creation time, last-modified
// time, version) named like the collection; the collections and their metadata are kept in the
// table SODA_COLLECTIONS, their indexes in SODA_INDEXES (the server keeps both in its dictionary).
package oracle.soda.rdbms.impl;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.json.common.DocumentCodecFactory;
import oracle.json.common.JsonFactoryProvider;
import oracle.json.common.MetricsCollector;
import oracle.soda.OracleCollection;
import oracle.soda.OracleDatabase;
import oracle.soda.OracleDatabaseAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.cache.DescriptorCache;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;

public class OracleDatabaseImpl implements OracleDatabase {
  /** The metadata of a collection created without any: JSON content, keys from _id. */
  static final String DEFAULT_METADATA = "{\"keyColumn\":{\"name\":\"ID\",\"sqlType\":\"VARCHAR2\","
      + "\"maxLength\":255,\"assignmentMethod\":\"EMBEDDED_OID\",\"path\":\"_id\"},"
      + "\"contentColumn\":{\"name\":\"DATA\",\"sqlType\":\"JSON\"},"
      + "\"versionColumn\":{\"name\":\"VERSION\",\"method\":\"UUID\"},"
      + "\"lastModifiedColumn\":{\"name\":\"LAST_MODIFIED\"},"
      + "\"creationTimeColumn\":{\"name\":\"CREATED\"},\"readOnly\":false}";

  final OracleConnection conn;
  private final DescriptorCache cache;
  final MetricsCollector metrics;
  private OracleJsonFactory jsonFactory = new OracleJsonFactory();
  private volatile Statement running;

  public OracleDatabaseImpl(OracleConnection conn, DescriptorCache cache, MetricsCollector metrics,
      JsonFactoryProvider provider, boolean localTransactionSupport) {
    this.conn = conn;
    this.cache = cache;
    this.metrics = metrics;
  }

  public void setJsonFactory(OracleJsonFactory factory) {
    this.jsonFactory = factory;
  }

  OracleJsonFactory getJsonFactory() {
    return jsonFactory;
  }

  private void ensureCatalog() throws SQLException {
    try (Statement s = conn.createStatement()) {
      s.execute("CREATE TABLE IF NOT EXISTS SODA_COLLECTIONS (NAME VARCHAR2(255) PRIMARY KEY, "
          + "METADATA CLOB NOT NULL)");
      s.execute("CREATE TABLE IF NOT EXISTS SODA_INDEXES (COLLECTION VARCHAR2(255) NOT NULL, "
          + "NAME VARCHAR2(255) NOT NULL, SPEC CLOB NOT NULL, PRIMARY KEY (COLLECTION, NAME))");
    }
  }

  private CollectionDescriptor descriptor(String name) throws SQLException {
    Object cached = cache == null ? null : cache.get(name);
    if (cached != null) {
      return (CollectionDescriptor) cached;
    }
    ensureCatalog();
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT METADATA FROM SODA_COLLECTIONS WHERE NAME = ?")) {
      ps.setString(1, name);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return null;
        }
        CollectionDescriptor d = new CollectionDescriptor(rs.getString(1));
        if (cache != null) {
          cache.put(name, d);
        }
        return d;
      }
    }
  }

  /** The collection, or null when there is none of that name. */
  public OracleCollection openCollection(String name) throws OracleException {
    try {
      CollectionDescriptor d = descriptor(name);
      return d == null ? null : new TableCollectionImpl(this, name, d);
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  /** Opens the collection; the stand-in's descriptor cache does not expire. */
  public OracleCollection openCollection(String name, long cacheTimeout) throws OracleException {
    return openCollection(name);
  }

  public void removeCollectionFromCaches(OracleCollectionImpl coll) {
    if (cache != null) {
      cache.remove(coll.getName());
    }
  }

  /**
   * Creates the collection with the metadata (the default when null), or opens it when it exists.
   * Mode "NEW" only names how the server would create it.
   */
  public OracleCollection createCollection(String name, String metadata, String mode)
      throws OracleException {
    try {
      CollectionDescriptor existing = descriptor(name);
      // An existing collection is opened whatever metadata is passed, with no comparison against
      // the stored metadata, whereas SODA raises an error when a collection of that name exists
      // with different metadata.
      if (existing != null) {
        return new TableCollectionImpl(this, name, existing);
      }
      CollectionDescriptor d = new CollectionDescriptor(metadata == null ? DEFAULT_METADATA : metadata);
      try (Statement s = conn.createStatement()) {
        // The content is the binary JSON image in a BLOB whatever the metadata's SQL type.
        s.execute("CREATE TABLE " + quote(name) + " (" + quote(d.getKeyColumnName())
            + " VARCHAR2(255) PRIMARY KEY, " + quote(d.getContentColumnName()) + " BLOB, "
            + "CREATED VARCHAR2(40), LAST_MODIFIED VARCHAR2(40), VERSION VARCHAR2(64))");
      }
      try (PreparedStatement ps = conn.prepareStatement(
          "INSERT INTO SODA_COLLECTIONS (NAME, METADATA) VALUES (?, ?)")) {
        ps.setString(1, name);
        ps.setString(2, d.getMetadata());
        ps.executeUpdate();
      }
      return new TableCollectionImpl(this, name, d);
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  static String quote(String identifier) {
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }

  public OracleDatabaseAdmin admin() {
    return new OracleDatabaseAdmin() {
      @Override
      public List<String> getCollectionNames() throws OracleException {
        return getCollectionNames(Integer.MAX_VALUE, 0);
      }

      @Override
      public List<String> getCollectionNames(int limit) throws OracleException {
        return getCollectionNames(limit, 0);
      }

      @Override
      public List<String> getCollectionNames(int limit, int skip) throws OracleException {
        List<String> names = new ArrayList<>();
        try {
          ensureCatalog();
          try (Statement s = conn.createStatement();
              ResultSet rs = s.executeQuery("SELECT NAME FROM SODA_COLLECTIONS ORDER BY NAME")) {
            for (int i = 0; rs.next() && names.size() < limit; i++) {
              if (i >= skip) {
                names.add(rs.getString(1));
              }
            }
          }
        } catch (SQLException e) {
          throw new OracleException(e);
        }
        return names;
      }
    };
  }

  void forget(String name) throws SQLException {
    if (cache != null) {
      cache.remove(name);
    }
    try (PreparedStatement ps = conn.prepareStatement("DELETE FROM SODA_COLLECTIONS WHERE NAME = ?");
        PreparedStatement pi = conn.prepareStatement("DELETE FROM SODA_INDEXES WHERE COLLECTION = ?")) {
      ps.setString(1, name);
      ps.executeUpdate();
      pi.setString(1, name);
      pi.executeUpdate();
    }
  }

  /** A binary JSON document (the image is the BSON encoding). */
  public OracleDocument createDocumentFrom(String key, byte[] image) throws OracleException {
    return new OracleDocumentImpl(key, image, true);
  }

  public OracleDocument createDocumentFromString(String json) {
    return createDocumentFromString(null, json);
  }

  public OracleDocument createDocumentFromString(String key, String json) {
    return new OracleDocumentImpl(key, json.getBytes(StandardCharsets.UTF_8), false);
  }

  @Override
  public OracleDocument createDocumentFrom(OracleJsonObject content) throws OracleException {
    return createDocumentFromString(null, content.toString());
  }

  public DocumentCodecFactory getCodecFactory() {
    // The stand-in stores the image it is given; it has no codec of its own.
    return () -> null;
  }

  void running(Statement s) {
    running = s;
  }

  /** Cancels the statement running for this database, if any. */
  public void cancelOperation() {
    Statement s = running;
    if (s != null) {
      try {
        s.cancel();
      } catch (SQLException e) {
        // the statement has ended
      }
    }
  }
}
