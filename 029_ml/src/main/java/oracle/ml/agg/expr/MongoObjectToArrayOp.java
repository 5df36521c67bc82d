package oracle.ml.agg.expr;

/**
 * An $objectToArray; opType tells the variant.
 */
public class MongoObjectToArrayOp extends MongoExpression {

  public MongoObjectToArrayOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.OBJ_TO_ARRAY;
  }
}
