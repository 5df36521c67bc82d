/*
 * Parses a $documents stage by keeping its raw value and the expression built from it; both come
 * from the same value.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $documents stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageDocuments extends PipelineStage {
  /**
   * This field has no getter and is package-visible for code in oracle.ml.agg.
   */
  oracle.ml.agg.expr.MongoExpression expression;
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
    expression = oracle.ml.agg.expr.MongoExpression.createExpression(stageVal);
  }

  @Override
  public StageType getStageType() {
    return StageType.DOCUMENTS;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }
}
