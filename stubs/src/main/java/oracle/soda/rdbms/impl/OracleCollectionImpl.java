// Stand-in for oracle.soda.rdbms.impl.OracleCollectionImpl: a collection stored in its table of
// the database stand-in (see OracleDatabaseImpl); it is its own admin.
package oracle.soda.rdbms.impl;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;
import oracle.sql.json.OracleJsonObject;

import org.bson.BsonDocument;
import org.bson.BsonObjectId;
import org.bson.BsonValue;
import org.bson.types.ObjectId;

public class OracleCollectionImpl implements OracleCollection, OracleCollectionAdmin {
  final OracleDatabaseImpl db;
  private final String name;
  final CollectionDescriptor desc;

  OracleCollectionImpl(OracleDatabaseImpl db, String name, CollectionDescriptor desc) {
    this.db = db;
    this.name = name;
    this.desc = desc;
  }

  @Override
  public OracleCollectionAdmin admin() {
    return this;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDBObjectName() {
    return name;
  }

  String table() {
    return OracleDatabaseImpl.quote(name);
  }

  String keyColumn() {
    return OracleDatabaseImpl.quote(desc.getKeyColumnName());
  }

  String contentColumn() {
    return OracleDatabaseImpl.quote(desc.getContentColumnName());
  }

  public CollectionDescriptor getOptions() {
    return desc;
  }

  /** Strict (JSON type) collections: content of the JSON SQL type. */
  public boolean getStrictMode() {
    return desc.hasJsonType();
  }

  public boolean usesObjectIdKeys() {
    return "EMBEDDED_OID".equals(desc.getKeyAssignmentMethod());
  }

  @Override
  public boolean isReadOnly() {
    return desc.isReadOnly();
  }

  @Override
  public OracleDocument getMetadata() {
    String meta = desc.getMetadata();
    // The metadata as the server describes it: with the schema and table of the collection.
    String described = "{\"schemaName\":\"" + schema() + "\",\"tableName\":\"" + name + "\","
        + meta.trim().substring(1);
    return db.createDocumentFromString(null, described);
  }

  private String schema() {
    try {
      return db.conn.getSchema();
    } catch (SQLException e) {
      return "";
    }
  }

  @Override
  public void drop() throws OracleException {
    try (Statement s = db.conn.createStatement()) {
      s.execute("DROP TABLE " + table());
      db.forget(name);
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  @Override
  public OracleOperationBuilder find() {
    return new OracleOperationBuilderImpl(this);
  }

  @Override
  public void insert(OracleDocument doc) throws OracleException {
    insertAndGet(doc);
  }

  /**
   * Inserts the document. Without a key, the key comes from the content's _id; content without
   * _id gets a new ObjectId as _id and key.
   */
  @Override
  public OracleDocument insertAndGet(OracleDocument doc) throws OracleException {
    OracleDocumentImpl d = (OracleDocumentImpl) doc;
    String key = d.getKey();
    byte[] content = d.getContent();
    if (key == null && d.isBinary() && content != null && usesObjectIdKeys()) {
      BsonDocument bdoc = Bson.decode(content);
      BsonValue id = bdoc.get("_id");
      if (id == null) {
        BsonDocument withId = new BsonDocument("_id", new BsonObjectId(new ObjectId()));
        withId.putAll(bdoc);
        bdoc = withId;
        id = bdoc.get("_id");
        content = Bson.encode(bdoc);
      }
      key = Bson.keyOf(id);
      if (key == null) {
        throw new OracleException("Invalid type of _id: " + id.getBsonType(), 2);
      }
    } else if (key == null) {
      key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
    OracleDocumentImpl stored = new OracleDocumentImpl(key, content, d.isBinary());
    stamp(stored, true);
    try (PreparedStatement ps = db.conn.prepareStatement("INSERT INTO " + table() + " ("
        + keyColumn() + ", " + contentColumn()
        + ", CREATED, LAST_MODIFIED, VERSION) VALUES (?, ?, ?, ?, ?)")) {
      ps.setString(1, key);
      ps.setBytes(2, content);
      ps.setString(3, stored.createdOn);
      ps.setString(4, stored.lastModified);
      ps.setString(5, stored.version);
      db.running(ps);
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new OracleException(e);
    } finally {
      db.running(null);
    }
    return stored;
  }

  @Override
  public OracleDocument saveAndGet(OracleDocument doc) throws OracleException {
    if (doc.getKey() != null) {
      OracleDocument replaced = find().key(doc.getKey()).replaceOneAndGet(doc);
      if (replaced != null) {
        return replaced;
      }
    }
    return insertAndGet(doc);
  }

  static void stamp(OracleDocumentImpl d, boolean created) {
    String now = Instant.now().toString();
    if (created) {
      d.createdOn = now;
    }
    d.lastModified = now;
    d.version = UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }

  // ------------------------------------------------------------------ indexes

  /**
   * Records the index spec. The paths live inside the binary content, which only the server's
   * JSON search and path indexes reach, so no database index is built.
   */
  @Override
  public void createIndex(OracleDocument spec) throws OracleException {
    OracleJsonObject s = spec.getContentAs(OracleJsonObject.class);
    String idxName = s.getString("name", null);
    if (idxName == null) {
      throw new OracleException("Index specification has no name", 40719);
    }
    try (PreparedStatement ps = db.conn.prepareStatement(
        "INSERT INTO SODA_INDEXES (COLLECTION, NAME, SPEC) VALUES (?, ?, ?)")) {
      ps.setString(1, name);
      ps.setString(2, idxName);
      ps.setString(3, s.toString());
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  /** The specs of the collection's indexes. */
  public List<OracleDocument> listIndexes() throws OracleException {
    List<OracleDocument> specs = new ArrayList<>();
    try (PreparedStatement ps = db.conn.prepareStatement(
        "SELECT SPEC FROM SODA_INDEXES WHERE COLLECTION = ? ORDER BY NAME")) {
      ps.setString(1, name);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          specs.add(new OracleDocumentImpl(null,
              rs.getString(1).getBytes(StandardCharsets.UTF_8), false));
        }
      }
    } catch (SQLException e) {
      throw new OracleException(e);
    }
    return specs;
  }

  public void dropIndex(OracleDocument spec) throws OracleException {
    OracleJsonObject s = spec.getContentAs(OracleJsonObject.class);
    dropIndexWithError(s.getString("name", ""), false, false);
  }

  /** Drops the index; with errorIfMissing, ORA-40760 when there is none of that name. */
  public void dropIndexWithError(String idxName, boolean force, boolean errorIfMissing)
      throws OracleException {
    try (PreparedStatement ps = db.conn.prepareStatement(
        "DELETE FROM SODA_INDEXES WHERE COLLECTION = ? AND NAME = ?")) {
      ps.setString(1, name);
      ps.setString(2, idxName);
      if (ps.executeUpdate() == 0 && errorIfMissing) {
        throw new OracleException("ORA-40760: index " + idxName + " does not exist", 40760);
      }
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }
}
