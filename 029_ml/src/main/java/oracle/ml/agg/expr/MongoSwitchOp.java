package oracle.ml.agg.expr;

/**
 * A $switch; opType tells the variant.
 */
public class MongoSwitchOp extends MongoExpression {

  public MongoSwitchOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.SWITCH_OP;
  }
}
