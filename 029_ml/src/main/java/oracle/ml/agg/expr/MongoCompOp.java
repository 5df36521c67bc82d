/*
 * Represents a comparison; opType runs from 0 for $cmp through 6 for $ne, in the order of the
 * table.
 */
package oracle.ml.agg.expr;

/**
 * A comparison ($eq, $gt, $cmp, ...); opType tells the variant.
 */
public class MongoCompOp extends MongoExpression {

  public MongoCompOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.COMP_OP;
  }
}
