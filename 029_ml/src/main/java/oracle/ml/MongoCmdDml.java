/*
 * Runs the findAndModify command against a SODA collection. executeCmd reads the command's options
 * into instance fields, rejects invalid option combinations and checks permissions, then calls
 * runFindAndModify. runFindAndModify finds at most one matching document and then deletes it,
 * replaces it, or changes it through update operators; when nothing matches and upsert is set, it
 * inserts a new document. A document is found by a key lookup when the filter yields a key, and
 * otherwise through a locked-document cursor whose filter has the sort folded in by
 * combineFilterSort. OperatorUpdate applies update operators in place by walking each dotted path,
 * including positional array steps. reset clears the parsed fields so they do not carry over
 * between commands.
 */
package oracle.ml;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.soda.OracleDocument;

import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDateTime;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonNull;
import org.bson.BsonObjectId;
import org.bson.BsonString;
import org.bson.BsonTimestamp;
import org.bson.BsonValue;
import org.bson.types.ObjectId;

//----------------------------------
// Command Handler for "findAndModify"
//----------------------------------
/* DML command is used for:
 *   o findAndModify  
 */
public class MongoCmdDml extends MongoCmd
{
/**
 * Sub-type code for this handler; getCommandName returns the same name whatever sub-type it is
 * given.
 */
static final int FINDANDMODIFY = 1;
String   dbName;        // target database
String   collName;      // target collection
BsonDocument sort;      // sort specification
BsonDocument filter;    // query filter
BsonDocument selector;  // query selector
BsonDocument update;    // update data

/**
 * Maps each array filter identifier, as found by extractRefKey, to its filter document; for
 * example {"elem.grade": {$gte: 85}} is stored under "elem". It is null when the command has no
 * arrayFilters.
 */
HashMap<String, BsonDocument> arrayFilters;

/**
 * Flags from the remove, upsert and new options, each false when absent; executeCmd refuses remove
 * together with new or upsert.
 */
boolean removeFlag;
boolean upsertFlag;
boolean newFlag;
/**
 * Raw hint value of any BSON type; it is passed to lockDocuments, and combineFilterSort reads its
 * $type and $lax entries when it is a document.
 */
BsonValue hint;

/**
 * Clears every parsed option after the superclass reset, so a later command starts with no filter,
 * update or flags left from an earlier one.
 */
@Override void reset()
  {
    super.reset();
    this.dbName = null;
    this.collName = null;
    this.filter = null;
    this.sort = null;
    this.selector = null;
    this.update = null;
    this.arrayFilters = null;
    this.removeFlag = false;
    this.upsertFlag = false;
    this.newFlag = false;
    this.hint = null;
  }

@Override protected String getCommandName(int subType)
  { return "findAndModify"; }

/**
 * Builds the help entry; its example arguments match the fields executeCmd reads, except
 * collation, arrayFilters and hint, which are accepted but not listed.
 */
@Override public void getCommandInfo(MongoContext.HelpBuilder bldr)
  {
    bldr.addText(MongoMessage.HLP_FINDANDMODIFY.get());
    bldr.startExample();
    bldr.addArgument(getCommandName(), "<collection name>");
    bldr.addArgument("query", "{filter condition}", true);
    bldr.addArgument("sort", "{order by condition}", true);
    bldr.addArgument("fields", "{projection condition}", true);
    bldr.addArgument("update", "{update specification}", true);
    bldr.addArgument("remove", "<boolean>", true);
    bldr.addArgument("upsert", "<boolean>", true);
    bldr.addArgument("new", "<boolean>", true);
    bldr.endExample();
  }

/* Constructor allocate execution context */
private MongoCmdDml(MongoContext ctx, int subType)
  {
    super(ctx, subType);
  }

/* Constructor used at context initialization */
public MongoCmdDml(int subType)
  {
    super(subType);
  }

/* Create a copy of context for execution */
@Override public MongoCmdDml copy(MongoContext ctx)
  {
    return new MongoCmdDml(ctx, subType);
  }

/* Parse the command data and perform operations */
@Override public
void executeCmd(String dbname, BsonDocument cmd, List<BsonDocument> data)
        throws MongoSodaException
  {
    dbName = dbname;
    try
    {
      // The collection name is the value stored under the command's own key, for example
      // {findAndModify: "orders", ...}.
      collName = getStringIgnoreCase(cmd, commandName);
      // Filter, sort and projection
      filter = getDocumentField(cmd, "query", false, true);
      sort   = getDocumentField(cmd, "sort", false, true);
      selector = getDocumentField(cmd, "fields", false, false);
      
      // Get update document
      update = getDocumentField(cmd, "update", false, true);
      
      // Get collation 
      BsonDocument collation = getDocumentField(cmd, "collation", false);
      // A collation is accepted only when checkCollation approves it; any other collation fails
      // the whole command before anything else is read.
      if (collation != null && !checkCollation(collation))
        throw buildException(
                MongoMessage.RR_NOT_SUPPORT_OPTION, commandName, "collation");
      
      removeFlag = BsonJsonUtils.getAsBoolean(cmd, "remove", false);
      upsertFlag = BsonJsonUtils.getAsBoolean(cmd, "upsert", false);
      newFlag = BsonJsonUtils.getAsBoolean(cmd, "new", false);
      
      //  {arrayFilters : }
      BsonArray afilters = getArrayField(cmd, "arrayFilters", false, true);
      arrayFilters = getArrayFilters(afilters, commandName);
      
      // hint
      hint = cmd.get("hint");
      
      // Exactly one of remove and update must drive the command: remove excludes new, upsert and
      // update, and without remove an update document is required.
      if (removeFlag)
      {
        if (newFlag)
          throw buildException(MongoMessage.RR_ARG_COMBINATION, 
                  commandName, "remove", "new");
        if (upsertFlag)
          throw buildException(MongoMessage.RR_ARG_COMBINATION, 
                  commandName, "remove", "upsert");
        if (update != null)
          throw buildException(MongoMessage.RR_ARG_COMBINATION, 
                  commandName, "remove", "update");
      } else
      {
        if (update == null)
          throw buildException(MongoMessage.RR_MISSING_ARGUMENT, 
                  "update", commandName);
      }

      // Get handler for specified database
      sodaHandler = mgr.getHandler(dbName);
      
      // Check permissions
      checkPermission(1L);
      checkPermission(8L);
      if (upsertFlag)
       checkPermission(2L);
      
      if (removeFlag)
       checkPermission(4L);
     
    } catch (BsonInvalidOperationException e)
    { throw new MongoSodaException(e); }
    
    // runFindAndModify is called outside the try block, so BSON type errors it raises are not
    // rewrapped here.
    runFindAndModify();
    
    // Errors are cleared only after the operation has completed without throwing.
    ctx.clearErrors();
  }

/* Update one document */
private void runFindAndModify() throws MongoSodaException
  {
    // Holds the document key as a string; it is used for the lock, delete and replace calls and is
    // reported after an upsert.
    String soid = null;
    MongoAccessLog.RequestLog writer = ctx.getRequestLog();
    writer.write("db", dbName);
    writer.write("coll", collName);
    
    if (removeFlag)
      writer.write("type", "remove");
    else
    {
      // Only the first key decides the log type: an empty update or a first key without "$" logs
      // "replace", so {a: 1} is "replace" and {$set: {a: 1}} is "op".
      boolean replace = update.isEmpty()? true : 
              !(update.getFirstKey().startsWith("$"));
      if (replace)
        writer.write("type", "replace");
      else
        writer.write("type", "op");
    }
    writer.write("upsert", upsertFlag);

    // Initialize response
    BsonDocument body = response.initBody();
    // lastErrorObject starts with n = 1, and the paths that change no document overwrite it with
    // zero.
    BsonDocument lastErrorObject = new BsonDocument();
    lastErrorObject.put("n", MongoContext.BSON_ONE);
    body.put("lastErrorObject", lastErrorObject);
    
    // Collection does not exist
    boolean newCollection = !(sodaHandler.setCollection(collName, commandName));
    boolean runCursor = true;

    if (newCollection)
    {
      // Without upsert, a missing collection returns a null value with n = 0, before any
      // transaction is started.
      if (! upsertFlag)
      { // No updates and upserts for non existing collection
        body.put("value", new BsonNull());
        lastErrorObject.put("n", MongoContext.BSON_ZERO);
        lastErrorObject.put("updatedExisting", new BsonBoolean(false));
        body.put("ok", MongoContext.BSON_DOUBLE_ONE);
        return;
      }
      
      // Create new collection
      checkPermission(collName, 1024L);
      
      // Collection creation is prohibited during transaction
      if (ctx.isInTransaction())
        throw MongoSodaException.buildException(
                MongoMessage.RR_TRANSACTION_ERROR, 
                "Create collection not supported in transaction");
      
      // Create new collection if it does not exist
      if (sodaHandler.createCollection(collName, null) == null)
        throw buildException(MongoMessage.RR_OPERATION_FAILED, 
                "createCollection");
    } 
 
    // Reject options not supported for duality view collections
    sodaHandler.disallowUnsupportedDualityViewOptions(upsertFlag, arrayFilters);
    
    BsonDocument oldDoc = null;
    BsonDocument newDoc = null;
    boolean replace = false;
    
    // Check for replacement update
    if (update != null)
    {
      replace = update.isEmpty()? true : 
              !(update.getFirstKey().startsWith("$"));
      // Convert query document to upsert document if it is not a replacement
      // update              
      if (!replace) 
        newDoc = filterToUpsertDoc(filter);
    }
    
    // Check assumed _id value in filter
    BsonValue oldKey = null;
    // Auto commit only
    if (!ctx.isInTransaction())
      sodaHandler.startTransaction();
    
    // For Dualv based collections, cannot assume key from filter and we 
    // must use locked documents query
    if (filter != null && ! sodaHandler.isCollectionDualvBasedOrMatColumn())
    {
      oldKey = BsonJsonUtils.getKeyFromFilter(filter);
      if (oldKey != null)
      {
        // The document key is known, try to get documents by id
        soid = BsonJsonUtils.getKeyAsString(oldKey);
        OracleDocument docval = sodaHandler.lockDocument(soid);
        if (docval == null)
          runCursor = false;
        else
        {
          // Get BSON from JSON format
          oldDoc = sodaHandler.convertDocumentToBson(docval, soid, false);
          
          // Check document against filter
          if (filter.size() > 0 && !BsonJsonUtils.match(oldDoc, filter, null))
          {
            oldDoc = null;
            runCursor = false;
          }
        }
      } 
    }
    
    // The cursor path runs when no key was found in the filter, when the collection is
    // duality-view based or uses a materialized column, or when the filter is null.
    if (oldDoc == null && runCursor)
    {
      // Run locked documents query with the filter 
      OracleDocument ofilter = null;
      OracleDocument oselector = null;
      boolean isJsonType = sodaHandler.isCollectionJson23();
      
      // The filter is cloned before rewriting, so the original stays available for OperatorUpdate,
      // whose "$" patterns are taken from the filter's untranslated paths.
      BsonDocument newFilter = (filter == null)? null : filter.clone();
      // For query by example, convert filter to new format
      if (newFilter != null)
        newFilter = MongoSodaFilter.rewrite(newFilter, 
                !(sodaHandler.isCollectionDualvBasedOrMatColumn()), 
                sodaHandler.isCollectionDualityViewBased(),
                sodaHandler.getDbMajorVersion(), 
                sodaHandler.getCompatible());
      
      // Combine filter and sort
      if (sort != null)
        newFilter = combineFilterSort(newFilter, sort, hint, isJsonType);
      if (newFilter != null)
        ofilter = sodaHandler.convertBsonToDocument(newFilter, 
                (BsonValue)null, false);
      
      // Run locked documents query skipping 0 documents and return 1st
      long skip = 0;
      // Only the first document is taken from the cursor with next(), and the cursor is closed
      // right after.
      int limit = -1;
      MongoCursor cursor = sodaHandler.lockDocuments(null, 
              ofilter, oselector, skip, limit, false,hint);
      if (cursor == null)
        throw buildException(MongoMessage.RR_OPERATION_FAILED, "lockDocuments");
      oldDoc = cursor.next();
      // For duality-view and materialized-column collections the key cannot be taken from the
      // document, so it comes from the cursor's last key.
      if (oldDoc != null && sodaHandler.
          isCollectionDualvBasedOrMatColumn())
        soid = cursor.getLastKey();
      
      try
      { cursor.close(); }
      catch (IOException e)
      { throw new MongoSodaException(e); }
    }
    
    int num = 0;
    if (oldDoc != null)
    { // Old document is found for the query key
      // Get document key
      oldKey = BsonJsonUtils.getKeyValue(oldDoc, 
                      sodaHandler.isCollectionDualvBasedOrMatColumn());
      // Duality view and materialized column collections keep the key
      // taken from the cursor
      if (! sodaHandler.isCollectionDualvBasedOrMatColumn()  && oldDoc != null)
        soid = BsonJsonUtils.getKeyAsString(oldKey);
      
      if (removeFlag)
      {
        // Remove deletes the document by its key string; oldDoc still holds the pre-image, which
        // becomes the returned value.
        num = sodaHandler.deleteDocument(soid);
      } else
      {
        OracleDocument odoc;
        
        // checkReplaceUpdate scans every top-level key, not only the first. The replacement is
        // converted together with the old document's key.
        if (replace)
        { // Replacement update
          checkReplaceUpdate(update);
          odoc = sodaHandler.convertBsonToDocument(update, oldKey, true);
        } else
        { // Operator update
          // Apply update operators to a copy of the old document
          newDoc = ctx.decode(oldDoc);
          OperatorUpdate updateOp = new OperatorUpdate(
                  update, arrayFilters, filter, upsertFlag, ctx);
          updateOp.runUpdate(newDoc, false, 
                  sodaHandler.isCollectionDualvBasedOrNative());
          odoc = sodaHandler.convertBsonToDocument(newDoc, 
                (String) null, false);
        }

        num = sodaHandler.replaceDocument(soid, odoc, false);
        
        // With new set and a replace count above zero, the value returned is the stored form
        // converted back to BSON, not the update as sent.
        if (newFlag && num > 0) 
        { // FindAndModify with "new" flag and affected
          // documents has not been removed
          if(sodaHandler.isCollectionDualvBasedOrMatColumn())
            oldDoc = sodaHandler.convertDocumentToBson(odoc, 
                                                    (String) null, false);
          else
            oldDoc = sodaHandler.convertDocumentToBson(odoc, soid, soid != null);
        }
        lastErrorObject.put("updatedExisting", new BsonBoolean(true));
      }
      
    } else
    { 
      if (upsertFlag)
      { // no old document exists
        // For an operator upsert, newDoc is the seed built from the filter. For example, filter
        // {name: "a", age: {$gt: 5}} with {$set: {x: 1}} inserts {name: "a", x: 1}. isInsert is
        // true, so $setOnInsert applies.
        if (! replace)
        { // Apply update operators to the upsert document
          OperatorUpdate updateOp = new OperatorUpdate(
                  update, arrayFilters, filter, upsertFlag, ctx);
          updateOp.runUpdate(newDoc, true, 
                  sodaHandler.isCollectionDualvBasedOrNative());
          OracleDocument insDoc = sodaHandler.convertBsonToDocument(newDoc, 
                (String) null, false);
          // putDocument returns the new key, or null when nothing was inserted; a null key makes n
          // zero below.
          soid = sodaHandler.putDocument(insDoc);
          if (soid != null)
            oldDoc = sodaHandler.convertDocumentToBson(insDoc, soid, true);
        } else
        { // Replacement upsert
          // A replacement upsert inserts the update document. removeOldKey is true when the update
          // has its own _id, and oldDoc is set to the update so that new returns it as sent.
          checkReplaceUpdate(update);
          boolean removeOldKey = update.containsKey("_id");
          OracleDocument doc = sodaHandler.convertBsonToDocument(update, 
                  oldKey, removeOldKey);
          soid = sodaHandler.putDocument(doc);
          oldDoc = update;
        }
        
        // The inserted document is returned only when new is set; otherwise value is null.
        if (! newFlag)
          oldDoc = null;
        lastErrorObject.put("updatedExisting", new BsonBoolean(false));
        if (soid != null)
        { 
          // With no key from the filter, the key is read back from the inserted document for
          // duality-view and materialized-column collections. Otherwise soid is parsed as an
          // ObjectId, which requires a 24-character hex string.
          if (oldKey == null)
          {
            if (sodaHandler.isCollectionDualvBasedOrMatColumn())
            {
              // Dualv based collections get key from  getDocument after insert
              BsonDocument bDoc;
              bDoc = sodaHandler.convertDocumentToBson(
                              sodaHandler.getDocument(soid, null), null, false);
              oldKey = BsonJsonUtils.getKeyValue(bDoc, 
                                sodaHandler.isCollectionDualvBasedOrMatColumn());
            }
            else
              oldKey = new BsonObjectId(new ObjectId(soid));
          }
          lastErrorObject.put("upserted", oldKey);
        }
        else 
          lastErrorObject.put("n", MongoContext.BSON_ZERO);
      } else
      { 
        lastErrorObject.put("n", MongoContext.BSON_ZERO);
        lastErrorObject.put("updatedExisting", new BsonBoolean(false));
      }
    }
    // End Transaction
    if (! ctx.isInTransaction())
      sodaHandler.endTransaction(true);
    
    // The fields projection is applied only to the returned document, never to what is stored.
    if (oldDoc != null)
    { // Document is inserted or updated
      if (selector != null)
        oldDoc = selectFields(selector, oldDoc);        
      body.put("value", oldDoc); 
    } else
    { 
      body.put("value", new BsonNull()); 
    }
        
    body.put("ok", MongoContext.BSON_DOUBLE_ONE);
  }

/**
 * Fixed values used in the $orderby field entries: the order direction, the min/max flag and the
 * datatype names written for number, date and dateTime hints.
 */
static private final BsonString ASC_STRING = new BsonString("asc");
static private final BsonString DESC_STRING = new BsonString("desc");
static private final BsonBoolean SORT_BY_MINMAX = new BsonBoolean(true);
static private final BsonString NUM_TYPE = new BsonString("NUMBER");
static private final BsonString DATE_TYPE = new BsonString("DATE");
static private final BsonString TS_TYPE = new BsonString("DATETIME");
/* 
 *  The  original filter object:  {mcond: 14}
 *  The  original sort object:    {num: 1}
 *  The resulting  filter object =  {$query: {mcond: 14}, $orderby : {$fields
 *  " : [{path: "num", order: "asc"}], "$lax": true}}\n
 */
public static BsonDocument combineFilterSort(
        BsonDocument filter, BsonDocument sort, BsonValue hint, boolean minMax)
throws MongoSodaException, BsonInvalidOperationException
{
  // A null or empty sort returns the filter unchanged, without the $query wrapper.
  if (sort == null)
    return filter;
  if (sort.size() == 0)
    return filter;
  
  // The hint may be {$type: {path: "number" | "date" | "dateTime"}, $lax: boolean}; $lax defaults
  // to true. For example, {$type: {price: "number"}, $lax: false} marks price as NUMBER and leaves
  // $lax out of $orderby.
  BsonDocument typeHints = null;
  boolean isLax = true;
  if (hint != null && hint.isDocument())
  {
    BsonValue typeVal = hint.asDocument().get("$type");
    if (typeVal != null && typeVal.isDocument())
      typeHints = typeVal.asDocument();
    BsonValue laxVal = hint.asDocument().get("$lax");
    if (laxVal != null && laxVal.isBoolean())
      isLax = laxVal.asBoolean().getValue();
  }
  
  // A null filter becomes an empty document, so $query is always present in the result.
  if (filter == null) filter = MongoContext.EMPTY_DOCUMENT;
  
  // Create $query
  BsonDocument wrappedFilter = new BsonDocument();
  wrappedFilter.put("$query", filter);
  
  // Create $orderby
  BsonArray fieldsArray = new BsonArray(); 
  Set<Map.Entry<String, BsonValue>> entries = sort.entrySet();
  for (Map.Entry<String, BsonValue> nvpair: entries)
  {
    BsonDocument doc = new BsonDocument(); 
    
    BsonValue bval = nvpair.getValue();
    // Sort values must be numbers, and after conversion to int only 1 (asc) and -1 (desc) are
    // accepted; 0 or 2 raises an invalid sort direction error.
    if (! bval.isNumber())
      throw MongoSodaException.buildException(
           MongoMessage.RR_INVALID_TYPE, "sort", bval.getBsonType().toString());
    
    // Extract path name 
    String spath = nvpair.getKey();
    doc.put("path", new BsonString(spath));
    
    // Extract order 
    int order = bval.asNumber().intValue();
    if (order == 1)
      doc.put("order", ASC_STRING);
    else if (order == -1)
    {
      doc.put("order", DESC_STRING);
      order = -order;
    } else
      throw MongoSodaException.buildException(
              MongoMessage.RR_INVALID_SORT_DIR);
    
    // Sorting by minmax
    if (minMax)
      doc.put("sortByMinMax", SORT_BY_MINMAX);
    
    // Set datatype - use global hint if exists
    String type = null; 
    // A type hint for the path takes priority. Any string other than number, date or dateTime adds
    // no datatype, and because type is then non-null it also turns off inference from the filter.
    if (typeHints != null)
    {
      BsonValue val = typeHints.get(spath);
      if (val != null && val.isString())
        type = val.asString().getValue();
      if (type != null)
      {
        if (type.equals("number"))
          doc.put("datatype", NUM_TYPE);
        else if (type.equals("date"))
          doc.put("datatype", DATE_TYPE);
        else if (type.equals("dateTime"))
          doc.put("datatype", TS_TYPE);
      }
    }
    // Without a hint, NUMBER is inferred only when the filter's top-level value for the exact sort
    // path is a document in which every entry is $gt, $gte, $lt or $lte with a numeric operand.
    // {price: {$gt: 5, $lt: 10}} gives NUMBER; {price: {$gt: 5, $ne: 3}}, {price: 5} and an empty
    // document give none.
    if (type == null)
    {
      // Take types from the filter document
      boolean isNumeric = false;
      BsonValue tgt = filter.get(spath);
      if (tgt != null && tgt.isDocument())
      {
        BsonDocument filterTarget = tgt.asDocument();
        
        // Check if all comparison operators on number
        for (Map.Entry<String, BsonValue> entry: filterTarget.entrySet())
        {
          String key = entry.getKey();
          if (! entry.getValue().isNumber())
          {
            isNumeric = false;
            break;
          } else if (key.equals("$gt") || key.equals("$gte") || 
                  key.equals("$lt") || key.equals("$lte"))
          {
            isNumeric = true;
          } else
          {
            isNumeric = false;
            break;
          }
        }
      }
      if (isNumeric)
        doc.put("datatype", NUM_TYPE);
    }
                
    // append 
    fieldsArray.add(doc);
  }
  
  BsonDocument orderBy = new BsonDocument();
  orderBy.put("$fields", fieldsArray);
  // $lax is added only when it is true; when it is false it is omitted rather than written as
  // false.
  if (isLax)
    orderBy.put("$lax", BsonBoolean.TRUE);
  
  wrappedFilter.put("$orderby", orderBy);
  
  return wrappedFilter;
}

/* Translate projection to selector */
static BsonDocument translateProjection(BsonDocument doc)
{
  // Every path except _id is rewritten by translatePathString; values are copied unchanged.
  BsonDocument selector = new BsonDocument();
  for (Map.Entry<String, BsonValue> entry: doc.entrySet())
  {
    String path = entry.getKey();
     // Translate path name to dot-style path
    if (!path.equals("_id"))
      path = MongoSodaFilter.translatePathString(path);
    selector.put(path, entry.getValue());
  }
  return(selector);
}

/* Throw invalid update exception */
static void throwInvalidUpdate(String reason)
throws MongoSodaException
{
  // Always throws, so callers treat the code after a call as unreachable for that condition.
  MongoMessage msg = MongoMessage.RR_INVALID_UPDATE; 
  throw MongoSodaException.buildException(msg, reason);
}


/* Get array filters */
static HashMap<String, BsonDocument> getArrayFilters(
        BsonArray afilters, String cmdName)
throws MongoSodaException
{
  // A null array gives a null map, meaning no array filters, while an empty array gives an empty
  // map.
  HashMap<String, BsonDocument> filters = null;
  if (afilters != null)
  {
    filters = new HashMap<>();
    String key;
    BsonDocument arrayFilter;
    for(BsonValue filterVal: afilters)
    {
      if (! filterVal.isDocument())
        throw buildException(
                MongoMessage.RR_INVALID_ARGUMENT, "arrayFilter", "update");
      arrayFilter = filterVal.asDocument();
      key = extractRefKey(arrayFilter);
      // Each filter must resolve to one identifier, and no identifier may appear twice.
      if (key == null || filters.containsKey(key))
        throw buildException(
                MongoMessage.RR_INVALID_ARGUMENT, "arrayFilter", cmdName );
      filters.put(key, arrayFilter);
    }
  }
  return filters;
}

/* Convert document filter to upsert document */
static BsonDocument filterToUpsertDoc(BsonDocument qDoc) 
throws MongoSodaException
{
  // A null filter gives an empty seed document.
  if (qDoc == null)
    return new BsonDocument();
  
  BsonDocument insertDoc = new BsonDocument();
  Set<Map.Entry<String, BsonValue>> entries = qDoc.entrySet();
  
  String key;
  BsonValue val;
  for (Map.Entry<String, BsonValue> qvpair: entries)
  {
    String fields = qvpair.getKey();
    BsonValue value = qvpair.getValue();
    // Of the top-level operators only $and is used. Each clause must be a document, and only
    // clauses with a single key that has no "$" add a field, so {$and: [{a: 1}, {b: {$eq: 2}}], c:
    // 3} gives {a: 1, b: 2, c: 3}; $or, $nor and multi-key clauses add nothing.
    if (fields.startsWith("$"))
    { // Logical operator
      if (fields.equals("$and") && value.isArray())
      {
        BsonArray clauses = value.asArray();
        int len = clauses.size();
        for (int i = 0; i < len; i++)
        {
          BsonValue term = clauses.get(i);
          if (!term.isDocument())
            throwInvalidUpdate("invalid filter");
          BsonDocument entry = term.asDocument();
          if (entry.size() == 1)
          {
            key = entry.getFirstKey();
            if (!key.startsWith("$"))
            {
              val = entry.get(key);
              addEntry(insertDoc, key, val);
            }
          }
        }
      }
    } else
    {
      addEntry(insertDoc, fields, value);
    }
  }
  return insertDoc;
}

//Helper for filterToUpsertDoc
private static void addEntry(BsonDocument insertDoc, 
        String fields, BsonValue value) 
{
  // Nested operator
  if (value.isDocument())
  {
    // An empty document adds nothing. If the first key is an operator, only $eq is kept and is
    // unwrapped, so {$eq: 2} stores 2, while {$gt: 1}, or an $eq whose operand itself starts with
    // an operator, adds nothing. Only the first key is examined.
    if (value.asDocument().isEmpty())
      return;
    String key = value.asDocument().getFirstKey();
    if (key != null && key.startsWith("$"))
    {
      if (!key.equals("$eq"))
        return;
      value = value.asDocument().get(key);
      if (value.isDocument())
      {
        if (value.asDocument().getFirstKey().startsWith("$"))
        return;
      }
    }
  }

  // Process dot path
  String key = null;
  BsonDocument doc = insertDoc;
  // A dotted path builds nested documents: "a.b.c" with value 1 becomes {a: {b: {c: 1}}}. Existing
  // sub-documents are reused, and a non-document value in the way is replaced. StringTokenizer
  // skips empty tokens, so "a..b" acts like "a.b".
  if (fields.contains("."))
  {
    final StringTokenizer paths = new StringTokenizer(fields, ".");
    String token = null;
    
    while (paths.hasMoreTokens())
    {

      token = paths.nextToken();

      if (key != null)
      {
        BsonValue val = doc.get(key);
        BsonDocument newdoc;
        if (val != null && val.isDocument())
          newdoc = val.asDocument();
        else
        {
          newdoc = new BsonDocument();
          doc.put(key, newdoc);
        }
        doc = newdoc;
      }
      key = token;
    }
    
    doc.put(key, value);
  } else
  {
    key = fields;
    doc.put(key, value);
  }
}

/* Extract column name from array filter key */
static String extractRefKey(BsonDocument filter)
{
  // An empty filter has no identifier.
  if (filter.size() == 0)
    return null;
  String key = filter.getFirstKey();
  // Under $and, $or or $nor, every element must resolve to the same identifier. {$or: [{"x.a": 1},
  // {"x.b": 2}]} gives "x"; mixing x and y, a non-document element, or an empty array gives null.
  if ("$and".equals(key) || "$or".equals(key) || "$nor".equals(key))
  {
    BsonValue elements = filter.get(key);
    String elementKey = null;
    String prevKey = null;
    if (elements.isArray())
    {
      for(BsonValue element: elements.asArray())
      {
        if (! element.isDocument())
          return null;
        elementKey = extractRefKey(element.asDocument());
        if (elementKey == null || (prevKey != null && 
                 ! elementKey.equals(prevKey)))
          return null;
        prevKey =  elementKey;
      }
      return elementKey;
    }
    else
      return null;
  } 
  // Other operators give null; a plain key gives its text before the first dot, so "elem.grade"
  // and "elem" both give "elem".
  if (key.startsWith("$"))
    return null;
  int idx = key.indexOf(".");
  if (idx >= 0)
    return key.substring(0, idx);
  return key;
}

/*
 * Convert Update operator document to merge patch
 * 
 * Only $set, $unset and $currentDate on plain field paths can be
 * converted. Other operators, array positions and null values
 * return null.
 */
static BsonDocument updateToMergePatch(MongoContext ctx, 
        BsonDocument updateDoc, boolean isDualvOrNative)
throws MongoSodaException
{
  // An empty update is returned as the same object. Otherwise every operator writes into one merge
  // document; null means the update cannot be written as a patch, and an exception means it is
  // invalid. For example, {$set: {"a.b": 1}, $unset: {c: ""}} gives {a: {b: 1}, c: null}.
  if (updateDoc.isEmpty())
    return updateDoc;
  
  BsonDocument mergeDoc = new BsonDocument();
  Set<Map.Entry<String, BsonValue>> entries = updateDoc.entrySet();

  BsonDocument doc;
  BsonDateTime   date = null;
  BsonTimestamp timestamp = null;
  for (Map.Entry<String, BsonValue> nvpair: entries)
  {
    String op = nvpair.getKey();
    boolean unset = false;
    boolean setDate = false;
    BsonValue mval;

    String fields;
    String key;
    switch (op)
    {
      case "$set":
        break;
        
      case "$unset":
        unset = true;
        break;

    // These operators make the whole conversion return null at once, even if earlier operators
    // were already converted.
    case "$inc": case "$min": case "$max": case "$mul":
    case "$rename": case "$setOnInsert": case "$addToSet": 
    case "$pop": case "$pull": case "$push": case "$pullAll":
    case "$bit":
      return null;
      
    // The date and timestamp are made once per call and shared by all $currentDate fields. The
    // timestamp's seconds are the start time in milliseconds divided by 1000, and its increment is
    // System.nanoTime() modulo one billion.
    case "$currentDate":
      setDate = true;
      if (date == null)
        date = new BsonDateTime(ctx.getExecStartTime());
      if (timestamp == null)
        timestamp = new BsonTimestamp(
           (int)(ctx.getExecStartTime()/1000), 
           (int)(System.nanoTime()%1000000000));
      break;
      
    default:
    throwInvalidUpdate("unsupported modification " + op);
    }

    // Convert op argument to merge patch document
    BsonValue bval = nvpair.getValue();
    if (! bval.isDocument())
      throwInvalidUpdate(op + " " + bval.getBsonType().toString());
    BsonDocument opdoc = bval.asDocument();
    if (opdoc.size() == 0)
      throwInvalidUpdate(op + " empty");
    
    // Get field name and value to be updated
    Set<Map.Entry<String, BsonValue>> oentries = opdoc.entrySet();
    for (Map.Entry<String, BsonValue> ovpair: oentries)
    { 
      fields = ovpair.getKey();
      key = null;
      doc = mergeDoc;
      
      // Check for change of key
      if (fields.equals("_id") && !isDualvOrNative)
        throwInvalidUpdate("change of _id");
      
      if (fields.contains("."))
      { // Process field name path string
        final StringTokenizer paths = new StringTokenizer(fields, ".");
        String token = null;

        // A path step starting with "$" or parsing as an integer means the path addresses an array
        // element, which a merge patch cannot express, so "a.0.b" or "a.$.b" returns null.
        while (paths.hasMoreTokens())
        { 
          // Create document for path
          token = paths.nextToken();
          // Update array
          if (token.startsWith("$"))
            return null;
          // Check array position number
          try
          {
            Integer.parseInt(token);
            return null;
          } catch (NumberFormatException e)
          { }

          if (key != null)
          { // Get nested document for the path
            BsonValue val = doc.get(key);
            BsonDocument newdoc;
            if (val != null && val.isDocument())
              newdoc = val.asDocument();
            else
            {
              newdoc = new BsonDocument();
              doc.put(key, newdoc);
            }
            doc = newdoc;
          }
          key = token;
        }
      } else
      {
        // Single key field
        key = fields;
      }
           
      // Get update value
      mval = ovpair.getValue();
      // Any boolean, true or false, gives the date; {$type: "date"} or {$type: "timestamp"} picks
      // one of the two; anything else is refused.
      if (setDate)
      { // Set date
        if (mval.isBoolean())
          mval = date;
        else if (mval.isDocument())
        { // Get spec for $currentDate
          BsonDocument mdoc = mval.asDocument();
          BsonValue dval = mdoc.get("$type");
          if (dval == null || !dval.isString())
            throwInvalidUpdate("Invalid type for $currentDate");
          if (dval.asString().getValue().equals("date"))
            mval =date;
          else if (dval.asString().getValue().equals("timestamp"))
            mval =timestamp;
          else
            throwInvalidUpdate("Invalid type for $currentDate");
        } else
          throwInvalidUpdate("Invalid type for $currentDate");
      }

      // Check for duplicate update
      if (doc.get(key) != null)
          throwInvalidUpdate("Update conflict at '" + key + "'");
      
      // $unset writes null, which deletes the member in a JSON merge patch. That is also why a
      // $set whose value is null cannot be expressed and returns null.
      if(unset)
        // Null value means remove fields
        doc.put(key, new BsonNull());  
      else
      { 
        if (mval.isNull())
          return null;
        doc.put(key, mval);
      }
    }
  }

  return mergeDoc;
}

/*
 * Check that replacement document does not contain update operators.
 */
static void checkReplaceUpdate(BsonDocument update) 
throws MongoSodaException
{
  // Every top-level key is checked, so {a: 1, $set: {...}} is rejected even though its first key
  // is plain.
  Set<String> keys = update.keySet();
  for (String key: keys)
    if (key.startsWith("$"))
      throwInvalidUpdate("not a replace");
}

/*
 * Select fields in the document by selector
 */
BsonDocument selectFields(BsonDocument selector, BsonDocument doc)
throws MongoSodaException
{
  // Works on a decoded copy of the document, so the caller's document is not changed.
  BsonDocument document = null;
  BsonDocument oldDoc = ctx.decode(doc);
  
  boolean removeKey = false;
  boolean exclude = false;
  BsonValue keyVal = doc.get("_id");
  
  // Check _id selection flag
  BsonValue val = selector.get("_id");
  // _id: 0 drops _id from an inclusion result. Selector values must be numeric, since asNumber
  // throws on any other type.
  if (val != null && val.asNumber().intValue() == 0)
    removeKey = true;
  
  Set<Map.Entry<String, BsonValue>> entries = selector.entrySet();
  String key;
  for (Map.Entry<String, BsonValue> qvpair: entries)
  {
    key = qvpair.getKey();
    // Dotted projection paths are refused.
    if (key.indexOf('.') >= 0)
      throwInvalidUpdate("selector not supported");
    val = qvpair.getValue();
    // Any nonzero value selects inclusion. The result starts with _id unless it was excluded, then
    // takes each listed field that exists: {a: 1, _id: 0} on {_id: 7, a: 2, b: 3} gives {a: 2}.
    if (val.asNumber().intValue() != 0)
    { // Projection
      if (document == null)
      {
        document = new BsonDocument();
        if (!removeKey)
          document.put("_id", keyVal);
      }
      if (oldDoc.containsKey(key))
        document.put(key, oldDoc.get(key));
    } else
    { // Exclude field
      // A zero removes the field from the copy; with no inclusions the copy is returned, so {b: 0}
      // gives {_id: 7, a: 2}.
      if (! key.equals("_id"))
        exclude = true;
      oldDoc.remove(key);
    }
  }
  
  // Once any field is included, the inclusion document is returned and exclusions other than _id
  // have no effect.
  if (document != null)
    return document;
  
  return oldDoc;
}

/*
 *  Class for update documents
 */
static class OperatorUpdate 
{
  BsonDocument updateDoc;
  BsonDocument targetDoc;
  
