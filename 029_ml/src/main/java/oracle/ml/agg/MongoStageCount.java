/*
 * Parses a $count stage, whose value must be the name of the output field.
 */
package oracle.ml.agg;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $count stage as parsed from a pipeline; it holds the name of the count field.
 */
public class MongoStageCount extends PipelineStage {
  private String field;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    // Non-strings, the empty name and names starting with "$" are rejected, with the value itself
    // in the message, so "total" passes and "$total" fails.
    if (!stageVal.isString() || stageVal.asString().getValue().isEmpty()
        || stageVal.asString().getValue().startsWith("$")) {
      throw MongoCmd.buildException(MongoMessage.RR_INVALID_VALUE, String.valueOf(stageVal), "$count");
    }
    field = stageVal.asString().getValue();
  }

  @Override
  public StageType getStageType() {
    return StageType.COUNT;
  }

  /** The name of the field that receives the count. */
  public String getField() {
    return field;
  }
}
