/*
 * Parses an $out stage given either as a collection name or as a {coll, db} document, and also
 * keeps the raw value.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import org.bson.BsonValue;

/**
 * The $out stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageOut extends PipelineStage {
  private String collection;
  private String database;
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
    // A plain string names only a collection, so database stays null, which stands for the
    // pipeline's own database.
    if (stageVal.isString()) {
      collection = stageVal.asString().getValue();
    } else if (stageVal.isDocument()) {
      collection = getString(stageVal.asDocument(), "coll");
      // db is taken only when it is a string, so any other type leaves database null, as a missing
      // db does. A value that is neither a string nor a document leaves both names null.
      database = getBsonStringIfExists(stageVal.asDocument(), "db") == null ? null
          : stageVal.asDocument().getString("db").getValue();
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.OUT;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }

  public String getCollection() {
    return collection;
  }

  /** The database written to, null for the pipeline's own. */
  public String getDatabase() {
    return database;
  }
}
