package oracle.ml.agg.expr;

/**
 * A field path ("$a.b") or a variable with an optional path ("$$var.a").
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
      variable = null;
      steps = parsePath(path.substring(1));
    }
  }

  /** The variable's name, null for a field path. */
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
