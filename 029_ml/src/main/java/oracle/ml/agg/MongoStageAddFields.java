package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $addFields stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageAddFields extends PipelineStage {
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
  }

  @Override
  public StageType getStageType() {
    return StageType.ADD_FIELDS;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }
}
