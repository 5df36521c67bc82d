/*
 * Parses an $indexStats stage by keeping its value, which must pass assertDocument, as the
 * specification document.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $indexStats stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageIndexStats extends PipelineStage {
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
  }

  @Override
  public StageType getStageType() {
    return StageType.INDEX_STATS;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }
}
