/*
 * Represents $let: varNames[i] is bound by child i, and the child after the last name is the
 * expression that uses those variables.
 */
package oracle.ml.agg.expr;

/**
 * A $let: variables bound for an expression; opType tells the variant.
 */
public class MongoLetOp extends MongoExpression {
  private String[] varNames;

  public MongoLetOp(String op, int opType, MongoExpression[] children, String[] varNames) {
    this.op = op;
    this.opType = opType;
    this.children = children;
    this.varNames = varNames;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.LET_OP;
  }

  public String[] getVarNames() {
    return varNames;
  }
}
