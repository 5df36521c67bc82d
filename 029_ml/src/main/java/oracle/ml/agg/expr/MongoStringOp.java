package oracle.ml.agg.expr;

/**
 * A string operator ($concat, $substr, ...); opType tells the variant.
 */
public class MongoStringOp extends MongoExpression {

  public MongoStringOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.STRING_OP;
  }
}
