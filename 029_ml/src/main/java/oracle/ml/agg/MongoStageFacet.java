/*
 * Parses a $facet stage. Each key of the document names an output, and the array under that key is
 * chained into a sub-pipeline with this stage's hint.
 */
package oracle.ml.agg;

import java.util.Map;
import java.util.List;
import java.util.ArrayList;
import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $facet stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageFacet extends PipelineStage {
  /**
   * objectNames and pipelines are parallel lists in the document's key order: the pipeline at an
   * index produces the output named at the same index.
   */
  private final List<String> objectNames = new ArrayList<>();
  private final List<PipelineStage> pipelines = new ArrayList<>();
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
    for (Map.Entry<String, BsonValue> e : spec.entrySet()) {
      objectNames.add(e.getKey());
      // Each array is read through the key just taken from the current entry.
      pipelines.add(Pipelines.chain(getArrayIfExists(spec, e.getKey()), hint));
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.FACET;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }

  public List<String> getObjectNames() {
    return objectNames;
  }

  public List<PipelineStage> getPipelines() {
    return pipelines;
  }
}
