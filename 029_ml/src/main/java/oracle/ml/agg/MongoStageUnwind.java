/*
 * Parses an $unwind stage from a path string or from a document with a required path and the
 * optional includeArrayIndex and preserveNullAndEmptyArrays. The path must be a $ followed by at
 * least one character. It is split on dots after the $ and kept as steps, alongside the original
 * value for getSpec.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $unwind stage as parsed from a pipeline; it holds its specification.
 */
public class MongoStageUnwind extends PipelineStage {
  private String[] path;
  private String includeArrayIndex;
  private boolean preserveNullAndEmptyArrays;
  private BsonValue spec;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    spec = stageVal;
    String p;
    if (stageVal.isString()) {
      p = stageVal.asString().getValue();
    } else {
      BsonDocument d = assertDocument(stageVal);
      p = getString(d, "path");
      includeArrayIndex = getBsonStringIfExists(d, "includeArrayIndex") == null ? null
          : d.getString("includeArrayIndex").getValue();
      // A missing key means false; a present one is read as a boolean.
      preserveNullAndEmptyArrays = d.containsKey("preserveNullAndEmptyArrays")
          && d.getBoolean("preserveNullAndEmptyArrays").getValue();
    }
    // For example, "$" and "a.b" are refused, while "$a.b" gives the steps a and b.
    if (!p.startsWith("$") || p.length() < 2) {
      throw oracle.ml.MongoCmd.buildException(oracle.ml.MongoMessage.RR_INVALID_VALUE, p, "$unwind");
    }
    path = oracle.ml.agg.expr.MongoExpression.parsePath(p.substring(1));
  }

  @Override
  public StageType getStageType() {
    return StageType.UNWIND;
  }

  /** The stage's specification as given. */
  public BsonValue getSpec() {
    return spec;
  }

  public String[] getPath() {
    return path;
  }

  public String getIncludeArrayIndex() {
    return includeArrayIndex;
  }

  public boolean getPreserveNullAndEmptyArrays() {
    return preserveNullAndEmptyArrays;
  }
}
