/*
 * Runs the createIndexes command. It checks the request and creates the collection if it is
 * missing, which needs extra permission. It then lists the existing SODA indexes and tries each
 * index spec in turn, after prefixing its name with the collection name. Each spec's options are
 * checked, and its key is classed as BTREE, TEXT or SPATIAL. An existing index that matches counts
 * as success; otherwise BTREE keys go to MongoIndex.create and text keys to
 * sodaHandler.createIndex. Failures are gathered across all specs and raised together only after
 * every spec has been tried.
 */
package oracle.ml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.ml.agg.expr.MongoExpression;
import oracle.soda.OracleDatabase;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.sql.json.OracleJsonArray;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;

public class MongoCmdCreateIndexes extends MongoCmd {

  /**
   * Kind of index implied by the key document's values: numbers give BTREE, the string "text"
   * gives TEXT, and "2dsphere" gives SPATIAL.
   */
  private static enum IndexType {
    TEXT,
    SPATIAL,
    BTREE
  }
  
  /**
   * Dataguide settings added to text index specs only when the database is not above version 23.
   */
  private final static String DG_ON        = "on";
  private final static String DG_TEXT_VALUE= "text_value";
  private static final String SPATIAL_IDX_STR = "2dsphere";
  private static final String TEXT_IDX_STR    = "text";
  

  public MongoCmdCreateIndexes() {
  }

  public MongoCmdCreateIndexes(MongoContext ctx) {
    super(ctx);
  }

  @Override
  protected String getCommandName(int subType) {
    return "createIndexes";
  }

  @Override
  public boolean isLogged() {
    return true;
  }

  @Override
  public boolean supportTxn() {
    return false;
  }

  @Override
  public void getCommandInfo(MongoContext.HelpBuilder bldr) {
    bldr.addText(MongoMessage.HLP_CREATEINDEXES.get());
    bldr.startExample();
    bldr.addArgument("createIndexes", "<collection name>");
    bldr.addArgument("indexes", "[ <index spec>, ... ]", false);
    bldr.endExample(); 
    bldr.addText("\n\nIndex spec:");
    bldr.startExample();
    bldr.addArgument("key", "{\"path\":<integer code>, ...}", false);
    bldr.addArgument("name", "<index name>", false);
    bldr.addArgument("ns", "<db.collection>", false);
    bldr.addArgument("unique", "<boolean>", true);
    bldr.endExample();
  }

  @Override
  public MongoCmd copy(MongoContext ctx) {
    return new MongoCmdCreateIndexes(ctx);
  }

  /**
   * Needs permission bit 2048 on the collection before anything else runs.
   */
  @Override
  public void executeCmd(String dbName, BsonDocument cmd, List<BsonDocument> data) throws MongoSodaException {
    initializeHandler(dbName);
    String collName = getStringValue(cmd, commandName, true);

    checkPermission(collName, 2048L);
    try {
      createIndexes(cmd, dbName, collName);
    } catch(MongoSodaException e) {
      // Every MongoSodaException from index creation is re-raised with code 67, keeping the
      // original message and the original exception as its cause.
      MongoSodaException e2 = new MongoSodaException(e.getErrorMessage(), 67);
      e2.initCause(e);
      throw e2;
    }
  }

  private void createIndexes(BsonDocument cmd, String dbName, String collName) throws MongoSodaException {
    MongoAccessLog.RequestLog writer = ctx.getRequestLog();
    writer.write("db", dbName);
    writer.write("coll", collName);
    // The indexes array is required and must not be empty, and its elements are checked as
    // documents before the collection is touched.
    BsonArray specs = getArrayField(cmd, "indexes", true);
    if (specs.size() == 0) {
      throw buildException(MongoMessage.RR_EMPTY_ARGUMENT,  "indexes", commandName);
    }
    checkDocArray("indexes", specs, false);
    // When setCollection returns false, the collection is created here, which additionally needs
    // permission bit 1024.
    if (!sodaHandler.setCollection(collName, "createIndexes")) {
      checkPermission(collName, 1024L);
      sodaHandler.forceCreate(commandName);
    }
    List<OracleJsonObject> existingIndexes = sodaHandler.listIndexesJson();
    // Reports one more than the number of listed SODA indexes: with 2 listed and 1 created,
    // numIndexesBefore is 3 and numIndexesAfter is 4.
    int numIndexesBefore = existingIndexes.size() + 1;
    int numCreatedIndexes = createIndexes(specs, existingIndexes, collName);    // can throw

    BsonDocument body = response.initBody();
    body.put("createdCollectionAutomatically", BsonBoolean.FALSE);
    body.put("numIndexesBefore", new BsonInt32(numIndexesBefore));
    body.put("numIndexesAfter", new BsonInt32(numIndexesBefore + numCreatedIndexes));
    body.put("ok", MongoContext.BSON_DOUBLE_ONE);
  }

