/*
 * Represents $and, $or or $not with its argument expressions; opType is 0, 1 or 2 in that order.
 */
package oracle.ml.agg.expr;

/**
 * A boolean operator ($and, $or, $not); opType tells the variant.
 */
public class MongoBooleanOp extends MongoExpression {

  public MongoBooleanOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.BOOLEAN_OP;
  }
}
