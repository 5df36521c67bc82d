/*
 * Represents an accumulator operator used inside an expression. It keeps the operator name, its
 * position in the accumulator table, its argument expression and the matching group accumulator.
 */
package oracle.ml.agg.expr;

import oracle.ml.agg.MongoStageGroup;

/**
 * An accumulator ($sum, $avg, ...) used as an expression over an array; opType tells the variant.
 */
public class MongoAccumulateOp extends MongoExpression {
  /**
   * Chosen by valueOf on the operator's name, such as $sum.
   */
  private MongoStageGroup.MongoAccumulator accumulator;

  public MongoAccumulateOp(String op, int opType, MongoExpression[] children, MongoStageGroup.MongoAccumulator accumulator) {
    this.op = op;
    this.opType = opType;
    this.children = children;
    this.accumulator = accumulator;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.ACCUMULATE_OP;
  }

  public MongoStageGroup.MongoAccumulator getAccumulator() {
    return accumulator;
  }
}
