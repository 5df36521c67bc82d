/*
 * Holds a parsed $collStats specification and reads its options on demand. Each option falls back
 * to a default when it is missing or has the wrong type.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $collStats stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageCollStats extends PipelineStage {
  private BsonDocument spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
  }

  @Override
  public StageType getStageType() {
    return StageType.COLLSTATS;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }

  /** Whether table statistics are gathered first ("analyze": true). */
  public boolean getAnalyzeTable() {
    // Only a boolean true counts, so {"analyze": 1} reads as false.
    return spec.containsKey("analyze") && spec.get("analyze").isBoolean()
        && spec.getBoolean("analyze").getValue();
  }

  /** The rows sampled for the sizes ("sample", 100 by default). */
  public int getSample() {
    // Any number type is accepted and cut to an int, so 2.9 gives 2; a sample that is not a number
    // gives 100.
    return spec.isNumber("sample") ? spec.getNumber("sample").intValue() : 100;
  }

  public boolean isStorageStatsRequired() {
    // The presence of the key alone turns storage figures on, whatever its value.
    return spec.containsKey("storageStats");
  }

  /** The unit of the sizes in bytes ("storageStats": {"scale": n}, 1 by default). */
  public int getScale() {
    BsonValue s = spec.get("storageStats");
    // A scale given as a bare number rather than inside a document, such as "storageStats": 5, is
    // ignored and gives 1.
    return s != null && s.isDocument() && s.asDocument().isNumber("scale")
        ? s.asDocument().getNumber("scale").intValue() : 1;
  }
}
