// Stand-in for oracle.sql.json.OracleJsonValue: a value of the database's JSON type (called members only).
package oracle.sql.json;

public interface OracleJsonValue {
  enum OracleJsonType {
    NULL, TRUE, FALSE, STRING, DECIMAL, DOUBLE, FLOAT, BINARY, DATE, TIMESTAMP, TIMESTAMPTZ,
    INTERVALDS, INTERVALYM, OBJECT, ARRAY
  }

  OracleJsonType getOracleJsonType();

  default OracleJsonObject asJsonObject() {
    return (OracleJsonObject) this;
  }

  default OracleJsonArray asJsonArray() {
    return (OracleJsonArray) this;
  }

  default OracleJsonString asJsonString() {
    return (OracleJsonString) this;
  }

  default OracleJsonBinary asJsonBinary() {
    return (OracleJsonBinary) this;
  }
}