  Map<String, BsonDocument> arrayFilters;
  BsonDocument filter;
  boolean upsert;
  MongoContext context;
 
  /**
   * True when a missing path should be created rather than ending the walk.
   */
  boolean addField;
  /**
   * True for operators whose target must be an array.
   */
  boolean arrayOp;
  String op;
  String fields;
  /**
   * The current field split at dots.
   */
  String []path = null;
  BsonValue mval;
  
  BsonTimestamp timestamp;
  BsonDateTime   date;
  
  OperatorUpdate(BsonDocument updateDoc, 
          Map<String, BsonDocument> arrayFilters, 
          BsonDocument filter, boolean upsert, MongoContext ctx) 
  {
    this.updateDoc = updateDoc;
    this.arrayFilters = arrayFilters;
    this.filter = filter;
    this.upsert = upsert;
    this.context = ctx;
  }
  
  boolean runUpdate(BsonDocument targetDoc, boolean isInsert, 
          boolean isDualvOrNative) 
  throws MongoSodaException
  {
    // An empty update or a null target returns false without changes; otherwise the result is
    // whether any operator reported a change.
    if (updateDoc.isEmpty() || targetDoc == null)
      return false;
    
    boolean updated = false;
    Set<Map.Entry<String, BsonValue>> entries = updateDoc.entrySet();
  
    for (Map.Entry<String, BsonValue> nvpair: entries)
    {
      op = nvpair.getKey();
      BsonValue bval = nvpair.getValue();
      addField = false;

      // $setOnInsert is checked here
      if (!upsert && (op.equals("$setOnInsert")))
        continue;
      
      // Only these operators create missing fields; others stop at the first missing step.
      // $setOnInsert counts only when upsert is set, and is skipped entirely otherwise.
      if (op.equals("$inc") || op.equals("$set") || op.equals("$currentDate") 
              || op.equals("$push") || op.equals("$addToSet")
              || (upsert && op.equals("$setOnInsert")))
        addField = true;
      
      arrayOp = op.equals("$pull") || op.equals("$push") 
              || op.equals("$pullAll") || op.equals("$pop")
              || op.equals("$addToSet");
      
      
      // Validate op argument
      if (! bval.isDocument())
        throwInvalidUpdate(op + " " + bval.getBsonType().toString());
      BsonDocument opdoc = bval.asDocument();
      if (opdoc.size() == 0)
        throwInvalidUpdate(op + " empty");

      Set<Map.Entry<String, BsonValue>> oentries = opdoc.entrySet();

      // The set of identifiers is copied again for each operator, so every operator must use every
      // array filter identifier in at least one of its paths. With arrayFilters {elem: ...},
      // {$set: {"g.$[elem]": 1}, $inc: {n: 1}} throws because $inc never uses $[elem].
      Set<String> arrFiltKeys = null;
      
      if (arrayFilters != null)
         arrFiltKeys = new HashSet<>(arrayFilters.keySet());
      
      for (Map.Entry<String, BsonValue> ovpair: oentries)
      { 
        fields = ovpair.getKey();
        
        mval = ovpair.getValue();
             
        // Check for change of key
        if (fields.equals("_id") && ! isDualvOrNative)
          throwInvalidUpdate("change of _id");
        
        /* Split fields and validate the path:
         * 1. Nested positional operators are rejected
         * 2. Filtered positional operators found in the path are
         *    removed from arrFiltKeys
         * 3. At the end if arrFiltKeys has any elements, that means the
         *    the corresponding filtered positional operator is missing
         *    from the update
         */
        path = fields.split("\\.");
        validatePath(arrFiltKeys);

        // Apply the update along the path
        boolean u = updateValue(targetDoc, 0, null, -1, isInsert);
        updated = u || updated;
      }
      
      // The array filter has keys not used in update
      if (arrFiltKeys != null && arrFiltKeys.size() > 0)
        throw new MongoSodaException(MongoMessage.RR_MISSING_ARR_FILT_IN_PATH);
    }

    return updated;
  }  

