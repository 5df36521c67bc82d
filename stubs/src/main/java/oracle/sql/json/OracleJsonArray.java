// Stand-in for oracle.sql.json.OracleJsonArray: a JSON array.
package oracle.sql.json;

import java.util.List;

public interface OracleJsonArray extends OracleJsonValue, List<OracleJsonValue> {
}
