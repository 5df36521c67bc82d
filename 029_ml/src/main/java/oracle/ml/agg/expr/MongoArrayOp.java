/*
 * Represents an array operator together with the extra settings some of them need: the element
 * variable name for $filter and $map, the $filter limit, and $zip's longest flag and defaults
 * expression.
 */
package oracle.ml.agg.expr;

/**
 * An array operator ($filter, $map, $zip, ...); opType tells the variant.
 */
public class MongoArrayOp extends MongoExpression {
  private String name;
  /**
   * Zero when $filter gives no limit.
   */
  private int limit;
  private boolean longest;
  /**
   * Null unless $zip gives defaults.
   */
  private MongoExpression defaults;

  public MongoArrayOp(String op, int opType, MongoExpression[] children, String name, int limit, boolean longest, MongoExpression defaults) {
    this.op = op;
    this.opType = opType;
    this.children = children;
    this.name = name;
    this.limit = limit;
    this.longest = longest;
    this.defaults = defaults;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.ARRAY_OP;
  }

  /** The variable name of the element ("as"). */
  public String getName() {
    return name;
  }

  public int getLimit() {
    return limit;
  }

  public boolean isLongest() {
    return longest;
  }

  public MongoExpression getDefaults() {
    return defaults;
  }
}
