/*
 * Parses a $lookup stage into the source collection, the target field path, an optional
 * field-equality join and an optional sub-pipeline, plus a join hint. MongoExpression.parsePath
 * splits the paths into steps, so an "as" of "a.b" is stored as its steps.
 */
package oracle.ml.agg;

import java.util.Map;
import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $lookup stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageLookup extends PipelineStage {
  private String from;
  private String[] localField;
  private String[] foreignField;
  private String[] as;
  private PipelineStage pipeline;
  private BsonValue joinHint;
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
    from = getString(spec, "from");
    as = oracle.ml.agg.expr.MongoExpression.parsePath(getString(spec, "as"));
    // If either key is present, both are read through getString; with neither present, both arrays
    // stay null.
    if (spec.containsKey("localField") || spec.containsKey("foreignField")) {
      localField = oracle.ml.agg.expr.MongoExpression.parsePath(getString(spec, "localField"));
      foreignField = oracle.ml.agg.expr.MongoExpression.parsePath(getString(spec, "foreignField"));
    }
    // The sub-pipeline is chained with a null hint, while the stage's own "hint" is kept
    // separately as joinHint.
    pipeline = Pipelines.chain(getArrayIfExists(spec, "pipeline"), null);
    // BsonDocument.get yields null when "hint" is absent.
    joinHint = spec.get("hint");
  }

  @Override
  public StageType getStageType() {
    return StageType.LOOKUP;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }

  public String getFrom() {
    return from;
  }

  public String[] getLocalField() {
    return localField;
  }

  public String[] getForeignField() {
    return foreignField;
  }

  public String[] getAs() {
    return as;
  }

  public PipelineStage getPipeline() {
    return pipeline;
  }

  public BsonValue getJoinHint() {
    return joinHint;
  }
}
