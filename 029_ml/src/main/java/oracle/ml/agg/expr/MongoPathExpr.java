package oracle.ml.agg.expr;

/**
 * A variable with an optional path ("$$var.a"); a field path ("$a.b") is the path in the
 * variable CURRENT, the document at hand.
 */
public class MongoPathExpr extends MongoExpression {
  private final String variable;
  private final String[] steps;

  public MongoPathExpr(String path) {
    if (path.startsWith("$$")) {
      String[] all = parsePath(path.substring(2));
      variable = all[0];
      steps = java.util.Arrays.copyOfRange(all, 1, all.length);
    } else {
      variable = "CURRENT";
      steps = parsePath(path.substring(1));
    }
  }

  /** The variable's name. */
  public String getVariable() {
    return variable;
  }

  public String[] getSteps() {
    return steps;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.PATH_EXPR;
  }
}
