package oracle.ml.agg;

import java.math.BigDecimal;
import java.util.Map;

import oracle.ml.MongoContext;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoExprContext;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonString;
import org.bson.BsonType;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;

/**
 * Abstract class representing an aggregation stage.  The stage provides the next document,
 * grabbed from the preceding stage (if appropriate).
 */
public abstract class PipelineStage {
  /**
   * Source of input documents; close() goes back along this chain.
   */
  PipelineStage preceding;
  BsonString countName;
  protected BsonValue hint;

  /**
   * Each constant keeps the stage name used in error messages.
   */
  public static enum StageType {
    DOCUMENTS("$documents"),
    COLLSTATS ("$collStats"),
    EXTERNAL ("$external"),
    BUCKET("$bucket"),
    UNIONWITH("$unionWith"),
    FACET ("$facet"),
    SAMPLE ("$sample"),
    GROUP ("$group"),
    COUNT("$count"),
    DB ("DB"),
    SQL("$sql"),
    INDEX_STATS ("$indexStats"),
    MATCH ("$match"),
    LIMIT ("$limit"),
    UNSET("$unset"),
    REPLACE_ROOT("$replaceRoot"),  //can also be $replaceWith
    SORT ("$sort"),
    UNWIND("$unwind"),
    SKIP("$skip"),
    PROJECT ("$project"),
    ADD_FIELDS("$addFields"),
    LOOKUP("$lookup"),
    OUT("$out")
 ;

    String name;

    StageType(String name) {
      this.name = name;
    }
    public String getName() {
      return this.name;
    }
  }


  protected MongoExprContext context = new MongoExprContext();

  /**
   * Initialize the Pipeline Stage
   *
   * @param stageVal The stage description
   *
   * @throws MongoSodaException Invalid Stage
   */
  abstract void init(BsonValue stageVal) throws MongoSodaException;

  /**
   * Initialize the Pipeline Stage together with an optional hint.
   *
   * @param stageVal The stage description
   * @param hintVal The hint, may be <code>null</code>
   * @throws MongoSodaException Invalid Stage
   */
  void init(BsonValue stageVal, BsonValue hintVal) throws MongoSodaException {
    // The hint is stored before init so that a subclass can read it while parsing.
    hint = hintVal;
    init(stageVal);
  }

  /**
   * @return <code>true</code> iff the stage has another document available.
   *
   * @throws MongoSodaException iff there is a processing error while getting
   * the next document.
   */
  public boolean hasNext() throws MongoSodaException {
    // Streaming stages override this; stages that are only parsed and evaluated elsewhere never
    // answer it.
    throw new UnsupportedOperationException();
  }

