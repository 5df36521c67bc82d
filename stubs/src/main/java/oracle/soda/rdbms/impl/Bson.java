// Part of the stand-in for the document store (oracle.soda.rdbms.impl): the stand-in's binary JSON
// format is the BSON encoding; this reads and writes it and evaluates filters (QBE), orderings,
// projections and merge patches on documents.
package oracle.soda.rdbms.impl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonArray;
import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.BsonType;
import org.bson.BsonValue;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Decimal128;

final class Bson {
  private Bson() {
  }

  static BsonDocument decode(byte[] image) {
    try (BsonBinaryReader r = new BsonBinaryReader(ByteBuffer.wrap(image))) {
      return new BsonDocumentCodec().decode(r, DecoderContext.builder().build());
    }
  }

  static byte[] encode(BsonDocument doc) {
    BasicOutputBuffer buf = new BasicOutputBuffer();
    try (BsonBinaryWriter w = new BsonBinaryWriter(buf)) {
      new BsonDocumentCodec().encode(w, doc, EncoderContext.builder().build());
    }
    return buf.toByteArray();
  }

  static String toJson(byte[] image) {
    return decode(image).toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
  }

  /** The key of a document from its _id: the hex of an ObjectId, else the value's text. */
  static String keyOf(BsonValue id) {
    switch (id.getBsonType()) {
    case OBJECT_ID:
      return id.asObjectId().getValue().toHexString();
    case STRING:
      return id.asString().getValue();
    case INT32:
      return Integer.toString(id.asInt32().getValue());
    case INT64:
      return Long.toString(id.asInt64().getValue());
    default:
      return id.isNumber() || id.isDecimal128()
          ? number(id).stripTrailingZeros().toPlainString() : null;
    }
  }

  // ------------------------------------------------------------------ filters (QBE)

  /** Whether the document with the key matches the filter (a QBE, possibly {$query, $orderby}). */
  static boolean matches(String key, BsonDocument doc, BsonDocument qbe) {
    BsonDocument q = qbe.containsKey("$query") ? qbe.getDocument("$query") : qbe;
    if (qbe.containsKey("$orderby") && !qbe.containsKey("$query")) {
      q = qbe.clone();
      q.remove("$orderby");
    }
    return matchAll(key, doc, q);
  }

  private static boolean matchAll(String key, BsonDocument doc, BsonDocument q) {
    for (Map.Entry<String, BsonValue> e : q.entrySet()) {
      if (!matchOne(key, doc, e.getKey(), e.getValue())) {
        return false;
      }
    }
    return true;
  }

  private static boolean matchOne(String key, BsonDocument doc, String field, BsonValue cond) {
    switch (field) {
    case "$and":
      for (BsonValue c : cond.asArray()) {
        if (!matchAll(key, doc, c.asDocument())) {
          return false;
        }
      }
      return true;
    case "$or":
      for (BsonValue c : cond.asArray()) {
        if (matchAll(key, doc, c.asDocument())) {
          return true;
        }
      }
      return false;
    case "$nor":
      return !matchOne(key, doc, "$or", cond);
    case "$id":
      if (cond.isArray()) {
        for (BsonValue k : cond.asArray()) {
          if (k.isString() && k.asString().getValue().equals(key)) {
            return true;
          }
        }
        return false;
      }
      return cond.isString() && cond.asString().getValue().equals(key);
    default:
      List<BsonValue> values = resolve(doc, steps(field));
      if (cond.isDocument() && !cond.asDocument().isEmpty()
          && cond.asDocument().getFirstKey().startsWith("$")) {
        for (Map.Entry<String, BsonValue> op : cond.asDocument().entrySet()) {
          if (!operator(values, op.getKey(), op.getValue())) {
            return false;
          }
        }
        return true;
      }
      return operator(values, "$eq", cond);
    }
  }

  private static boolean operator(List<BsonValue> values, String op, BsonValue arg) {
    switch (op) {
    case "$exists":
      return values.isEmpty() != truthy(arg);
    case "$ne":
      return !operator(values, "$eq", arg);
    case "$nin":
      return !operator(values, "$in", arg);
    case "$not":
      for (Map.Entry<String, BsonValue> e : arg.asDocument().entrySet()) {
        if (!operator(values, e.getKey(), e.getValue())) {
          return true;
        }
      }
      return false;
    case "$in":
      for (BsonValue a : arg.asArray()) {
        if (operator(values, "$eq", a)) {
          return true;
        }
      }
      return false;
    case "$all":
      for (BsonValue a : arg.asArray()) {
        if (!operator(values, "$eq", a)) {
          return false;
        }
      }
      return true;
    case "$size":
      for (BsonValue v : values) {
        if (v.isArray() && v.asArray().size() == number(arg).intValue()) {
          return true;
        }
      }
      return false;
    default:
      break;
    }
    for (BsonValue v : expand(values)) {
      if (test(v, op, arg)) {
        return true;
      }
    }
    return values.isEmpty() && op.equals("$eq") && arg.isNull();
  }

