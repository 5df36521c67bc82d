/*
 * Turns a Mongo query filter into the SODA filter form, one top-level entry at a time. rewrite
 * dispatches each entry: logical operators recurse into their document members, an _id condition
 * that selects by plain key may become $id, other operators pass through, and field names go
 * through translatePathString. keyCondition decides whether an _id condition is a plain key
 * selection, and translatePathString rewrites only the path text, never the condition values.
 */
package oracle.ml;

import java.util.Map;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

/**
 * Rewrites a Mongo filter into a SODA filter (QBE): field paths become SODA paths, and conditions
 * on the document key become $id conditions when the key is stored apart from the document.
 */
public final class MongoSodaFilter {

  private MongoSodaFilter() {
  }

  /**
   * The SODA filter of a Mongo filter. With idRewrite, {_id: k} and {_id: {$eq|$in: ...}} select
   * by key ($id); duality views and the database version and compatibility need no other change
   * of the operators, which SODA filters share with Mongo.
   */
  public static BsonDocument rewrite(BsonDocument filter, boolean idRewrite, boolean dualityView,
      int dbMajorVersion, int compatible) {
    BsonDocument out = new BsonDocument();
    // Entries are written to out in the filter's order. Only the top-level field names are
    // rewritten, so paths nested inside a condition value (an $elemMatch, say) stay as given.
    for (Map.Entry<String, BsonValue> e : filter.entrySet()) {
      String field = e.getKey();
      BsonValue cond = e.getValue();
      if (field.equals("$and") || field.equals("$or") || field.equals("$nor")) {
        BsonArray parts = new BsonArray();
        for (BsonValue part : cond.asArray()) {
          // Array members that are not documents are copied unchanged.
          parts.add(part.isDocument()
              ? rewrite(part.asDocument(), idRewrite, dualityView, dbMajorVersion, compatible) : part);
        }
        out.put(field, parts);
      } else if (field.equals(BsonJsonUtils.MONGO_ID_FIELD) && idRewrite && keyCondition(cond) != null) {
        out.put("$id", keyCondition(cond));
      } else if (field.startsWith("$")) {
        out.put(field, cond);
      } else {
        out.put(translatePathString(field), cond);
      }
    }
    return out;
  }

  /** The key(s) an _id condition selects, null when it is not a plain equality or $in. */
  private static BsonValue keyCondition(BsonValue cond) {
    if (cond.isDocument()) {
      BsonDocument ops = cond.asDocument();
      // An operator document with two or more operators, such as {$gte: 1, $lt: 9}, is not a plain
      // key selection.
      if (ops.size() != 1) {
        return null;
      }
      if (ops.containsKey("$eq")) {
        return keyCondition(ops.get("$eq"));
      }
      if (ops.containsKey("$in") && ops.get("$in").isArray()) {
        BsonArray keys = new BsonArray();
        for (BsonValue v : ops.getArray("$in")) {
          BsonValue k = keyCondition(v);
          // A single member that is not a string key rejects the whole $in, so no partial key list
          // is ever produced.
          if (k == null || !k.isString()) {
            return null;
          }
          keys.add(k);
        }
        return keys;
      }
      return null;
    }
    if (cond.isArray()) {
      return null;
    }
    // BsonJsonUtils.getKeyAsString turns a scalar into a string key; a null from it means the
    // value cannot select by key.
    String key = BsonJsonUtils.getKeyAsString(cond);
    return key == null ? null : new BsonString(key);
  }

  /**
   * The SODA path of a Mongo path: numeric steps become array steps ("a.0.b" is "a[0].b") and
   * steps that are not plain names are quoted.
   */
  public static String translatePathString(String path) {
    StringBuilder sb = new StringBuilder();
    // The -1 limit keeps empty steps, so "a..b" and "a." each give a quoted empty step.
    for (String step : path.split("\\.", -1)) {
      // A numeric step becomes an array step only after some text has been written. A leading "0"
      // is quoted instead, so "0.a" gives "0".a while "a.0.b" gives a[0].b.
      if (!step.isEmpty() && step.chars().allMatch(Character::isDigit) && sb.length() > 0) {
        sb.append('[').append(step).append(']');
        continue;
      }
      if (sb.length() > 0) {
        sb.append('.');
      }
      if (step.matches("[A-Za-z_][A-Za-z0-9_]*")) {
        sb.append(step);
      } else {
        // Names outside the identifier pattern, such as my-field, are quoted, and any double quote
        // inside them is escaped with a backslash.
        sb.append('"').append(step.replace("\"", "\\\"")).append('"');
      }
    }
    return sb.toString();
  }
}