  /**
   * @return the next document in the stage, or <code>null</code> if there are
   * none
   *
   * @throws MongoSodaException iff there is a processing error from a previous
   * stage
   */
  public BsonDocument next() throws MongoSodaException {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the StageType of the current stage
   */
  public abstract StageType getStageType();

  /**
   * Set the preceding stage in the aggregation stage pipeline
   *
   * @param last The preceding stage
   */
  public void setPreceding(PipelineStage last) {
    preceding = last;
  }

  /**
   * @return The preceding stage
   */
  public PipelineStage getPreceding() {
    return preceding;
  }

  public void setPrefetch(int prefetch) {
    // Default, no-op.
  }

  void evaluate(MongoContext context) throws MongoSodaException {
  }


  /**
   * Close the preceding stages of the aggregation pipeline.
   * @throws MongoSodaException iff closing a preceding stage fails
   */
  public void close() throws MongoSodaException {
    if (preceding != null) {
      preceding.close();
    }
  }

  /**
   * Create a pipeline stage of a specific type with the given initialization string.
   *
   * @param name type of the stage
   * @param stageVal The stage description
   * @param laststage The preceding pipeline stage
   * @param hint optional hint to use in the aggregation pipeline
   * @return The created pipeline stage
   * @throws MongoSodaException The specific pipeline stage type does not exist
   */
  public static PipelineStage createStage(String name, BsonValue stageVal, PipelineStage laststage, BsonValue hint) throws MongoSodaException {
    PipelineStage newstage = null;
    switch (name) {
    case "$documents":
      newstage = new MongoStageDocuments();
      break;
    case "$bucket":
      newstage = new MongoStageBucket();
      break;
    case "$sample":
      newstage = new MongoStageSample();
      break;
    case"$sql":
      newstage = new MongoStageSQL();
      break;
    case "$set":
    case "$addFields":
      newstage = new MongoStageAddFields();
      break;
    case "$count":
      newstage = new MongoStageCount();
      break;
    case "$group":
      newstage = new MongoStageGroup();
      break;
    case "$indexStats":
      newstage = new MongoStageIndexStats();
      break;
    case "$limit":
      newstage = new MongoStageLimit();
      break;
    case "$match":
      newstage = new MongoStageMatch();
      break;
    case "$project":
      newstage = new MongoStageProject();
      break;
    case "$unset":
      newstage = new MongoStageUnset();
      break;
    case "$replaceRoot":
    case "$replaceWith":
      newstage = new MongoStageReplaceRoot();
      break;
    case "$skip":
      newstage = new MongoStageSkip();
      break;
    case "$sort":
      newstage = new MongoStageSort();
      break;
    case "$unwind":
      newstage = new MongoStageUnwind();
      break;
    case "$lookup":
      newstage = new MongoStageLookup();
      break;
    case "$facet":
      newstage = new MongoStageFacet();
      break;
    case "$unionWith":
      newstage = new MongoStageUnionWith();
      break;
    case "$collStats":
      newstage = new MongoStageCollStats();
      break;
    case "$external":
      newstage = new MongoStageExternal();
      break;
    case "$out":
      newstage = new MongoStageOut();
      break;
    }

    if (newstage != null) {
      // init runs before the link is set, so a stage that fails to parse is never attached to the
      // chain.
      newstage.init(stageVal, hint);
      newstage.setPreceding(laststage);
      return newstage;
    }
    // Unknown names, and names with no case above, end here.
    throw new MongoSodaException("Aggregate stage " + name + " not supported");
  }

  /**
   * Decode the document from a RawBsonDocument into a plain BsonDocument.
   *
   * @param rawdoc Document to decode
   * @return Decoded BsonDocument
   * @throws MongoSodaException iff the raw document cannot be decoded
   */
  protected BsonDocument decode(BsonDocument rawdoc) throws MongoSodaException {
    if (rawdoc == null) {
      return rawdoc;
    }

    // A document that is not raw is returned as is, without a copy.
    if (! (rawdoc instanceof RawBsonDocument)) {
      return rawdoc;
    }

   try {
      BsonDocument doc = new BsonDocument();
      // Copying each entry makes the values readable outside the raw buffer; malformed bytes show
      // up here as BsonInvalidOperationException.
      for (Map.Entry<String, BsonValue> e : rawdoc.entrySet()) {
        doc.append(e.getKey(), e.getValue());
      }
      return doc;
    } catch (BsonInvalidOperationException e) {
      throw new MongoSodaException(e);
    }
  }

  /**
   * Get a string field from a BsonDocument.
   *
   * @param doc BsonDocument to get the string from
   * @param key field name where the string was saved
   * @return The saved string
   * @throws MongoSodaException iff the value for key is not
   * a String
   */
  protected String getString(BsonDocument doc, String key) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null || !v.isString()) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE1,
          getStageType().getName(), BsonType.STRING, key);
    }
    return v.asString().getValue();
  }

  /**
   * Get a field from a BsonDocument as a BsonString
   *
   * @param doc BsonDocument to get the field from
   * @param key field name where the value was saved
   * @return The saved BsonString
   * @throws MongoSodaException iff the value for key is not
   * a String
   */
  protected BsonString getBsonStringIfExists(BsonDocument doc, String key) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null) {
      return null;
    }
    if (!v.isString()) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE1,
          getStageType().getName(), BsonType.STRING, key);
    }
    return v.asString();
  }

  /**
   * Get a field from a BsonDocument as a BsonDocument
   *
   * @param doc BsonDocument to get the field from
   * @param key field name where the value was saved
   * @return The saved sub-document
   * @throws MongoSodaException iff the value for key is not
   * a BsonDocument
   */
  protected BsonDocument getDocumentIfExists(BsonDocument doc, String key) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null) {
      return null;
    }
    if (!v.isDocument()) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE1,
          getStageType().getName(), BsonType.DOCUMENT, key);
    }
    return v.asDocument();
  }

  /**
   * Get a field from a BsonDocument as a BsonArray
   *
   * @param doc BsonDocument to get the field from
   * @param key field name where the value was saved
   * @return The saved array
   * @throws MongoSodaException iff the value for key is not
   * a BsonArray
   */
  protected BsonArray getArrayIfExists(BsonDocument doc, String key) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null) {
      return null;
    }
    if (!v.isArray()) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE1,
          getStageType().getName(), BsonType.ARRAY, key);
    }
    return v.asArray();
  }

  /**
   * Convert a BsonValue to a long
   *
   * @param v The BsonValue
   * @return The corresponding long
   * @throws MongoSodaException iff the value cannot be converted
   * to a long
   */
  protected long assertLong(BsonValue v) throws MongoSodaException {
    if (v == null) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE2,
          getStageType().getName(), BsonType.INT64);
    }
    switch (v.getBsonType()) {
    case INT64:
    case INT32:
      return v.asNumber().longValue();
    case DOUBLE:
      BsonDouble dbl = v.asDouble();
      // Integral doubles only: 3.0 gives 3, while 3.5 or anything outside the long range fails in
      // longValueExact.
      Double dv = dbl.doubleValue();
      if (Double.isInfinite(dv.doubleValue()) || Double.isNaN(dv.doubleValue())) {
        throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE2, getStageType().getName());
      }
      // valueOf goes through the double's shortest decimal string, so 3.0 becomes exactly 3 and
      // not a long binary expansion.
      BigDecimal decimal = BigDecimal.valueOf(dv);
      try {
        return decimal.longValueExact();
      } catch (ArithmeticException e) {
        throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE2, getStageType().getName());
      }
    default:
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE2, getStageType().getName());
    }
  }

  /**
   * Convert a BsonValue to a BsonDocument
   *
   * @param v The BsonValue
   * @return The corresponding BsonDocument
   * @throws MongoSodaException iff the value cannot be converted
   * to a BsonDocument
   */
  protected BsonDocument assertDocument(BsonValue v) throws MongoSodaException {
    if (v == null || !v.isDocument()) {
      throw MongoSodaException.buildException(MongoMessage.RR_BAD_TYPE4, getStageType().getName());
    }
    return v.asDocument();
  }

  /**
   * Assert that a stage has exactly one stage name. Additionally parse out "hint" from the input stage if present
   *
   * @param arr The aggregation pipeline
   * @param i The position of the stage to be evaluated
   * @return Stage with only one $pipeline-stage key
   * @throws MongoSodaException Iff position <code>i</code> does not contain a valid stage decription, or the decription is not a non-empty BsonDocument
   */
  public static BsonDocument getStage(BsonArray arr, int i) throws MongoSodaException {
    BsonValue value = arr.get(i);
    if (!value.isDocument() || value.asDocument().size() == 0) {
      throw MongoSodaException.buildException(MongoMessage.RR_STAGE_NOT_OBJECT);
    }
    BsonDocument doc = value.asDocument();
    int size = doc.size();
    // "hint" may sit next to the stage name and is not counted, so {$match: {...}, hint: ...}
    // counts as a single stage.
    if (doc.containsKey("hint")) {
      size--;
    }
    if (size != 1) {
      throw MongoSodaException.buildException(MongoMessage.RR_INVALID_STAGE);
    }
    return value.asDocument();
  }

  public BsonValue getHint() {
    return hint;

  }
}
