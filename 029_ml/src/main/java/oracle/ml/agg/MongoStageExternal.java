/*
 * Parses an $external stage document, keeping the whole document along with four optional string
 * settings: directory, credential, path and location.
 */
package oracle.ml.agg;

import org.bson.BsonString;
import oracle.ml.MongoSodaException;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $external stage as parsed from a pipeline; it holds its specification document.
 */
public class MongoStageExternal extends PipelineStage {
  private BsonDocument spec;
  private BsonString directory;
  private BsonString credential;
  private BsonString path;
  private BsonString location;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = assertDocument(stageVal);
    // Each setting is read through getBsonStringIfExists, so each getter returns whatever that
    // helper gives for its key. The four settings are independent, and this method requires none
    // of them.
    directory = getBsonStringIfExists(spec, "directory");
    credential = getBsonStringIfExists(spec, "credential");
    path = getBsonStringIfExists(spec, "path");
    location = getBsonStringIfExists(spec, "location");
  }

  @Override
  public StageType getStageType() {
    return StageType.EXTERNAL;
  }

  /** The stage's specification document. */
  public BsonDocument getSpec() {
    return spec;
  }

  public BsonString getDirectory() {
    return directory;
  }

  public BsonString getCredential() {
    return credential;
  }

  public BsonString getPath() {
    return path;
  }

  public BsonString getLocation() {
    return location;
  }
}
