/*
 * Parses a $sort stage: the value must be a document whose every direction is the number 1 or -1.
 * The document is kept unchanged, and getSpec and getSortSpec return the same object.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $sort stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageSort extends PipelineStage {
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
    for (BsonValue dir : spec.values()) {
      // intValue truncates, so a double such as -1.7 counts as -1; an empty document passes.
      if (!dir.isNumber() || Math.abs(dir.asNumber().intValue()) != 1) {
        throw oracle.ml.MongoCmd.buildException(oracle.ml.MongoMessage.RR_INVALID_SORT_DIR);
      }
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.SORT;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }

  public BsonDocument getSortSpec() {
    return spec;
  }

  public int getSpecSize() {
    return spec.size();
  }
}
