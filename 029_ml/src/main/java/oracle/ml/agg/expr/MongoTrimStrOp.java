package oracle.ml.agg.expr;

/**
 * A trim operator ($trim, $ltrim, $rtrim); opType tells the variant.
 */
public class MongoTrimStrOp extends MongoExpression {

  public MongoTrimStrOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.TRIM_STRING_OP;
  }
}