  private static boolean test(BsonValue v, String op, BsonValue arg) {
    switch (op) {
    case "$eq":
      return compare(v, arg) == 0;
    case "$gt":
      return comparable(v, arg) && compare(v, arg) > 0;
    case "$gte":
      return comparable(v, arg) && compare(v, arg) >= 0;
    case "$lt":
      return comparable(v, arg) && compare(v, arg) < 0;
    case "$lte":
      return comparable(v, arg) && compare(v, arg) <= 0;
    case "$regex":
    case "$like":
      String re = arg.isString() ? arg.asString().getValue() : arg.asRegularExpression().getPattern();
      if (op.equals("$like")) {
        re = re.replace("%", ".*").replace("_", ".");
      }
      return v.isString() && Pattern.compile(re).matcher(v.asString().getValue()).find();
    case "$startsWith":
      return v.isString() && v.asString().getValue().startsWith(arg.asString().getValue());
    default:
      throw new IllegalArgumentException("Unsupported operator " + op);
    }
  }

  /** The values and, for arrays, their elements. */
  private static List<BsonValue> expand(List<BsonValue> values) {
    List<BsonValue> all = new ArrayList<>(values);
    for (BsonValue v : values) {
      if (v.isArray()) {
        all.addAll(v.asArray());
      }
    }
    return all;
  }

  private static boolean truthy(BsonValue v) {
    return v.isBoolean() ? v.asBoolean().getValue() : !v.isNumber() || number(v).signum() != 0;
  }

