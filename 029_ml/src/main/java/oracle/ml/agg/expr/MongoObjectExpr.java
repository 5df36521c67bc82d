package oracle.ml.agg.expr;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * An object whose fields are expressions, in the order given.
 */
public class MongoObjectExpr extends MongoExpression {
  private final Map<String, MongoExpression> fields = new LinkedHashMap<>();

  public MongoObjectExpr() {
  }

  public MongoObjectExpr(String key, MongoExpression value) {
    fields.put(key, value);
  }

  /**
   * The expression of a value: an object of expressions for a document whose keys are field
   * names, otherwise the value's own expression. In a projection (projection true) the fields'
   * values keep their include/exclude meaning for the stage to read.
   */
  public static MongoExpression createExpr(BsonValue value, boolean projection)
      throws MongoSodaException {
    if (!value.isDocument()) {
      return createExpression(value);
    }
    BsonDocument doc = value.asDocument();
    if (doc.size() == 1 && doc.getFirstKey().startsWith("$")) {
      return createExpression(value);
    }
    MongoObjectExpr obj = new MongoObjectExpr();
    for (Map.Entry<String, BsonValue> e : doc.entrySet()) {
      obj.add(e.getKey(), createExpr(e.getValue(), projection));
    }
    return obj;
  }

  public void add(String key, MongoExpression value) {
    fields.put(key, value);
  }

  public MongoExpression getExpression(String key) {
    return fields.get(key);
  }

  public Set<Map.Entry<String, MongoExpression>> getEntries() {
    return fields.entrySet();
  }

  public Set<String> getKeys() {
    return fields.keySet();
  }

  public boolean isEmpty() {
    return fields.isEmpty();
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.OBJ_EXPR;
  }
}
