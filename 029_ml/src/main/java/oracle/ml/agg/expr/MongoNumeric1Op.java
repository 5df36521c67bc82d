/*
 * Represents a one-argument numeric operator; opType is its position in the table, so $abs is 0
 * and $sqrt is 6.
 */
package oracle.ml.agg.expr;

/**
 * A numeric operator of one argument ($abs, $sqrt, ...); opType tells the variant.
 */
public class MongoNumeric1Op extends MongoExpression {

  public MongoNumeric1Op(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.NUMERIC_1_OP;
  }
}
