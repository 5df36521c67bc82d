/*
 * Represents a $cond; createOperator builds it with exactly three children: if, then and else.
 */
package oracle.ml.agg.expr;

/**
 * A $cond; opType tells the variant.
 */
public class MongoCondOp extends MongoExpression {

  public MongoCondOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.COND_OP;
  }
}
