package oracle.ml.agg.expr;

/**
 * A $rand; opType tells the variant.
 */
public class MongoRandOp extends MongoExpression {

  public MongoRandOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.RAND_OP;
  }
}
