/*
 * Represents $ifNull with its argument expressions in the given order; it is the only name of its
 * class, so opType is 0.
 */
package oracle.ml.agg.expr;

/**
 * An $ifNull; opType tells the variant.
 */
public class MongoIfNullOp extends MongoExpression {

  public MongoIfNullOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.IF_NULL_OP;
  }
}