  /** A SODA path ("a.b[0].c", steps may be quoted) as steps; array steps as "[n]". */
  static List<String> steps(String path) {
    List<String> steps = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '"') {
        int end = path.indexOf('"', i + 1);
        cur.append(path, i + 1, end);
        i = end;
      } else if (c == '.' || c == '[') {
        if (cur.length() > 0) {
          steps.add(cur.toString());
        }
        cur.setLength(0);
        if (c == '[') {
          int end = path.indexOf(']', i);
          steps.add(path.substring(i, end + 1));
          i = end;
        }
      } else {
        cur.append(c);
      }
    }
    if (cur.length() > 0) {
      steps.add(cur.toString());
    }
    return steps;
  }

  /** The values at the path; a field step over an array applies to its elements. */
  static List<BsonValue> resolve(BsonValue v, List<String> steps) {
    List<BsonValue> cur = new ArrayList<>();
    cur.add(v);
    for (String step : steps) {
      List<BsonValue> next = new ArrayList<>();
      for (BsonValue c : cur) {
        if (step.startsWith("[")) {
          String idx = step.substring(1, step.length() - 1);
          if (c.isArray()) {
            if (idx.equals("*")) {
              next.addAll(c.asArray());
            } else if (Integer.parseInt(idx) < c.asArray().size()) {
              next.add(c.asArray().get(Integer.parseInt(idx)));
            }
          }
        } else if (c.isDocument()) {
          BsonValue f = c.asDocument().get(step);
          if (f != null) {
            next.add(f);
          }
        } else if (c.isArray()) {
          for (BsonValue e : c.asArray()) {
            if (e.isDocument() && e.asDocument().containsKey(step)) {
              next.add(e.asDocument().get(step));
            }
          }
        }
      }
      cur = next;
    }
    return cur;
  }

  static java.math.BigDecimal number(BsonValue v) {
    if (v.isDecimal128()) {
      Decimal128 d = v.asDecimal128().getValue();
      return d.bigDecimalValue();
    }
    if (v.isDouble()) {
      return java.math.BigDecimal.valueOf(v.asDouble().getValue());
    }
    return java.math.BigDecimal.valueOf(v.asNumber().longValue());
  }

  private static boolean isNum(BsonValue v) {
    return v.isNumber() || v.isDecimal128();
  }

  private static boolean comparable(BsonValue a, BsonValue b) {
    return (isNum(a) && isNum(b)) || a.getBsonType() == b.getBsonType();
  }

  /** Orders values: numbers by value, same types by value, else by type. */
  static int compare(BsonValue a, BsonValue b) {
    if (isNum(a) && isNum(b)) {
      return number(a).compareTo(number(b));
    }
    if (a.getBsonType() != b.getBsonType()) {
      return Integer.compare(a.getBsonType().getValue(), b.getBsonType().getValue());
    }
    switch (a.getBsonType()) {
    case STRING:
      return a.asString().getValue().compareTo(b.asString().getValue());
    case BOOLEAN:
      return Boolean.compare(a.asBoolean().getValue(), b.asBoolean().getValue());
    case DATE_TIME:
      return Long.compare(a.asDateTime().getValue(), b.asDateTime().getValue());
    case OBJECT_ID:
      return a.asObjectId().getValue().compareTo(b.asObjectId().getValue());
    case NULL:
      return 0;
    default:
      return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }
  }

  // ------------------------------------------------------------------ ordering

  /** The ordering of a filter's $orderby, null when it has none. */
  static Comparator<BsonDocument> ordering(BsonDocument qbe) {
    BsonValue ob = qbe.get("$orderby");
    if (ob == null) {
      return null;
    }
    List<String> paths = new ArrayList<>();
    List<Integer> dirs = new ArrayList<>();
    BsonDocument spec = ob.asDocument();
    if (spec.containsKey("$fields")) {
      for (BsonValue f : spec.getArray("$fields")) {
        paths.add(f.asDocument().getString("path").getValue());
        BsonValue order = f.asDocument().get("order");
        dirs.add(order != null && order.isString()
            && order.asString().getValue().equalsIgnoreCase("desc") ? -1 : 1);
      }
    } else {
      for (Map.Entry<String, BsonValue> e : spec.entrySet()) {
        paths.add(e.getKey());
        dirs.add(number(e.getValue()).signum() < 0 ? -1 : 1);
      }
    }
    return (x, y) -> {
      for (int i = 0; i < paths.size(); i++) {
        List<BsonValue> vx = resolve(x, steps(paths.get(i)));
        List<BsonValue> vy = resolve(y, steps(paths.get(i)));
        int c = vx.isEmpty() ? (vy.isEmpty() ? 0 : -1)
            : vy.isEmpty() ? 1 : compare(vx.get(0), vy.get(0));
        if (c != 0) {
          return c * dirs.get(i);
        }
      }
      return 0;
    };
  }

  // ------------------------------------------------------------------ projection, merge

  /** Applies a projection spec ({path: true|1 ...} includes, {path: false|0 ...} excludes). */
  static BsonDocument project(BsonDocument doc, BsonDocument spec) {
    boolean include = false;
    for (BsonValue v : spec.values()) {
      include |= truthy(v);
    }
    BsonDocument out = include ? new BsonDocument() : doc.clone();
    for (Map.Entry<String, BsonValue> e : spec.entrySet()) {
      List<String> steps = steps(e.getKey());
      if (include && truthy(e.getValue())) {
        copyPath(doc, out, steps, 0);
      } else if (!include) {
        removePath(out, steps, 0);
      }
    }
    if (include) {
      // Included fields keep the order they have in the document.
      BsonDocument ordered = new BsonDocument();
      for (String name : doc.keySet()) {
        if (out.containsKey(name)) {
          ordered.put(name, out.get(name));
        }
      }
      return ordered;
    }
    return out;
  }

  private static void copyPath(BsonDocument from, BsonDocument to, List<String> steps, int i) {
    BsonValue v = from.get(steps.get(i));
    if (v == null) {
      return;
    }
    if (i == steps.size() - 1 || !v.isDocument()) {
      if (i == steps.size() - 1) {
        to.put(steps.get(i), v);
      }
      return;
    }
    BsonValue sub = to.get(steps.get(i));
    BsonDocument target = sub != null && sub.isDocument() ? sub.asDocument() : new BsonDocument();
    copyPath(v.asDocument(), target, steps, i + 1);
    if (!target.isEmpty()) {
      to.put(steps.get(i), target);
    }
  }

  private static void removePath(BsonDocument doc, List<String> steps, int i) {
    if (i == steps.size() - 1) {
      doc.remove(steps.get(i));
      return;
    }
    BsonValue v = doc.get(steps.get(i));
    if (v != null && v.isDocument()) {
      removePath(v.asDocument(), steps, i + 1);
    }
  }

  /** JSON merge patch (RFC 7396): null removes a field, objects merge, the rest replaces. */
  static BsonDocument merge(BsonDocument target, BsonDocument patch) {
    for (Map.Entry<String, BsonValue> e : patch.entrySet()) {
      BsonValue v = e.getValue();
      if (v.getBsonType() == BsonType.NULL) {
        target.remove(e.getKey());
      } else if (v.isDocument() && target.isDocument(e.getKey())) {
        merge(target.getDocument(e.getKey()), v.asDocument());
      } else {
        target.put(e.getKey(), v instanceof BsonArray ? v.asArray().clone() : v);
      }
    }
    return target;
  }
}