  /**
   * Returns how many specs tryCreateIndex reported as true, which includes specs already satisfied
   * by a matching existing index. A non-document element aborts at once with
   * RR_UNSUPPORTED_IDX_TYPE, but other per-spec failures are recorded and the loop goes on.
   */
  private int createIndexes(BsonArray specs, List<OracleJsonObject> existingIndexes, String collName)
                                                                throws MongoSodaException {
    int numIndexesToCreate = specs.size();
    List<String> createdIndexes = new ArrayList<>();
    // Created lazily on the first failure and keyed by prefixed index name in insertion order; a
    // repeated name keeps only its last failure.
    LinkedHashMap<String, MongoSodaException> failedIndexes = null;
    
    for (int i = 0; i < numIndexesToCreate; i++) {
      BsonValue bval = specs.get(i);
      if (bval == null || !bval.isDocument())
        throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_TYPE);
      
      BsonDocument indexSpec = bval.asDocument();
      String idxName = getStringValue(indexSpec, "name", true);

      if (idxName.length() == 0) {
        throw buildException(MongoMessage.RR_INVALID_VALUE, "<empty string>", "index name");
      }
      // Matching against existing indexes, creation and error messages all use this prefixed name.
      idxName = MongoSodaHandler.prependCollectionName(collName, idxName);
      
      try {
        if (tryCreateIndex(idxName, indexSpec, false, existingIndexes, collName)) {
          createdIndexes.add(idxName);
        }
      } catch (BsonInvalidOperationException | MongoSodaException | OracleException e) {
        // Non-SODA exceptions are wrapped so every recorded failure can report getErrorMessage
        // uniformly.
        MongoSodaException me = e instanceof MongoSodaException 
                                    ? (MongoSodaException) e
                                    : new MongoSodaException(e);
        if (failedIndexes == null)
          failedIndexes = new LinkedHashMap<>();
        failedIndexes.put(idxName, me);
      }
    }//-- end of for each index listed in index spec
    
    if (failedIndexes != null) {
      // With exactly one spec that failed, the original exception is thrown unchanged rather than
      // a summary.
      if (failedIndexes.size() == 1 && specs.size() == 1) {
        throw failedIndexes.values().iterator().next();
      }

      // Joins the created names with ", "; for example, created a and b give "a, b".
      StringBuilder created = new StringBuilder();
      for (int i = 0; i < createdIndexes.size(); i++) {
        if (i > 0)
          created.append(", ");
        created.append(createdIndexes.get(i));
      }
      
      // Each failure goes on its own indented line as "name: message", or as just the name when
      // the message is null.
      StringBuilder failed = new StringBuilder();
      int i = 0;
      for (Map.Entry<String, MongoSodaException> error : failedIndexes.entrySet()) {
        if (i > 0)
          failed.append(", ");
        i++;
        String msg = error.getValue().getErrorMessage();

        failed.append("\n    ").append(error.getKey());
        if (msg != null) {
          failed.append(": ").append(msg.trim());
        }
      }
      
      // Partial success raises RR_INDEX_CREATE_FAILED with both lists; when nothing succeeded,
      // RR_INDEX_ALL_FAILED lists only the failures.
      if (createdIndexes.size() > 0) {
        throw MongoSodaException.buildException(MongoMessage.RR_INDEX_CREATE_FAILED, created.toString(),
                                                                        failed.toString());
      } else {
        throw MongoSodaException.buildException(MongoMessage.RR_INDEX_ALL_FAILED, failed.toString());
      }
    }
    
