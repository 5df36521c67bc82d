/*
 * Validates a $sample stage with exactly one of size or percent, which must be numeric and
 * non-negative, and keeps the raw value. For percent it also stores the converted number as
 * probability. getBigDecimalValue does the conversion and records whether the input was positive
 * infinity, readable through isPositiveInfinite.
 */
package oracle.ml.agg;

import java.math.BigDecimal;

import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.types.Decimal128;

class MongoStageSample extends PipelineStage {

  private BsonValue size;
  private BsonValue percent;
  private BigDecimal probability;
  private boolean isInfinity = false;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    BsonDocument document = assertDocument(stageVal);
    if (!(document.containsKey("size") || document.containsKey("percent")) ||
        (document.containsKey("size") && document.containsKey("percent"))) {
      throw new MongoSodaException(MongoMessage.RR_SAMPLE_INVALID_DOC);
    }

    if (document.containsKey("size")) {
      size = document.get("size");
      if (!(size.isNumber() || size.isDecimal128())) {
        throw new MongoSodaException(MongoMessage.RR_SAMPLE_INVALID_NUM, "size");
      }
    } else {
      percent = document.get("percent");
      if (!(percent.isNumber() || percent.isDecimal128())) {
        throw new MongoSodaException(MongoMessage.RR_SAMPLE_INVALID_NUM, "percent");
      }
    }

    // The checks above limit the value to INT32, INT64, DOUBLE or DECIMAL128, the only types
    // getBigDecimalValue handles.
    BigDecimal decNum = getBigDecimalValue(size != null ? size: percent);
    if (decNum.signum() == -1) {
      throw new MongoSodaException(MongoMessage.RR_SAMPLE_INVALID_NUM, size != null ? "size" : "percent");
    }

    if (percent != null) {
      // precision minus scale counts integer digits, so percent must be above zero and below 100:
      // 100 gives 3 - 0 = 3 and fails, 99.5 gives 3 - 1 = 2 and passes, 0.05 gives 1 - 2 = -1 and
      // passes.
      if (decNum.precision()-decNum.scale() >= 3 || BigDecimal.ZERO.equals(decNum)) {
        throw new MongoSodaException(MongoMessage.RR_INVALID_PROBABILITY.get("percent"));
      }
      probability = decNum;
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.SAMPLE;
  }

  public BsonValue getSize() {
    return this.size;
  }

  public BsonValue getPercent() {
    return this.percent;
  }

  public BigDecimal getProbability() {
    return this.probability;
  }

  public boolean isPositiveInfinite() {
    return isInfinity;
  }

  /**
   * Negative infinity maps to -1 so init rejects it as negative; positive infinity maps to
   * Double.MAX_VALUE, which passes for size but has far more than two integer digits and so fails
   * for percent.
   */
  private BigDecimal getBigDecimalValue(BsonValue num) {
    switch (num.getBsonType()) {
    case INT32:
    case INT64:
      return new BigDecimal(num.asNumber().longValue());
    case DOUBLE:
      // NaN is treated as zero, infinities are clamped
      double valD = num.asNumber().doubleValue();
      if (Double.isNaN(valD)) {
        valD = 0;
      } else if (valD == Double.NEGATIVE_INFINITY) {
        valD = -1d;
      } else if (valD == Double.POSITIVE_INFINITY) {
        isInfinity = true;
        valD = Double.MAX_VALUE;
      }
      return new BigDecimal(valD);
    // Only DECIMAL128 reaches here; its zeros and NaN become 0 and its infinities follow the same
    // rules as doubles.
    default:
      Decimal128 valDec = num.asDecimal128().getValue();
      if (valDec.isNaN() || Decimal128.NEGATIVE_ZERO.equals(valDec) ||
          Decimal128.POSITIVE_ZERO.equals(valDec)) {
          return new BigDecimal(0);
      } else if (Decimal128.NEGATIVE_INFINITY.equals(valDec)) {
          return new BigDecimal(-1);
      } else if (Decimal128.POSITIVE_INFINITY.equals(valDec)) {
        isInfinity = true;
        return new BigDecimal(Double.MAX_VALUE);
      }
      return valDec.bigDecimalValue();
    }
  }
}