  // Check the path for nested positional operators and mark the
  // array filters referenced by filtered positional operators as used
  void validatePath(Set<String> arrFiltKeys) throws MongoSodaException
  {   
    String op;
    int step = 0; boolean isPositionalUsed = false; op = null;
    // Only one "$" is allowed in a path, so "a.$.b.$" throws. "$[]" and "$[id]" may repeat. For
    // "$[elem]" the identifier is the text between "$[" and the final "]", here "elem".
    while (step < path.length)
    {
      op = path[step++];
      if (isArrayPositional(op))
      {
        if (isPositionalUsed)
          throw new MongoSodaException(MongoMessage.RR_NESTED_DOLLAR_ARR_OP);
        else
          isPositionalUsed = true;
      } else if (isArrayAllPositional(op))
      {
        // All elements, nothing to check
      } else if (isArrayFilteredPositional(op))
      {
        int idxc = op.length()-1; // position of closing bracket
        String key = op.substring(2,idxc);
        if (arrFiltKeys != null && arrFiltKeys.contains(key))
          arrFiltKeys.remove(key);
      } else { // Normal prop 
      }
     }
  }

  // check if a key is array operator 
  boolean isArrayOp(String key)
  {
    // A null key also counts as an array step. "$[]" also matches the filtered form, because it
    // starts with "$[" and ends with "]". Numeric keys are not array steps, so on a document they
    // are looked up as field names.
    return key== null|| isArrayPositional(key) || isArrayFilteredPositional(key);
  }
  
