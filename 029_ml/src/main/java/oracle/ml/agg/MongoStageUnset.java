/*
 * Turns a $unset stage into a projection. Each field name, given as one string or an array of
 * strings, becomes an entry set to 0, and the resulting document is parsed by the inherited
 * $project code.
 */
package oracle.ml.agg;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonValue;

/**
 * The $unset stage: an exclusion projection of the fields named (one name or an array of them).
 */
public class MongoStageUnset extends MongoStageProject {

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    BsonDocument exclusion = new BsonDocument();
    for (BsonValue name : stageVal.isArray() ? stageVal.asArray().getValues()
        : java.util.List.of(stageVal)) {
      if (!name.isString()) {
        throw MongoCmd.buildException(MongoMessage.RR_INVALID_TYPE, "$unset",
            name.getBsonType().toString());
      }
      // A repeated name overwrites its own entry, so it is excluded once.
      exclusion.put(name.asString().getValue(), new BsonInt32(0));
    }
    super.init(exclusion);
  }

  @Override
  public StageType getStageType() {
    return StageType.UNSET;
  }
}
