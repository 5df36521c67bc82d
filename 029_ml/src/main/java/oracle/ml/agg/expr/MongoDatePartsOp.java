/*
 * Represents $dateToString or $dateFromString. A literal format string is kept in formatString and
 * the second child is then null; a computed format stays the second child.
 */
package oracle.ml.agg.expr;

/**
 * A date operator ($year, $dateToString, ...); opType tells the variant.
 */
public class MongoDatePartsOp extends MongoExpression {
  private String formatString;

  public MongoDatePartsOp(String op, int opType, MongoExpression[] children, String formatString) {
    this.op = op;
    this.opType = opType;
    this.children = children;
    this.formatString = formatString;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.DATE_PARTS_OP;
  }

  public String getFormatString() {
    return formatString;
  }
}