  // start: path step to begin from
  // arr: array containing value, or null
  // idx: position of value within arr, or -1
  // isInsert: if this called from a document insert, (i.e. - UPSERT)
  boolean updateValue(BsonValue value, int start, BsonArray arr, 
          int idx, boolean isInsert)
  throws MongoSodaException
  {
    BsonDocument doc = null;
    int idx_ = idx;
    BsonArray array = arr;
    String key = null;
    boolean updated = false;
    boolean arrayOutOfRange = false;
    // Each step picks the current node as a document or an array; a scalar reached before the path
    // ends is an invalid path.
    for (int step = start; step < path.length;) 
    {
      doc = null;
      array = null;
      if(value.isDocument())
        doc = value.asDocument();
      else if(value.isArray())
        array = value.asArray();
      else
        throwInvalidUpdate("invalid path");
      
      key = path[step++];
      if (doc == null || isArrayOp(key))
      { // path continues into value of target
        if (array != null)
        { // $
          if (key.startsWith("$"))
          {
            // If positional, then Create pattern for update match
            String ref = null; // Reference to filter
            BsonValue pattern = null; // Filter pattern
            boolean firstMatch = false;
            // For "$", the conditions come from the filter on the path before it: "grades.$.score"
            // reaches "$" at step 2, so ref is "grades". Only the first matching element is
            // updated, and ref is cleared before matching.
            if (isArrayPositional(key))
            {
              // The first element matching the pattern shall be updated
              ref = ""; firstMatch = true;
              for (int i = 0; i < step-1; i++)
              {
                ref += path[i];
                if (i < step-2) ref += ".";
              }
              
              pattern = getPattern(ref);
              
              if (pattern == null)
                throwInvalidUpdate("Missing filter for "+ref);
              
              ref = null;
            }
            // checking for "$[]"
            else if (isArrayAllPositional(key))
            {
              // All array elements are updated, pattern and ref stay null
            }
            // checking for "$[<identifier>]"
            else if (isArrayFilteredPositional(key))
            {
              // Let's get the array filter spec from the array filters
              int idxc = key.indexOf("]");
              // For "$[elem]", the identifier between the brackets selects the array filter; it is
              // also passed as ref to the match.
              ref = key.substring(2, idxc); // from past [ to closing ]
              
              if (arrayFilters != null && arrayFilters.containsKey(ref))
                pattern = arrayFilters.get(ref);
              else
                throwInvalidUpdate("Missing filter for "+ref);
            }
            else 
              throwInvalidUpdate("Missing filter");
           
            // Walk the array and update the elements matching the pattern,
            // or all elements if there is no pattern
            for (int i = 0; i < array.size(); i++)
            {
              // Check if array value matches pattern
              if (pattern == null || 
                  BsonJsonUtils.match(array.get(i), pattern, ref))
              {
                value = array.get(i);
                boolean u = updateValue(value, step, array, i, isInsert);
                updated = u || updated;
                if (firstMatch)
                  return updated;
              } else
              {
                // pattern given, but value is not a match - so go to next
                continue;
              }
            }
            return updated;
          }

          // Get array element by position number
          try
          { idx_ = Integer.parseInt(key); } catch (NumberFormatException e)
          { throw new MongoSodaException(MongoMessage.RR_INVALID_ARR_OPERATOR); }
          
          // A numeric step inside bounds descends into that element; a negative index is an
          // invalid field, and a non-numeric key on an array raises the invalid array operator
          // error.
          if (idx_ >= 0 && idx_ < array.size()) 
          { // Change object to array element
            value = array.get(idx_);
          } else if (idx_ >= array.size()) 
          { 
            // The message limits backfilling to 1500000 missing elements past the end.
            if (idx_ - array.size() > 1500000) {
                throwInvalidUpdate("is not possible to backfill more than 1500000 elements");
            }
            // Array index is past end of array
            arrayOutOfRange = true;
            // Continue processing update to throw errors
            if (op.equals("$set") || op.equals("$currentDate") || 
                    op.equals("$inc") || op.equals("$max") || op.equals("$min") 
                    || op.equals("$mul") || op.equals("$bit")) 
            { 
              // Insert null elements into array to make up the gap
              while (array.size() < idx_)
              {
                array.add(new BsonNull());
              }
              
              // When the path goes past the new index, a nested document is appended: "arr.4.x.y"
              // appends {x: {y: null}}, and doc and key point at y so that the operator writes the
              // leaf there.
              if (step < path.length)
              {
                BsonDocument newDoc = new BsonDocument();
                BsonDocument prev = null;
                BsonDocument tmp = newDoc;
                
                while (step < path.length)
                {
                  key = path[step++];
                  prev = tmp;
                  tmp.put(key, new BsonDocument());
                  tmp = tmp.getDocument(key);
                }
                
                prev.put(key, new BsonNull());
                
                doc = prev;
                array.add(newDoc);
              } else
                array.add(new BsonNull());
            }
          } else
            throwInvalidUpdate("Invalid field "+ fields);
        } else 
        {
          // The search path does not exist
          throwInvalidUpdate("Invalid field " + fields);
        }
      } else
      { // Value is a document
        value = doc.get(key);
        if (value == null)
        {
          // A missing field ends the walk unless the operator creates fields. Missing middle steps
          // become empty documents, and a missing leaf becomes an empty array for array operators;
          // otherwise the leaf stays null.
          if (! addField)
            break;
          if (step < path.length)
          { // Create in intermediate nodes
            value = new BsonDocument();
            doc.put(key, value); 
          } else if (arrayOp)
          {
            value = new BsonArray();
            doc.put(key, value);
          }
        }
      }
    }
    
    if (mval == null)
      throw MongoSodaException.buildException(
              MongoMessage.RR_INVALID_UPDATE, "Invalid field for " + op);
    
    // A missing leaf is a no-op for $pull and $pop. It continues for field-creating operators,
    // $unset and $addToSet, and is an error for every other operator.
    if (value == null)
    {
      if (op.equals("$pull") || op.equals("$pop"))
        return false;
      else if (!(addField || op.equals("$unset") || op.equals("$addToSet")))
        throw MongoSodaException.buildException(
              MongoMessage.RR_INVALID_UPDATE, "Invalid field for " + op);
    }
    
    // Array operators need an array at the leaf; any other value is an invalid field.
    if(arrayOp)
    {
      if(!value.isArray())
        throw MongoSodaException.buildException(
                MongoMessage.RR_INVALID_UPDATE, "Invalid field for " + op);
      array = value.asArray();
    }
    
    updated = true;
    BsonValue old = value;
    switch (op)
    {
    case "$set":
      // $set still writes an equal value but reports it as no change.
      if (mval.equals(value))
        updated = false;
      if (doc != null)
          doc.put(key, mval); 
      else
          array.set(idx_, mval);
      break;
      
    case "$unset":
      // Inside an array, $unset sets the element to null rather than removing it, so later
      // positions do not shift. Unsetting a missing field reports no change.
      if (doc != null)
        doc.remove(key);
      else
        array.set(idx_, new BsonNull());
      
      if (value == null)
        updated = false;
      break;
      
    case "$currentDate":
      // The date comes from the execution start time, the same way as in updateToMergePatch; the
      // forms accepted for the value are the same too.
      if (date == null)
        date = new BsonDateTime(context.getExecStartTime());
      if (timestamp == null)
        timestamp = new BsonTimestamp(
           (int)(context.getExecStartTime()/1000), 
           (int)(System.nanoTime()%1000000000));
      
      if (mval.isBoolean())
        mval = date;
      else if (mval.isDocument())
      { // Get spec for $currentDate
        BsonDocument mdoc = mval.asDocument();
        BsonValue dval = mdoc.get("$type");
        if (dval == null || !dval.isString())
          throwInvalidUpdate("Invalid type for $currentDate");
        if (dval.asString().getValue().equals("date"))
          mval = date;
        else if (dval.asString().getValue().equals("timestamp"))
          mval = timestamp;
        else
          throwInvalidUpdate("Invalid type for $currentDate");
      } else
        throwInvalidUpdate("Invalid type for $currentDate");
      
      if (doc != null)
          doc.put(key, mval); 
      else
          array.set(idx_, mval);
      break;
      
    // Increase field value
    case "$inc":
      // An existing value is combined with mval through BsonJsonUtils.arith. A missing or
      // backfilled target takes mval if it is numeric; a null result is a type error.
      if (value != null && !arrayOutOfRange)
        value = BsonJsonUtils.arith(mval, value, false);
      else if (mval != null && mval.isNumber())
        value = mval;
      else
        throwInvalidUpdate("Invalid type for $inc");
      
      if(value == null)
        throwInvalidUpdate("Invalid type for $inc");
      
      if (old != null && old.equals(value))
        updated = false;
      
      if (doc != null)
          doc.put(key, value); 
      else
          array.set(idx_, value);
      break;
      
    case "$max":
      // An existing value that compares greater than or equal to mval is kept. A backfilled index
      // always receives mval.
      if (BsonJsonUtils.compareTo(value, mval) >= 0 && !arrayOutOfRange)
      {
        updated = false;
      } else
      {
        if (doc != null)
          doc.put(key, mval); 
        else
          array.set(idx_, mval);
      }
      break;
      
    case "$min":
      // An existing value that compares less than or equal to mval is kept. A backfilled index
      // always receives mval.
      if (BsonJsonUtils.compareTo(value, mval) <= 0 && !arrayOutOfRange)
      {
        updated = false;
      } else
      {
        if (doc != null)
          doc.put(key, mval); 
        else
          array.set(idx_, mval);
      }
      break;
      
    case "$mul":
      // A backfilled index is set to Int32 0 whatever arith returned.
      value = BsonJsonUtils.arith(mval, value, true);
      // Fix the value in case we wrote in arrays with index out of range
      if (arrayOutOfRange) {
          value = new BsonInt32(0);
      } 
      if(value == null)
        throwInvalidUpdate("Invalid type for $mul");
      else if (old == null || old.equals(value))
        updated = false;
      
      if (doc != null)
          doc.put(key, value); 
      else
          array.set(idx_, value);
      break;
      
    // Works for document fields only
    case  "$rename":
      // Works on document fields only: the value is removed and stored again under the new name.
      // Renaming to the same name throws.
      if (! mval.isString() || doc == null) 
        throwInvalidUpdate("Invalid type for $rename");
      
      doc.remove(key);
      String nkey = mval.asString().getValue();
      if (nkey.equals(key))
        throwInvalidUpdate("$rename must have different key");
      doc.put(nkey, value);
      break;
      
    case "$setOnInsert":
      // Writes only when inserting an upsert document; against an existing document it reports no
      // change.
      if (upsert && isInsert)
      {
        if (doc != null)
          doc.put(key, mval); 
        else
          array.set(idx_, mval);
          
      } else
        updated = false;
      break;
      
    case "$pop":
      // Remove element from 1st or last position of array
      idx_ = mval.asNumber().intValue();
      // A negative argument removes the first element, and zero or positive removes the last: -1
      // on [1, 2, 3] gives [2, 3], and 1 gives [1, 2]. An empty array is left unchanged.
      idx_ = (idx_ < 0)? 0 : (array.size()-1);
      if (array.size() == 0)
        updated = false;
      else
        array.remove(idx_);
      break;
      
    // $pull
    //  value - array value
    //  mval - pull condition or value
    case "$pull":
      // Remove all elements from the array that match the mval
      Iterator<BsonValue> iter = array.iterator();
      int size = array.size();
      BsonValue val;
      while (iter.hasNext())
      {
        val = iter.next();
        // A document argument is a condition tested with match; any other value removes elements
        // that compare equal, so pulling 1 from [1, 2, 1] gives [2].
        if (mval.isDocument())
        {
          if (BsonJsonUtils.match(val, mval.asDocument(), null))
            iter.remove();
        } else if (BsonJsonUtils.compareTo(val, mval) == 0)
          iter.remove();
      }
      if (size == array.size())
        updated = false;
      break;
      
    case "$push":
      if (mval.isDocument() && mval.asDocument().containsKey("$each"))
      {
        BsonDocument pDoc = mval.asDocument();
        BsonArray each = pDoc.get("$each").asArray();
        size = array.size();
        if (! each.isEmpty())
        {
          // $position defaults to Integer.MAX_VALUE, which appends. A negative position counts
          // from the end: with size 3, -1 inserts at index 2, and -5 inserts at index 0.
          int pos = BsonJsonUtils.getNumAsInt32(pDoc, "$position", 
                  Integer.MAX_VALUE, false);
          if (pos >= size)
            array.addAll(each);
          else if (pos >= 0)
            array.addAll(pos, each);
          else if (-pos < size)
            array.addAll(size+pos, each);
          else
            array.addAll(0, each);
        }
        
        // $sort is applied after insertion and before $slice; a spec that yields no comparator is
        // refused.
        if (pDoc.containsKey("$sort"))
        {
          BsonValue sortSpec = pDoc.get("$sort");
          Comparator<BsonValue> comparator = 
                  BsonJsonUtils.getBsonComparator(sortSpec);
          if (comparator != null)
            array.sort(comparator);
          else
            throwInvalidUpdate("Invalid sort spec");
        }
        
        if (pDoc.containsKey("$slice"))
        {
          int slice = BsonJsonUtils.getNumAsInt32(pDoc, "$slice", 
                  Integer.MAX_VALUE, true);
          size = array.size();
          // $slice 0 clears the array, and a positive n trims from the end until n elements
          // remain, so 2 on [1, 2, 3, 4] gives [1, 2].
          if (slice == 0)
            array.clear();
          else if (slice > 0)
          {
            while (slice < size)
            {
              array.remove(--size);
            }
          } else
          {
            while (-slice < size)
            {
              array.remove(--size);
            }
          }
        }
      } else
        array.add(mval);
      break;
      
    case "$pullAll":
      size = array.size();
      if (!mval.isArray())
        throwInvalidUpdate("Invalid type for " + op);
      // Elements are removed by equality with any member of the given array; no change is reported
      // when the size stays the same.
      array.removeAll(mval.asArray());
      if (array.size() == size)
        updated = false;
      break;
      
    case "$addToSet":
      // Elements are added only if no equal element is present already, checked one at a time for
      // $each.
      if (mval.isDocument() && mval.asDocument().containsKey("$each"))
      {
        BsonDocument pDoc = mval.asDocument();
        BsonArray each = pDoc.get("$each").asArray();
        if (! each.isEmpty())
        {
          for(BsonValue aval: each)
          {
            if (! array.contains(aval))
              array.add(aval);
          }
        }
      } else
      {
        if (! array.contains(mval))
          array.add(mval);
        else
          updated = false;
      }
      break;
      
    case "$bit":
      // Needs an Int32 or Int64 target, except at a backfilled index, which counts as 0. The
      // argument is {and | or | xor: integer}, and only its first key is used.
      if ((!value.isInt32() && !value.isInt64() && !arrayOutOfRange) || 
           ! mval.isDocument() || mval.asDocument().isEmpty())
        throwInvalidUpdate("Invalid type for " + op);
      BsonDocument bdoc = mval.asDocument();
      String bit = bdoc.getFirstKey();
      mval = bdoc.get(bit);
      if (! mval.isInt32() && ! mval.isInt64())
        throwInvalidUpdate("Invalid type for " + op);
      long l1 = arrayOutOfRange ? 0 : value.asNumber().longValue();
      long l2 = mval.asNumber().longValue();
      if (bit.equals("or"))
        l1 = l1 | l2;
      else if (bit.equals("and"))
        l1 = l1 & l2;
      else if (bit.equals("xor"))
        l1 = l1 ^ l2;
      else
        throwInvalidUpdate("Invalid type for " + op);
      
      // The result is narrowed to Int32 when it fits and otherwise kept as Int64; for example, 5
      // or 2 gives Int32 7.
      if (l1 <= Integer.MAX_VALUE && l1 >= Integer.MIN_VALUE)
        value = new BsonInt32((int)l1);
      else
        value = new BsonInt64(l1);
      
      if (doc != null)
          doc.put(key, value); 
      else
          array.set(idx_, value);
      break;

    default:
      throwInvalidUpdate("Invalid opcode " + op);
    }
    return updated;
  }
  
