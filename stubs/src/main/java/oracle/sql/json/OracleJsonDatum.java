// Stand-in for oracle.sql.json.OracleJsonDatum: a JSON value as read from the database.
package oracle.sql.json;

public interface OracleJsonDatum {
  OracleJsonValue getValue();
}
