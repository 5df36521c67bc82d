package oracle.ml.agg.expr;

/**
 * A set operator ($setUnion, ...); opType tells the variant.
 */
public class MongoSetOp extends MongoExpression {

  public MongoSetOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.SET_OP;
  }
}
