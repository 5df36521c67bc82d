package oracle.ml.agg.expr;

import org.bson.BsonValue;

/**
 * A $sortArray; opType tells the variant.
 */
public class MongoSortArrayOp extends MongoExpression {
  private BsonValue sortBy;

  public MongoSortArrayOp(String op, int opType, MongoExpression[] children, BsonValue sortBy) {
    this.op = op;
    this.opType = opType;
    this.children = children;
    this.sortBy = sortBy;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.SORT_ARRAY_OP;
  }

  public BsonValue getSortBy() {
    return sortBy;
  }
}
