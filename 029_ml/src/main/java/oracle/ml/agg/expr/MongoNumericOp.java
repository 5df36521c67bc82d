package oracle.ml.agg.expr;

/**
 * A numeric operator ($add, $multiply, ...); opType tells the variant.
 */
public class MongoNumericOp extends MongoExpression {

  public MongoNumericOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.NUMERIC_OP;
  }
}
