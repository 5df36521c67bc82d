/*
 * Parses a $bucket stage into the same key, field, accumulator and expression lists that a $group
 * stage uses, and adds the boundaries and the default bucket value. groupBy becomes the key
 * expression.
 */
package oracle.ml.agg;

import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoExpression;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $bucket stage: documents grouped by the range of boundaries their groupBy value falls in,
 * with the output accumulators of $group.
 */
public class MongoStageBucket extends MongoStageGroup {
  private BsonArray boundaries;
  private BsonValue defaultValue;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    BsonDocument spec = assertDocument(stageVal);
    keyExpression = MongoExpression.createExpression(spec.get("groupBy"));
    boundaries = getArrayIfExists(spec, "boundaries");
    // BsonDocument.get returns null when "default" is absent, so getDefault gives null when no
    // default bucket is named.
    defaultValue = spec.get("default");
    BsonDocument output = getDocumentIfExists(spec, "output");
    if (output != null) {
      // A null skip name skips no entry, because no key equals null.
      addOutputs(output, null);
    } else {
      // Without output each bucket gives the count of its documents.
      fields.add("count");
      accumulators.add(MongoAccumulator.$count);
      // The null expression keeps fields, accumulators and expressions the same length, so the
      // count stays aligned with its field by index.
      expressions.add(null);
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.BUCKET;
  }

  public BsonArray getBoundaries() {
    return boundaries;
  }

  public BsonValue getDefault() {
    return defaultValue;
  }
}
