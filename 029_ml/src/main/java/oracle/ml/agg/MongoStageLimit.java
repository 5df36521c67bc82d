/*
 * Parses a $limit stage into a count read through assertLong.
 */
package oracle.ml.agg;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $limit stage as parsed from a pipeline; it holds a non-negative count.
 */
public class MongoStageLimit extends PipelineStage {
  private long limit;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    limit = assertLong(stageVal);
    // Zero passes, while a negative count such as -1 is rejected with its value in the error
    // message.
    if (limit < 0) {
      throw MongoCmd.buildException(MongoMessage.RR_INVALID_VALUE, String.valueOf(limit), "$limit");
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.LIMIT;
  }

  public long getLimit() {
    return limit;
  }
}
