/*
 * Represents a conversion such as $toString with its argument expressions; opType is the name's
 * position in the table, so $isNumber is 1.
 */
package oracle.ml.agg.expr;

/**
 * A type conversion ($convert, $toString, ...); opType tells the variant.
 */
public class MongoConvertOp extends MongoExpression {

  public MongoConvertOp(String op, int opType, MongoExpression[] children) {
    this.op = op;
    this.opType = opType;
    this.children = children;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.CONVERT_OP;
  }
}
