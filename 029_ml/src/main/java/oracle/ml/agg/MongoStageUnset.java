package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $unset stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageUnset extends PipelineStage {
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
  }

  @Override
  public StageType getStageType() {
    return StageType.UNSET;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }
}
