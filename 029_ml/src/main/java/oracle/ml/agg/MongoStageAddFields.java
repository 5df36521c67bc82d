/*
 * A $addFields stage is parsed as a projection in SET mode, so computed fields are added and the
 * other fields are kept.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;

import org.bson.BsonValue;

/**
 * The $addFields (or $set) stage: a projection that sets computed fields and keeps the others.
 */
public class MongoStageAddFields extends MongoStageProject {

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    // The mode is set before super.init runs, so it is already in place for the parent's parsing
    // of the stage value.
    projectionMode = ProjectionMode.SET;
    super.init(stageVal);
  }

  @Override
  public StageType getStageType() {
    return StageType.ADD_FIELDS;
  }
}
