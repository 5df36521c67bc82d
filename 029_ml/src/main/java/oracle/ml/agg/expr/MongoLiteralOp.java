/*
 * Represents a constant value and records whether it came through $literal, in which case it was
 * never parsed as an expression. TRUE and FALSE are shared plain boolean constants.
 */
package oracle.ml.agg.expr;

import org.bson.BsonBoolean;
import org.bson.BsonValue;

/**
 * A constant; given either as a plain value or through $literal.
 */
public class MongoLiteralOp extends MongoExpression {
  public static final MongoLiteralOp TRUE = new MongoLiteralOp(BsonBoolean.TRUE, false);
  public static final MongoLiteralOp FALSE = new MongoLiteralOp(BsonBoolean.FALSE, false);

  private final BsonValue value;
  /**
   * True only for values wrapped in $literal, such as {$literal: "$x"}.
   */
  private final boolean dollarLiteral;

  public MongoLiteralOp(BsonValue value, boolean dollarLiteral) {
    this.value = value;
    this.dollarLiteral = dollarLiteral;
  }

  public BsonValue getValue() {
    return value;
  }

  public boolean isDollarLiteral() {
    return dollarLiteral;
  }

  @Override
  public ExpressionType getExpressionType() {
    return ExpressionType.LITERAL;
  }
}
