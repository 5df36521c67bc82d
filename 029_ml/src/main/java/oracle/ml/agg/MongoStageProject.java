/*
 * Parses a $project stage into a tree of object expressions, a projection mode and a flag for
 * dropping _id. init checks the stage and takes out a constant _id setting. It then passes each
 * remaining field through getNormalizedEntry and merges the result into projection. Normalizing
 * turns constant booleans and numbers into TRUE/FALSE literals and expands dotted paths into
 * nested objects. It also calls setMode, which fixes the mode on first use and rejects a later
 * conflicting one.
 */
package oracle.ml.agg;

import java.util.AbstractMap;
import java.util.Map;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoObjectExpr;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * Class to implement Project stage
 */
public class MongoStageProject extends PipelineStage {
  /**
   * Set only from a constant _id value: true when _id is false or zero.
   */
  protected boolean removeKey;
  protected MongoObjectExpr projection;
  /**
   * Null until setMode or the _id-only branch of init assigns it.
   */
  protected ProjectionMode projectionMode;
  
  enum ProjectionMode {EXCLUDE, INCLUDE, SET };

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    if (!stageVal.isDocument()) {
      throw MongoCmd.buildException(MongoMessage.RR_INVALID_TYPE, "$project", stageVal.getBsonType().toString());
    }
    BsonDocument selector = stageVal.asDocument();
    int size = selector.size();
    if (size == 0) {
      throw MongoCmd.buildException(MongoMessage.RR_EMPTY_PROJECT);
    }
    
    // A boolean or numeric _id is removed from the stage document itself, so it is neither
    // projected as a field nor counted toward the include/exclude mode; any other _id value stays
    // and is projected like other fields.
    BsonValue idValue = selector.get("_id");
    if (idValue != null) {
      Boolean incExclude = getIncExc(idValue);
      if (incExclude != null) {
        removeKey = !incExclude.booleanValue();
        selector.remove("_id");
        size--;
      }
    }
    // A projection holding only "_id" counts as an inclusion when the key is kept, e.g. {_id: 1}
    // keeps just the key, and as an exclusion when it is dropped, e.g. {_id: 0} keeps the rest.
    if (size == 0) {
      projectionMode = removeKey ? ProjectionMode.EXCLUDE : ProjectionMode.INCLUDE;
    }

    projection = new MongoObjectExpr();
    for (Map.Entry<String, BsonValue> entry : selector.entrySet()) {
      Map.Entry<String, MongoExpression> e = getNormalizedEntry(entry);

      merge(projection, e.getKey(), e.getValue());
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.PROJECT;
  }

  /**
   * Adds value under key, or, when both old and new values are object expressions, merges the new
   * children in recursively. {"a.b": 1, "a.c": 1} yields a: {b: TRUE, c: TRUE}, while {a: 1,
   * "a.b": 1} fails because the first value is not an object.
   */
  protected void merge(MongoObjectExpr result, String key, MongoExpression value) throws MongoSodaException {
    MongoExpression existing = result.getExpression(key);
    if (existing == null) {
      result.add(key, value);
      return;
    }
    if (existing.getExpressionType() != MongoExpression.ExpressionType.OBJ_EXPR ||
        value.getExpressionType() != MongoExpression.ExpressionType.OBJ_EXPR) {
      throw MongoCmd.buildException(MongoMessage.RR_PROJECT_CONFLICT, key);
    }
    MongoObjectExpr existingChild = (MongoObjectExpr) existing;
    MongoObjectExpr newChild = (MongoObjectExpr) value;
    for (Map.Entry<String, MongoExpression> e: newChild.getEntries()) {
      merge(existingChild, e.getKey(), e.getValue() );
    }
  }

  protected Map.Entry<String, MongoExpression> getNormalizedEntry(Map.Entry<String, BsonValue> entry)
      throws MongoSodaException {
    String key = entry.getKey();
    MongoExpression value = getNormalizedExpression(entry.getValue());
    return normalizeEntry(key, value);

  }

  /**
   * After the key checks, splits the dotted path and wraps the value from the last step inward, so
   * ("a.b.c", v) becomes ("a", {b: {c: v}}); an empty inner step such as "a..b" is an error.
   */
  protected Map.Entry<String, MongoExpression> normalizeEntry(String key, MongoExpression value) throws MongoSodaException {
    if (key.isEmpty()) {
      throw MongoCmd.buildException(MongoMessage.RR_PROJ_PATH_EMPTY);
    }
    switch (key.charAt(0)) {
      case '$':
        throw MongoCmd.buildException(MongoMessage.RR_INVALID_FIELD_NAME_START);
      default:
    }
    if (key.endsWith(".")) {
      throw MongoCmd.buildException(MongoMessage.RR_INVALID_FIELD_NAME_END);
    }
    String[] steps = MongoExpression.parsePath(key);
    for (int j = steps.length-1; j > 0; j--) {
      if (steps[j].isEmpty()) {
        throw MongoCmd.buildException(MongoMessage.RR_PROJ_PATH_EMPTY);
      }
      value = new MongoObjectExpr(steps[j], value);
    }
    return new AbstractMap.SimpleEntry<String, MongoExpression>(steps[0], value);
  }