    return createdIndexes.size();
  }
  
  /* ------------------------------------------------------< Index Creation >--- */

  /**
   * Construct and send a "createIndex" command to SODA to create a new index on a
   * Mongo collection.
   * 
   * @return true if the index was created or a matching index already exists,
   *         false if the index was skipped
   * @throws MongoSodaException
   * @throws OracleException
   */
  private boolean tryCreateIndex(String idxName, BsonDocument indexSpec, boolean isRetry, List<OracleJsonObject> existingIndexes,
                                  String collName )
            throws MongoSodaException, OracleException {
    // The key document is required; unique and sparse default to false, online to true, and a
    // missing expireAfterSeconds becomes -1.
    BsonDocument idxKey = getDocumentField(indexSpec, "key", true);
    boolean unique = BsonJsonUtils.getAsBoolean(indexSpec, "unique", false);
    boolean sparse = BsonJsonUtils.getAsBoolean(indexSpec, "sparse", false);
    boolean online = BsonJsonUtils.getAsBoolean(indexSpec, "online", true); // undocumented
    int ttl = BsonJsonUtils.getNumAsInt32(indexSpec, "expireAfterSeconds", -1, true);

    // On collections where isCollectionJson23 is false, only a one-field key with the value "text"
    // continues: {"$**":"text"} proceeds, while {"a":1} returns false, so the spec is skipped and
    // not counted.
    if (!sodaHandler.isCollectionJson23() && (idxKey.size() != 1 || !idxKey.containsValue(new BsonString(TEXT_IDX_STR)))) {
      return false;
    }

    // Options are checked before the key, so a bad option is reported even when the key is also
    // invalid.
    validateIndexDocument(indexSpec);
    IndexType type = validateIndexSpec(idxKey, unique);

    // A matching existing index counts as success and nothing is created.
    if (findMatchingIndex(existingIndexes, idxName, idxKey, type, unique, sparse))
      return true;
    
    try {
      if (type == IndexType.BTREE) {
        // BTREE keys are converted to OSON and passed with the unique, sparse, online and ttl
        // settings.
        OracleDocument spec = sodaHandler.bsonToOsonDocument(idxKey, null, false);
        MongoIndex.create(sodaHandler, idxName, spec.getContentAs(OracleJsonObject.class), unique, sparse, online, ttl);
      } else {
        // The SODA spec is built before spatial keys are rejected, so SPATIAL never reaches
        // createIndex.
        OracleDocument spec = convertIndexSpec(idxName, idxKey, unique, type);
        if (type == IndexType.SPATIAL) {
          throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_TYPE);
        }
        sodaHandler.createIndex(collName, spec);
      }
      return true;
      
    } catch (SQLException e) {
      if (e.getErrorCode() == 955) { // ORA-00955: name is already used by an existing object       
        // Reloads the index list because the name clash may come from an index created after the
        // caller's listing; a matching one is treated as success, and anything else becomes the
        // SQL error.
        existingIndexes = sodaHandler.listIndexesJson();
        if (findMatchingIndex(existingIndexes, idxName, idxKey, type, unique, sparse)) return true;
      }
      throw MongoSodaException.fromSqlException(e);
    }
  }
  
  private void validateIndexDocument(BsonDocument idx) throws MongoSodaException {
      // Every top-level field of the index spec is checked, including key and name.
      for (Map.Entry<String, BsonValue> e : idx.entrySet()) {
          String key = e.getKey();
          BsonValue value = e.getValue();
          validateIndexDocumentEntry(key, value);
      }
  }
  
  /**
   * v must be a number whose integer part is 1 or 2 (2.9 passes as 2), and sparse and online must
   * be booleans; these fail even when unsupported options are ignored. unique, ns, key, name and
   * background accept any value. A negative or non-Int32 expireAfterSeconds and any unknown field
   * pass only when ignoreUnsupportedIndexOptions is set.
   */
  private void validateIndexDocumentEntry(String key, BsonValue value) throws MongoSodaException {
      switch (key) {
          case "v":
              if (value.isNumber()) {
                  BsonNumber n = value.asNumber();
                  int i = n.intValue();
                  if (i == 1 || i == 2) {
                      return;
                  }
              }
              throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_OPT, key);
          case "unique":
              return;
          case "sparse":
              if (value.isBoolean()) return;
              throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_OPT, key);
          case "ns":
              return;
          case "key":
              return;
          case "name":
              return;
          case "online":                          // internal
              if (value.isBoolean()) return;
              throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_OPT, key);
          case "background":                      // silently ignore
              return;   
          case "expireAfterSeconds":
              if (value.isInt32() && value.asInt32().getValue() >= 0)
                  return;
              break;
      }
      if (getMongoContext().getConfiguration().ignoreUnsupportedIndexOptions()) {
          return;
      }
      throw MongoSodaException.buildException(MongoMessage.RR_UNSUPPORTED_IDX_OPT, key);
  }

  /**
   * Examine an index spec (key document) and determine if we support creating
   * this kind of index.
   * 
   * @return index type
   * 
   * @throws MongoSodaException
   */
  private IndexType validateIndexSpec(BsonDocument idxSpec, boolean unique) throws MongoSodaException {
    // The type found so far is passed into each per-entry check so keys that mix kinds are
    // rejected. A key with no number or string values (for example an empty one) leaves type null
    // and fails with RR_INVALID_REQUEST.
    IndexType type = null;

    for (Iterator<Map.Entry<String, BsonValue>> idxIter = idxSpec.entrySet().iterator(); idxIter.hasNext();) {
      Map.Entry<String, BsonValue> entry = idxIter.next();
      String path = entry.getKey();
      BsonValue val = entry.getValue();

      if (val.isNumber()) {
        type = validateBtreeIndex(type, entry, path, val);
      } else if (val.isString()) {
        type = validateTextOrSpatialIndex(unique, type, path, val);
      }
      // ignore any non-number/string value such as text index weights
    }

    if (type == null)
      throw buildException(MongoMessage.RR_INVALID_REQUEST, commandName);
    return type;
  }

  private IndexType validateTextOrSpatialIndex(boolean unique, IndexType type, String path, BsonValue val)
      throws MongoSodaException {
    // "text" needs a non-unique "$**" path with no other kind present: {"$**":"text"} passes,
    // {"title":"text"} fails. "2dsphere" must be non-unique and not mixed with text or btree
    // entries, but may repeat. Any other string is rejected.
    String sval = val.asString().getValue();
    if (TEXT_IDX_STR.equals(sval)) {
      if (unique)
        throw buildException(MongoMessage.RR_ARG_COMBINATION, commandName, "unique", TEXT_IDX_STR);
      if (type == IndexType.SPATIAL)
        throw buildException(MongoMessage.RR_ARG_COMBINATION, commandName, "spatial", TEXT_IDX_STR);
      if (type == IndexType.BTREE)
        throw buildException(MongoMessage.RR_UNSUPPORTED_TEXT_MV_IDX_TYPE);
      if (!path.equals("$**"))
        throw buildException(MongoMessage.RR_UNSUPPORTED_TEXT_IDX_TYPE);
      type = IndexType.TEXT;
    } else if (SPATIAL_IDX_STR.equals(sval)) {
      if (unique)
        throw buildException(MongoMessage.RR_ARG_COMBINATION, commandName, "unique", "spatial");
      if (type == IndexType.TEXT)
        throw buildException(MongoMessage.RR_ARG_COMBINATION, commandName, TEXT_IDX_STR, "spatial");
      if (type == IndexType.BTREE)
        throw buildException(MongoMessage.RR_INVALID_REQUEST, commandName);
      type = IndexType.SPATIAL;
    } else
      throw buildException(MongoMessage.RR_UNSUPPORTED_IDX_TYPE);
    return type;
  }

  /**
   * Builds the SODA index spec JSON with the given name. Text specs get dataguide and search_on
   * only on databases not above version 23, and spatial specs name the first key path. Only TEXT
   * or SPATIAL may be passed here, since any other type throws IllegalArgumentException.
   */
  private OracleDocument convertIndexSpec(String name, BsonDocument idxSpec, boolean unique, IndexType type)
      throws MongoSodaException {
    OracleJsonFactory factory = ctx.getJsonFactory();
    OracleJsonObject indexSpec = factory.createObject();
    indexSpec.put("name", name);

    // multiple keys are not supported, so get the first one
    String path = idxSpec.getFirstKey();

    switch (type) {
      case TEXT:
        if (!sodaHandler.isDBVersionAbove23())
        {
          indexSpec.put("dataguide", DG_ON);
          indexSpec.put("search_on", DG_TEXT_VALUE);
        }
        break;
      case SPATIAL:
        indexSpec.put("spatial", path);
        break;
      default:
          throw new IllegalArgumentException();
    }
    
    OracleDatabase db = sodaHandler.getDatabase();
    try {
      return db.createDocumentFrom(indexSpec);
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }
  
  /**
   * A match needs the same key fields in order, the same name, multivalue true, the same unique
   * flag, and indexNulls equal to !sparse. A missing multivalue means no match, and a missing
   * indexNulls counts as true, so it matches only non-sparse specs.
   */
  private boolean findMatchingIndex(List<OracleJsonObject> existingIndexes, String idxName, BsonDocument idxKey,
                                    IndexType type, boolean unique, boolean sparse)                        
                                                              throws MongoSodaException {
    OracleJsonObject existingIndex = findIndexWithKeys(existingIndexes, idxKey);
   
    if (existingIndex == null) 
      return false;
    
    String name = existingIndex.getString("name", null);
    if (name == null || !name.equals(idxName)) {
      return false;
    }
    
    if (!existingIndex.getBoolean("multivalue", false))
      return false;
    
    if (unique != existingIndex.getBoolean("unique", false))
      return false;
    
    if (!sparse != existingIndex.getBoolean("indexNulls", true))
      return false;
    
    return true;
  }
  
  
  private OracleJsonObject findIndexWithKeys(List<OracleJsonObject> existingIndexes, BsonDocument idxKey)
                                throws MongoSodaException {
    // Returns the first index whose fields array matches; entries without a fields array are
    // skipped.
    for (OracleJsonObject existingIndexSpec : existingIndexes) {
      // fields
      OracleJsonValue value = existingIndexSpec.get("fields");
      if (value == null || value.getOracleJsonType() != OracleJsonValue.OracleJsonType.ARRAY)
        continue;
      
      if (keySetsMatch(idxKey, value.asJsonArray()))
        return existingIndexSpec;
    }
    return null;
  }

  /**
   * Compares positionally: the i-th key entry against the i-th fields element, and the counts must
   * be equal and non-zero. Both paths are split into segments before comparison. A non-numeric key
   * value fails; "ASC" requires 1 and "DESC" requires -1, while any other order places no limit on
   * the number.
   */
  static boolean keySetsMatch(BsonDocument testKeys, OracleJsonArray existingFields) throws MongoSodaException {
    Set<Map.Entry<String, BsonValue>> testKeysSet = testKeys.entrySet();
    if (testKeysSet.size() != existingFields.size() || existingFields.size() == 0)
      return false;
    
    Iterator<OracleJsonValue> fieldIterator = existingFields.iterator();

    for (Map.Entry<String, BsonValue> entry : testKeysSet) {
      String testKey = entry.getKey();
      BsonValue testValue = entry.getValue();
      
      OracleJsonObject obj = fieldIterator.next().asJsonObject();
      OracleJsonValue existingPath = obj.get("path");
      if (existingPath == null
              || existingPath.getOracleJsonType() != OracleJsonValue.OracleJsonType.STRING) {
          return false;
      }
      
      String[] existingKey = MongoSodaHandler.parseSodaPath(existingPath.asJsonString().getString());
      String[] keyArr = MongoExpression.parsePath(testKey);
      if (!Arrays.equals(existingKey, keyArr))
        return false;
      
      String order = obj.getString("order");
      if (!testValue.isNumber())
        return false;
      
      int testOrder = testValue.asNumber().intValue();
      if (("ASC".equals(order) && testOrder != 1)
              || ("DESC".equals(order) && testOrder != -1)) 
        return false;
    }

    return true;
  }

  /**
   * Validate wildcard, order value and type for a normal btree kind of index. Will
   * throw exceptions if any conflicts or usage is found.
   *
   * @return index type
   * @throws MongoSodaException
   */
  private IndexType validateBtreeIndex(IndexType type, Map.Entry<String, BsonValue> entry, String path, BsonValue val)
      throws MongoSodaException {
    // A number entry after a text or spatial entry is a mixed key and is rejected.
    if (type == IndexType.TEXT || type == IndexType.SPATIAL)
      throw buildException(MongoMessage.RR_INVALID_REQUEST, commandName);

    String key = entry.getKey();
    if (key.endsWith(".$**") || key.equals("$**"))
      throw buildException(MongoMessage.RR_UNSUPPORTED_WILDCARD_IDX);
    
    // Any value whose integer part is non-zero is accepted: 1, -1 and 1.5 pass, while 0 and 0.5
    // fail.
    int ival = val.asNumber().intValue();
    if (ival == 0)
      throw buildException(MongoMessage.RR_INVALID_VALUE, Integer.toString(ival), path);
    
    type = IndexType.BTREE;
    return type;
  }
}
