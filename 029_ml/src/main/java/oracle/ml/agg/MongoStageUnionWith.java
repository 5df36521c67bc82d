/*
 * Parses a $unionWith stage from either a bare collection name or a document with a required coll
 * and an optional pipeline array. The pipeline is built by Pipelines.chain into its last stage and
 * stays null for the string form.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $unionWith stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageUnionWith extends PipelineStage {
  private String collection;
  private PipelineStage pipeline;
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
    if (stageVal.isString()) {
      collection = stageVal.asString().getValue();
    } else {
      BsonDocument d = assertDocument(stageVal);
      collection = getString(d, "coll");
      // hint is passed down to each sub-stage that has no hint of its own.
      pipeline = Pipelines.chain(getArrayIfExists(d, "pipeline"), hint);
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.UNIONWITH;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }

  public String getCollection() {
    return collection;
  }

  /** The last stage of the sub-pipeline, null when there is none. */
  public PipelineStage getPipeline() {
    return pipeline;
  }
}
