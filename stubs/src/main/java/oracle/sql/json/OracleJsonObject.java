// Stand-in for oracle.sql.json.OracleJsonObject: a JSON object, a map from names to values.
package oracle.sql.json;

import java.util.Map;

public interface OracleJsonObject extends OracleJsonValue, Map<String, OracleJsonValue> {
  OracleJsonValue put(String key, String value);

  OracleJsonValue put(String key, int value);

  OracleJsonValue put(String key, boolean value);

  /** The string at key; OracleJsonException when it is missing or not a string. */
  String getString(String key);

  String getString(String key, String def);

  boolean getBoolean(String key, boolean def);
}
