// Stand-in for oracle.soda.rdbms.impl.CollectionDescriptor: a collection's metadata (table, key and content columns).
package oracle.soda.rdbms.impl;

import java.io.StringReader;

import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;

public class CollectionDescriptor {
  private final String metadata;
  private final OracleJsonObject meta;

  CollectionDescriptor(String metadata) {
    this.metadata = metadata;
    this.meta = new OracleJsonFactory().createJsonTextValue(new StringReader(metadata)).asJsonObject();
  }

  String getMetadata() {
    return metadata;
  }

  private String column(String column, String field, String def) {
    OracleJsonObject c = meta.containsKey(column) ? meta.get(column).asJsonObject() : null;
    return c == null ? def : c.getString(field, def);
  }

  public String getKeyColumnName() {
    return column("keyColumn", "name", "ID");
  }

  public String getKeyDataType() {
    return column("keyColumn", "sqlType", "VARCHAR2");
  }

  public String getKeyAssignmentMethod() {
    return column("keyColumn", "assignmentMethod", "UUID");
  }

  public String getContentColumnName() {
    return column("contentColumn", "name", "JSON_DOCUMENT");
  }

  String getContentDataType() {
    return column("contentColumn", "sqlType", "JSON");
  }

  public boolean hasJsonType() {
    return "JSON".equals(getContentDataType());
  }

  /** Binary storage: a BLOB holding binary JSON. */
  public boolean hasBinaryFormat() {
    return "BLOB".equals(getContentDataType())
        && "OSON".equals(column("contentColumn", "jsonFormat", ""));
  }

  public boolean hasMaterializedEmbeddedID() {
    return "EMBEDDED_OID".equals(getKeyAssignmentMethod()) && meta.containsKey("materializedId");
  }

  public boolean isDualityView() {
    return meta.containsKey("dualityViewName");
  }

  public boolean isNative() {
    return meta.getBoolean("native", false);
  }

  public boolean isReadOnly() {
    return meta.getBoolean("readOnly", false);
  }
}
