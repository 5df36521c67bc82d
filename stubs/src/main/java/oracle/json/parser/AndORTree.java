// Stand-in for oracle.json.parser.AndORTree: turns a filter (QBE) into the SQL/JSON condition
// (JSON_EXISTS with bound values) and ORDER BY of a query on the content column.
package oracle.json.parser;

import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;

public class AndORTree {
  private final JsonObject query;
  private final JsonObject orderBy;
  private final List<String> keys = new ArrayList<>();
  private final List<Object> binds = new ArrayList<>();
  private String condition;

  private AndORTree(JsonObject query, JsonObject orderBy) {
    this.query = query;
    this.orderBy = orderBy;
  }

  public static AndORTree createTree(JsonObject filter, boolean strict, boolean dualityView)
      throws QueryException {
    JsonObject q = filter.containsKey("$query") ? filter.getJsonObject("$query") : filter;
    return new AndORTree(q, filter.containsKey("$orderby") ? filter.getJsonObject("$orderby") : null);
  }

  /** Builds the condition; keys ($id) are kept apart for the caller. */
  public void generateJsonExists() throws QueryException {
    condition = conjunction(query, "{COL}");
  }

  private String conjunction(JsonObject q, String col) throws QueryException {
    List<String> parts = new ArrayList<>();
    for (Map.Entry<String, JsonValue> e : q.entrySet()) {
      String field = e.getKey();
      JsonValue v = e.getValue();
      if (field.equals("$id")) {
        if (v instanceof JsonArray) {
          for (JsonValue k : (JsonArray) v) {
            keys.add(((JsonString) k).getString());
          }
        } else {
          keys.add(((JsonString) v).getString());
        }
      } else if (field.equals("$and") || field.equals("$or")) {
        List<String> sub = new ArrayList<>();
        for (JsonValue c : (JsonArray) v) {
          sub.add("(" + conjunction((JsonObject) c, col) + ")");
        }
        parts.add(String.join(field.equals("$and") ? " and " : " or ", sub));
      } else if (field.startsWith("$")) {
        // In this stub any other operator at this level, such as $nor, raises QueryException, and
        // at 591 so do field operators other than $eq, $ne, $gt, $gte, $lt, $lte and $exists (for
        // instance $in, $nin, $startsWith or $regex), all of which SODA filters accept.
        throw new QueryException("Unsupported operator " + field, 1);
      } else if (v instanceof JsonObject && !((JsonObject) v).isEmpty()
          && ((JsonObject) v).keySet().iterator().next().startsWith("$")) {
        for (Map.Entry<String, JsonValue> op : ((JsonObject) v).entrySet()) {
          parts.add(exists(col, field, op.getKey(), op.getValue()));
        }
      } else {
        parts.add(exists(col, field, "$eq", v));
      }
    }
    return parts.isEmpty() ? "1=1" : String.join(" and ", parts);
  }

  private String exists(String col, String path, String op, JsonValue v) throws QueryException {
    String cmp;
    switch (op) {
    case "$eq": cmp = "=="; break;
    case "$ne": cmp = "!="; break;
    case "$gt": cmp = ">"; break;
    case "$gte": cmp = ">="; break;
    case "$lt": cmp = "<"; break;
    case "$lte": cmp = "<="; break;
    case "$exists":
      return (v == JsonValue.FALSE ? "not " : "") + "json_exists(" + col + ", '$." + path + "')";
    default:
      throw new QueryException("Unsupported operator " + op, 1);
    }
    String name = "B" + binds.size();
    binds.add(v instanceof JsonString ? ((JsonString) v).getString()
        : v instanceof JsonNumber ? ((JsonNumber) v).bigDecimalValue() : v.toString());
    return "json_exists(" + col + ", '$?(@." + path + " " + cmp + " $" + name + ")' passing ? as \""
        + name + "\")";
  }

  public boolean hasFilterSpec() {
    return condition != null && !condition.equals("1=1");
  }

  public void appendFilterSpec(StringBuilder sql, boolean negate, String column, String alias,
      boolean treat) {
    String col = "\"" + column + "\"";
    sql.append(negate ? "not (" : "(").append(condition.replace("{COL}", col)).append(')');
  }

  public boolean hasOrderBy() {
    return orderBy != null;
  }

  public void appendFilterSpecOrderBy(StringBuilder sql, String column, String alias) {
    List<String> terms = new ArrayList<>();
    JsonArray fields = orderBy.getJsonArray("$fields");
    if (fields != null) {
      for (JsonValue f : fields) {
        JsonObject o = (JsonObject) f;
        // Only path and order are read from a $fields entry here; SODA also honours a datatype
        // given in the entry when sorting.
        terms.add("json_value(\"" + column + "\", '$." + o.getString("path") + "') "
            + o.getString("order", "asc"));
      }
    } else {
      for (Map.Entry<String, JsonValue> e : orderBy.entrySet()) {
        terms.add("json_value(\"" + column + "\", '$." + e.getKey() + "') "
            + (((JsonNumber) e.getValue()).intValue() < 0 ? "desc" : "asc"));
      }
    }
    sql.append(String.join(", ", terms));
  }

  /** Binds the values after position index; returns the last position bound. */
  public int bind(OraclePreparedStatement stmt, int index, Object unused) throws SQLException {
    for (Object b : binds) {
      stmt.setObject(++index, b);
    }
    return index;
  }

  public boolean hasKeys() {
    return !keys.isEmpty();
  }

  public List<String> getKeys() {
    return keys;
  }
}
