/*
 * Represents $mergeObjects, with one child per array element or one for a single non-array
 * argument; opType is 0.
 */
package oracle.ml.agg.expr;

/**
 * A $mergeObjects; opType tells the variant.
 */
public class MongoMergeObjectOp extends MongoExpression {

  public MongoMergeObjectOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.MERGE_OBJ;
  }
}
