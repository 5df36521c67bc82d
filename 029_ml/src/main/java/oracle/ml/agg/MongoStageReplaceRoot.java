/*
 * Parses a $replaceRoot stage into one expression and keeps the stage value as given for getSpec.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $replaceRoot stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageReplaceRoot extends PipelineStage {
  private oracle.ml.agg.expr.MongoExpression expression;
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
    // The value under newRoot is used when present; any other value, such as {a: "$x"} or "$doc",
    // is itself the expression of the new root.
    BsonValue root = stageVal.isDocument() && stageVal.asDocument().containsKey("newRoot")
        ? stageVal.asDocument().get("newRoot") : stageVal;
    expression = oracle.ml.agg.expr.MongoExpression.createExpression(root);
  }

  @Override
  public StageType getStageType() {
    return StageType.REPLACE_ROOT;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }

  public oracle.ml.agg.expr.MongoExpression getExpression() {
    return expression;
  }
}
