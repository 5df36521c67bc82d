package oracle.ml.agg.expr;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * An aggregation expression: a literal, a field path ("$a.b"), an object of expressions, or an
 * operator ({$op: args}).
 */
public abstract class MongoExpression {

  public static enum ExpressionType {
    ACCUMULATE_OP, ARRAY_EXPR, ARRAY_OP, BOOLEAN_OP, COMP_OP, COND_OP, CONVERT_OP, DATE_PARTS_OP,
    IF_NULL_OP, LET_OP, LITERAL, MERGE_OBJ, NUMERIC_1_OP, NUMERIC_OP, OBJ_EXPR, OBJ_TO_ARRAY,
    PATH_EXPR, RAND_OP, SET_OP, SORT_ARRAY_OP, STRING_OP, SWITCH_OP, TRIM_STRING_OP
  }

  /** The operator's name ("$add"), null for literals, paths and objects. */
  protected String op;
  /** The operator's variant within its class of operators. */
  protected int opType;
  protected MongoExpression[] children = new MongoExpression[0];

  public abstract ExpressionType getExpressionType();

  public String getOp() {
    return op;
  }

  public int getOpType() {
    return opType;
  }

  public MongoExpression[] getChildExpressions() {
    return children;
  }

  /**
   * The expression of a value. Strings starting with "$" are paths ("$$" variables), documents
   * are objects of expressions or, when their one key starts with "$", operators; of these only
   * $literal is known here.
   */
  public static MongoExpression createExpression(BsonValue value) throws MongoSodaException {
    if (value.isString() && value.asString().getValue().startsWith("$")) {
      return new MongoPathExpr(value.asString().getValue());
    }
    if (value.isDocument()) {
      BsonDocument doc = value.asDocument();
      if (doc.size() == 1 && doc.getFirstKey().startsWith("$")) {
        String op = doc.getFirstKey();
        if (op.equals("$literal")) {
          return new MongoLiteralOp(doc.get(op), true);
        }
        throw MongoCmd.buildException(MongoMessage.PSH_OP_NOT_SUPPORT, op);
      }
      return MongoObjectExpr.createExpr(value, false);
    }
    if (value.isArray()) {
      throw MongoCmd.buildException(MongoMessage.PSH_EXPR_NOT_SUPPORT, ExpressionType.ARRAY_EXPR);
    }
    return new MongoLiteralOp(value, false);
  }

  /** The steps of a dotted path; empty steps are kept for the caller to refuse. */
  public static String[] parsePath(String path) {
    return path.split("\\.", -1);
  }
}
