/*
 * Represents an array literal whose elements are each expressions; createExpression builds it with
 * a null op and opType 0.
 */
package oracle.ml.agg.expr;

/**
 * An array of expressions; opType tells the variant.
 */
public class MongoArrayExpr extends MongoExpression {

  public MongoArrayExpr(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.ARRAY_EXPR;
  }
}
