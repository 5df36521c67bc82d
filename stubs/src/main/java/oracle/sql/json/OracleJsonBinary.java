// Stand-in for oracle.sql.json.OracleJsonBinary: a binary value; an id is a binary used as document key.
package oracle.sql.json;

public interface OracleJsonBinary extends OracleJsonValue {
  byte[] getBytes();

  boolean isId();
}
