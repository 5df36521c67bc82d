/*
 * Parses a $skip stage into a count read as a long. A negative count is refused with an
 * invalid-value error that names the count and $skip.
 */
package oracle.ml.agg;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $skip stage as parsed from a pipeline; it holds a non-negative count.
 */
public class MongoStageSkip extends PipelineStage {
  private long skip;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    skip = assertLong(stageVal);
    // Zero is accepted.
    if (skip < 0) {
      throw MongoCmd.buildException(MongoMessage.RR_INVALID_VALUE, String.valueOf(skip), "$skip");
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.SKIP;
  }

  public long getSkip() {
    return skip;
  }
}