  // Get pattern from the filter conditions on the given path
  BsonValue getPattern(String path)
  {
    // Gathers the top-level filter conditions on the array's path and on its sub-paths into one
    // $or. With filter {grades: {$gte: 85}, "grades.score": 90} and path "grades", the pattern is
    // {$or: [{$gte: 85}, {score: 90}]}. Returns null when nothing matches, which the caller turns
    // into a missing filter error.
    BsonDocument orPattern = new BsonDocument();
    BsonDocument pattern = null;
    
    BsonArray orArr = new BsonArray();
    orPattern.put("$or", orArr);

    for(Map.Entry<String, BsonValue> entry: filter.entrySet())
    {
      String field = entry.getKey();
      if (field.equals(path))
      {
        orArr.add(entry.getValue());
      } else if (field.startsWith(path + "."))
      {
        // Remove the prefix from the field
        pattern = new BsonDocument();
        pattern.put(field.substring(path.length()+1), entry.getValue());
        orArr.add(pattern);
      }
    }
    return orArr.size() == 0? null : orPattern;
  }
  
  private boolean isArrayAllPositional(String key)
  {
    return "$[]".equals(key);
  }

  private boolean isArrayFilteredPositional(String key)
  {
    // Also matches "$[]", so callers test the all-elements form first.
    return (key.startsWith("$[") && key.endsWith("]"));
  }

  private boolean isArrayPositional(String key)
  {
    return "$".equals(key);
  }
  
}  
}