  /**
   * In SET mode the parsed expression is only normalized, with no include/exclude check. Otherwise
   * a constant boolean or number becomes a TRUE/FALSE literal and fixes the mode, and anything
   * else is parsed as an expression.
   */
  private MongoExpression getNormalizedExpression(BsonValue value) throws MongoSodaException {
    if (projectionMode == ProjectionMode.SET) {
      return normalizeAndSetMode(MongoExpression.createExpression(value));
    }


    Boolean b = getIncExc(value);
    if (b == null) {
      //value is not a handleable constant
      MongoExpression expr = MongoObjectExpr.createExpr(value, true);
      return normalizeAndSetMode(expr);
    }
    if (b) {
      setMode(ProjectionMode.INCLUDE);
      return MongoLiteralOp.TRUE;
    } else {
      setMode(ProjectionMode.EXCLUDE);
      return MongoLiteralOp.FALSE;
    }
  }

  /**
   * Booleans give their value and numbers give whether they are nonzero (a Decimal128 after
   * conversion to int); null for all other types means the value is not an inclusion flag.
   */
  private Boolean getIncExc(BsonValue value) throws MongoSodaException {
    switch (value.getBsonType()) {
    case BOOLEAN:
      return value.asBoolean().getValue();
    case DECIMAL128:
      return value.asDecimal128().intValue() != 0;
    case DOUBLE:
      return value.asDouble().doubleValue() != 0;
    case INT64:
      return value.asInt64().longValue() != 0;
    case INT32:
      return value.asInt32().intValue() != 0;
    default:
      return null;
    }
  }

  /**
   * Leaves are normalized and given a mode: constant flags become TRUE/FALSE, while $literal,
   * non-flag literals and any other operator are computed values and count as inclusion.
   */
  private MongoExpression normalizeAndSetMode(MongoExpression expr) throws MongoSodaException {

    switch (expr.getExpressionType()) {
    case LITERAL:{
      if (projectionMode == ProjectionMode.SET) {
        return expr;
      }
      MongoLiteralOp op = (MongoLiteralOp) expr;
      BsonValue value = op.getValue();
      Boolean val = null;
      //$literal and other operators, except with include and exclude semantics
      // are treated as fields, not as inclusions/exclusions
      if (op.isDollarLiteral() || (val = getIncExc(value)) == null) {
        setMode(ProjectionMode.INCLUDE);
        return expr;
      }
      if (val.booleanValue()) {
        setMode(ProjectionMode.INCLUDE);
        return MongoLiteralOp.TRUE;
      }
      setMode(ProjectionMode.EXCLUDE);
      return MongoLiteralOp.FALSE;
    }
    case OBJ_EXPR: {
      MongoObjectExpr obj = (MongoObjectExpr) expr;
      if (obj.isEmpty()) {
        throw MongoCmd.buildException(MongoMessage.RR_BAD_NESTED_PROJECT);
      }
      MongoObjectExpr newObject = new MongoObjectExpr();
      for (String key : obj.getKeys() ) {
         MongoExpression newExpr = normalizeAndSetMode(obj.getExpression(key));
         // Nested keys may themselves be dotted, so {a: {"b.c": 1}} becomes {a: {b: {c: TRUE}}}.
         Map.Entry<String, MongoExpression> newEntry = normalizeEntry(key, newExpr);
         newObject.add(newEntry.getKey(), newEntry.getValue());
      }
      return newObject;
    }
    default:
      setMode(ProjectionMode.INCLUDE);
      return expr;
    }
  }

  /**
   * A repeat of the current mode is accepted and SET accepts anything, but {a: 1, b: 0} (INCLUDE
   * then EXCLUDE) fails as a mixed projection.
   */
  private void setMode(ProjectionMode value) throws MongoSodaException {
    if (projectionMode == null) {
      projectionMode = value;
      return;
    }
    if (projectionMode == value || projectionMode == ProjectionMode.SET) {
      return;
    }
    throw MongoCmd.buildException(MongoMessage.RR_MIXED_PROJECT);
  }

  public MongoObjectExpr getProjection() {
    return projection;
  }

  public ProjectionMode getMode() {
    return projectionMode;
  }

  public boolean removeKey() {
    return removeKey;
  }
}
