/*
 * Parses a $group stage into a key expression and three parallel lists of output field names,
 * accumulators and argument expressions, where one index names one output. addOutputs fills the
 * lists and is shared with subclasses such as $bucket, which pass their own document and skip
 * name. $top and $bottom also record their sortBy under the same index, so all parts of an output
 * can be matched up by position.
 */
package oracle.ml.agg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoExpression;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $group stage: the key expression (_id) and, for each output field, an accumulator over an
 * expression.
 */
public class MongoStageGroup extends PipelineStage {

  /** The accumulators, named as in the stage. */
  public static enum MongoAccumulator {
    $sum, $avg, $min, $max, $first, $last, $push, $addToSet, $stdDevPop, $stdDevSamp, $count,
    $top, $bottom
  }

  protected MongoExpression keyExpression;
  /**
   * fields, accumulators and expressions always grow together, one entry in each per output.
   */
  protected final List<String> fields = new ArrayList<>();
  protected final List<MongoAccumulator> accumulators = new ArrayList<>();
  protected final List<MongoExpression> expressions = new ArrayList<>();
  /**
   * The map is keyed by output index, which is the value fields.size() has just before the output
   * is added.
   */
  protected final Map<Integer, BsonDocument> topBottomSortBy = new HashMap<>();

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    BsonDocument spec = assertDocument(stageVal);
    // Only the absence of _id is an error; a null-valued _id is accepted.
    if (!spec.containsKey("_id")) {
      throw MongoCmd.buildException(MongoMessage.RR_MISSING_ARGUMENT, "_id", "$group");
    }
    keyExpression = MongoExpression.createExpression(spec.get("_id"));
    addOutputs(spec, "_id");
  }

  /** Reads {field: {$acc: expr}} entries, all but the one named skip. */
  protected void addOutputs(BsonDocument spec, String skip) throws MongoSodaException {
    for (Map.Entry<String, BsonValue> e : spec.entrySet()) {
      if (e.getKey().equals(skip)) {
        continue;
      }
      BsonDocument acc = assertDocument(e.getValue());
      // Each output needs exactly one accumulator, so {n: {$sum: 1, $avg: "$x"}} is rejected.
      if (acc.size() != 1) {
        throw MongoCmd.buildException(MongoMessage.RR_INVALID_VALUE, acc.toJson(), e.getKey());
      }
      String name = acc.getFirstKey();
      MongoAccumulator accumulator;
      try {
        // The enum constants carry the $, so valueOf maps the operator name directly; an unknown
        // name such as $median becomes an unsupported-accumulator error.
        accumulator = MongoAccumulator.valueOf(name);
      } catch (IllegalArgumentException ex) {
        throw new MongoSodaException(MongoMessage.PSH_ACCUM_NOT_SUPPORT2.get(name));
      }
      BsonValue arg = acc.get(name);
      if (accumulator == MongoAccumulator.$top || accumulator == MongoAccumulator.$bottom) {
        BsonDocument a = assertDocument(arg);
        // For example, when {t: {$top: {sortBy: {x: 1}, output: "$y"}}} is the second output,
        // sortBy {x: 1} is stored under key 1 and "$y" becomes the argument.
        topBottomSortBy.put(fields.size(), getDocumentIfExists(a, "sortBy"));
        arg = a.get("output");
      }
      fields.add(e.getKey());
      accumulators.add(accumulator);
      // arg is null only when a $top or $bottom lacks output, and the null entry keeps the lists
      // aligned.
      expressions.add(arg == null ? null : MongoExpression.createExpression(arg));
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.GROUP;
  }

  public MongoExpression getKeyExpression() {
    return keyExpression;
  }

  public String[] getFields() {
    // The getters copy the lists into new arrays, so callers cannot change the stage's lists
    // through them.
    return fields.toArray(new String[0]);
  }

  public MongoAccumulator[] getAccumulators() {
    return accumulators.toArray(new MongoAccumulator[0]);
  }

  public MongoExpression[] getExpressions() {
    return expressions.toArray(new MongoExpression[0]);
  }

  /** The sortBy of each $top or $bottom, by output position; null when there is none. */
  public Map<Integer, BsonDocument> getTopBottomSortBy() {
    // Returning null rather than an empty map tells callers that no output uses $top or $bottom.
    return topBottomSortBy.isEmpty() ? null : topBottomSortBy;
  }
}
