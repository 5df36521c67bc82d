/*
 * Turns a sub-pipeline array into stages, creating each one with the previous stage passed in and
 * returning the last; a null or empty array gives null.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * Builds the stages of a sub-pipeline ($facet, $lookup, $unionWith).
 */
final class Pipelines {
  private Pipelines() {
  }

  /** The last stage of the chained stages, null for no pipeline. */
  static PipelineStage chain(BsonArray stages, BsonValue hint) throws MongoSodaException {
    if (stages == null) {
      return null;
    }
    PipelineStage last = null;
    for (int i = 0; i < stages.size(); i++) {
      BsonDocument stage = PipelineStage.getStage(stages, i);
      String name = null;
      // The name is the stage's last key other than hint, and a stage's own hint wins over the one
      // passed in.
      for (String key : stage.keySet()) {
        if (!key.equals("hint")) {
          name = key;
        }
      }
      last = PipelineStage.createStage(name, stage.get(name), last,
          stage.containsKey("hint") ? stage.get("hint") : hint);
    }
    return last;
  }
}
