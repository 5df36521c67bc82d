/*
 * Serves the find command, and also runs aggregation stages, by turning a Mongo-style query into
 * SODA calls. executeCmd parses the command document into the fields. runFind then takes one of
 * three paths: a fixed reply for the admin version collection, a direct lookup when the filter
 * names a single key, or a cursor search with an optional key range, sort and projection. reset
 * restores the defaults that parsing falls back to. Cursor results go through responseFromCursor,
 * which either closes the cursor after one batch or stores it with the manager for later fetches.
 */
package oracle.ml;

import java.io.IOException;
import java.util.List;

import oracle.soda.OracleDocument;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonString;
import org.bson.BsonValue;

class MongoCmdFind extends MongoCmd {

    String dbName;
    String collName;
    int skip = 0;
    /**
     * After reset, -1 means no limit; executeCmd also maps a requested 0 to -1.
     */
    int limit;
    int maxTimeMS = 0;
    BsonDocument filter;
    String planText = null;
    BsonValue hint;
    BsonDocument sort;
    BsonDocument selector;
    /**
     * The default of 101 comes from reset. A value of 0 or less turns off the single-key lookup
     * shortcut in runFind.
     */
    int batchSize;
    boolean singleBatch;
    boolean keysOnly;
    /**
     * Set only by the search path of runFind, and handed back by runAggregate. It stays null on
     * every early-return path.
     */
    private MongoCursor cursor = null;
    /**
     * When true, runFind writes no request-log entries.
     */
    private boolean isAggregate = false;
    /**
     * Together with isAggregate, this makes runFind stop after opening the cursor, so the caller
     * reads it instead of the response.
     */
    private boolean pipeline = false;

    public MongoCmdFind(MongoContext ctx) {
        super(ctx);
    }

    public MongoCmdFind() {
    }

    @Override
    void reset() {
        super.reset();
        dbName = null;
        collName = null;
        skip = 0;
        // The field initializers leave limit at 0 and batchSize at 0, so reset is what sets the -1
        // and 101 defaults that executeCmd reads as fallbacks.
        limit = -1;
        batchSize = 101;
        maxTimeMS = 0;
        singleBatch = false;
        keysOnly = false;
        filter = null;
        sort = null;
        selector = null;
        planText = null;
        hint = null;
        cursor = null;
        isAggregate = false;
        pipeline = false;
    }

    @Override
    protected String getCommandName(int subType) {
        return "find";
    }

    @Override
    public void getCommandInfo(MongoContext.HelpBuilder bldr) {
        bldr.addText(MongoMessage.HLP_FIND.get());
        bldr.startExample();
        bldr.addArgument(getCommandName(), "<collection name>");
        bldr.addArgument("skip", "<number of rows to skip>", true);
        bldr.addArgument("limit", "<maximum number of rows to find>", true);
        bldr.addArgument("batchSize", "<number of rows to return>", true);
        bldr.addArgument("singleBatch", "<boolean>", true);
        bldr.addArgument("returnKey", "<boolean>", true);
        bldr.addArgument("filter", "{filter condition}", true);
        bldr.addArgument("sort", "{order by condition}", true);
        bldr.addArgument("projection", "{projection condition}", true);
        bldr.endExample();
    }

    @Override
    public MongoCmdFind copy(MongoContext ctx) {
        return new MongoCmdFind(ctx);
    }

    @Override
    public BsonDocument getFilter() {
        return filter;
    }

    @Override
    public String getPlanText() {
        return planText;
    }

    @Override
    public void executeCmd(String dbname, BsonDocument cmd, List<BsonDocument> data)
            throws MongoSodaException {
        dbName = dbname;
        // An unsupported collation is rejected before the session is set or any other option is
        // read.
        BsonDocument collation = getDocumentField(cmd, "collation", false);
        if (collation != null && !checkCollation(collation)) {
            throw buildException(MongoMessage.RR_NOT_SUPPORT_OPTION, commandName, "collation");
        }
        setSessionFromMsg(dbname, cmd);
        try {
            collName = getStringValue(cmd, commandName, true);
            // Each numeric option passes the current field value as its default, so an absent
            // option keeps its reset value; for example, with no "limit", limit stays -1.
            // maxTimeMS is the exception and falls back to a literal 0.
            skip = BsonJsonUtils.getNumAsInt32(cmd, "skip", skip, true);
            limit = BsonJsonUtils.getNumAsInt32(cmd, "limit", limit, true);
            if (limit == 0) { // A zero limit means no limit.
                limit = -1;
            }
            batchSize = BsonJsonUtils.getNumAsInt32(cmd, "batchSize", batchSize, true);
            singleBatch = getBooleanDefaulted(cmd, "singleBatch", false);
            keysOnly = getBooleanDefaulted(cmd, "returnKey", false);
            filter = getDocumentField(cmd, "filter", false);
            sort = getDocumentField(cmd, "sort", false);
            selector = getDocumentField(cmd, "projection", false);
            maxTimeMS = BsonJsonUtils.getNumAsInt32(cmd, "maxTimeMS", 0, true);
            // The hint is kept as any raw BSON value. runFind may later replace a missing hint for
            // chunk collections.
            hint = cmd.get("hint");

        } catch (BsonInvalidOperationException e) {
            throw new MongoSodaException(e);
        }

        runFind();

        // In explain mode no cursor body is built; the result is carried in planText instead.
        if (!explain) {
            response.makeCursorBody(true, true);
        }
    }

    /**
     * Sets the query fields directly instead of parsing a command. hint, keysOnly, batchSize and
     * singleBatch keep whatever values they already hold. With pipeline false, the results are
     * written to the response as for find. With pipeline true, the response is left untouched and
     * the open cursor is returned for the caller to read. The return value is null whenever
     * runFind returns early, for example on a missing collection or a single-key lookup.
     */
    MongoCursor runAggregate(String db, String coll, BsonDocument filter, BsonDocument selector,
            BsonDocument sort, int skip, int limit, boolean pipeline) throws MongoSodaException {
        this.dbName = db;
        this.collName = coll;
        this.filter = filter;
        this.selector = selector;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.isAggregate = true;
        this.pipeline = pipeline;
        runFind();
        if (!pipeline) {
            response.makeCursorBody(true, true);
        }
        return cursor;
    }

    private void runFind() throws MongoSodaException {
        // Only direct, non-explain finds log the database and collection.
        if (!explain && !isAggregate) {
            MongoAccessLog.RequestLog writer = ctx.getRequestLog();
            writer.write("db", dbName);
            writer.write("coll", collName);
        }
        // The fixed document is added and the method returns before the handler lookup, so no
        // permission check runs and no namespace is set.
        if ("admin".equals(dbName) && "system.version".equals(collName)) {
            // Workaround for the mongo driver which checks the version.
            BsonDocument bdoc = new BsonDocument();
            bdoc.put("_id", new BsonString("featureCompatibilityVersion"));
            bdoc.put("version", new BsonString("7.0"));
            response.getDocs().add(bdoc);
            return;
        }
        // If the handler lookup fails for a known config collection in the "config" database, the
        // result is an empty reply with its namespace set. Any other failure is rethrown.
        try {
            sodaHandler = mgr.getHandler(dbName);
        } catch (MongoSodaException e) {
            if ("config".equals(dbName) && isConfigCollection(collName)) {
                response.setNamespace(dbName + "." + collName);
                return;
            }
            throw e;
        }
        // This applies only when no hint was given and the handler reports the version flag. It
        // builds the hint {"$type":{"n":"number"}}.
        if (sodaHandler.isDBVersion19() && hint == null && collName.endsWith(".chunks")) {
            // Hint a type condition on "n" for chunk collections.
            BsonString innerValue = new BsonString("number");
            BsonDocument innerDocument = new BsonDocument("n", innerValue);
            BsonDocument outerDocument = new BsonDocument();
            outerDocument.append("$type", innerDocument);
            hint = outerDocument;
        }
        // The permission check runs before the namespace is set. If setCollection returns false,
        // the reply is left empty.
        checkPermission(collName, 1L);
        response.setNamespace(dbName + "." + collName);

        if (!sodaHandler.setCollection(collName, commandName)) {
            return; // No collection - done
        }
        // A filter on a single document key is served by a direct lookup.
        if (selector == null && filter != null && !keysOnly && batchSize > 0
                && !sodaHandler.isCollectionDualvBasedOrMatColumn() && filter.size() == 1) {
            // extractKey is tried only when there is no projection, keysOnly is off, batchSize is
            // positive, the collection is not dualv-based or a mat column, and the filter has
            // exactly one entry. A null result falls through to the cursor search.
            String soid = BsonJsonUtils.extractKey(filter);
            if (soid != null) {
                if (explain) { // Bypass getDocument(soid)
                    return;
                }
                // A key with no stored document gives an empty reply rather than an error.
                OracleDocument docval = sodaHandler.getDocument(soid, hint);
                if (docval == null) {
                    return; // No documents to find - done
                }
                BsonDocument bdoc = sodaHandler.convertDocumentToBson(docval, soid, false);
                response.getDocs().add(bdoc);
                return; // Single value returned - done
            }
        }
        // order is 1 for lower bounds ($gt, $gte) and -1 for upper bounds ($lt, $lte). include
        // marks an inclusive bound, and ascend gives the scan direction for key-ordered results.
        boolean excludeID = false;
        boolean inclusionFound = false;
        OracleDocument ofilter = null;
        OracleDocument oselector = null;
        String startKey = null;
        int order = 0; // -1==DESC, 0 not defined, 1==ASC
        boolean include = false;
        boolean ascend = true; // either ASC or DESC - direction of ID based sorting
        // Look for a condition on the document key and turn it into a start key
        // for a key range search.
        if (filter != null && !sodaHandler.isCollectionDualvBasedOrMatColumn()) {
            // Example: the filter {"_id":{"$gte":"k5"},"a":1} gives keyVal "k5", order 1 and
            // include true. startKey is taken from "k5", _id is removed, and the filter shrinks to
            // {"a":1}.
            BsonValue keyVal = filter.get("_id");
            if (keyVal != null && keyVal.isDocument()) {
                BsonDocument keyDoc = (BsonDocument) keyVal;
                String key = null;
                if (keyDoc.size() == 1) {
                    if (keyDoc.containsKey("$gt")) {
                        keyVal = keyDoc.get("$gt");
                        order = 1;
                        key = "$gt";
                    } else if (keyDoc.containsKey("$gte")) {
                        keyVal = keyDoc.get("$gte");
                        order = 1;
                        include = true;
                        key = "$gte";
                    } else if (keyDoc.containsKey("$lt")) {
                        keyVal = keyDoc.get("$lt");
                        order = -1;
                        key = "$lt";
                    } else if (keyDoc.containsKey("$lte")) {
                        keyVal = keyDoc.get("$lte");
                        order = -1;
                        include = true;
                        key = "$lte";
                    }
                }
                // Numeric and decimal key values stay in the filter, so they are matched by the
                // filter rather than used as a range start.
                if (keyVal != null && !keyVal.isNumber() && !keyVal.isDecimal128()) {
                    // Numeric and decimal keys are not turned into a key range.
                    startKey = BsonJsonUtils.getKeyAsString(keyVal);
                }
                if (startKey != null) {
                    // This removes _id from the filter document object itself, so a document
                    // passed into runAggregate is changed as well.
                    filter.remove("_id");
                    if (filter.isEmpty()) {
                        filter = null; // This will enclose the ID range only search
                    }
                }
            }
            // If the _id form gave no start key, getKeyFromFilter is tried as a second way to find
            // one.
            if (startKey == null && filter != null) {
                keyVal = BsonJsonUtils.getKeyFromFilter(filter);
                if (keyVal != null) {
                    startKey = BsonJsonUtils.getKeyAsString(keyVal);
                }
            }
        }
        boolean isJsonType = sodaHandler.isCollectionJson23();
        // The rewrite runs after key extraction, so an _id condition already turned into startKey
        // is not rewritten.
        if (filter != null) {
            filter = MongoSodaFilter.rewrite(filter, !sodaHandler.isCollectionDualvBasedOrMatColumn(),
                    sodaHandler.isCollectionDualityViewBased(),
                    sodaHandler.getDbMajorVersion(), sodaHandler.getCompatible());
        }
        if (sort != null) {
            // With a start key, a sort that leads with _id becomes the scan direction. For
            // example, {"_id":-1} sets ascend to false and drops the sort. Any other sort is
            // merged into the filter by combineFilterSort.
            if (startKey != null && sort.getFirstKey().equals("_id")) {
                int direction = BsonJsonUtils.getNumAsInt32(sort, "_id", 0, false);
                ascend = direction > 0;
                sort = null;
            }
            if (sort != null) {
                filter = MongoCmdDml.combineFilterSort(filter, sort, hint, isJsonType);
            }
        }
        // The conversion must come after the sort merge so that the SODA filter carries the
        // ordering.
        if (filter != null) {
            ofilter = sodaHandler.convertBsonToDocument(filter, (BsonValue) null, false);
        }
        if (selector != null && !keysOnly) {
            // SODA projection spec require that either all or none of all specified fields
            // must be inclusive. Mongo may be mixed. A known case is using some subdocument
            // field with value true and document id with value false
            // db.cldb.find({"_id":2,"bsmall":2},{"bsmall":true,"_id":false}). All other
            // mixed cases are treated as SODA cases.
            if (!BsonJsonUtils.getAsBoolean(selector, "_id", true, true)) {
                // The default true means only an explicit false or 0 for _id excludes it.
                excludeID = true; // Prepare exclusion to remove "_id".
            }
            // The loop stops at the first non-_id key whose value reads as true. For
            // {"x":1,"y":1}, inclusionFound is true, _id is not excluded, and _id:1 is added. For
            // {"bsmall":true,"_id":false}, both flags are set.
            if (selector.size() > 0) {
                for (String key : selector.keySet()) {
                    if (!key.equals("_id")) {
                        if (BsonJsonUtils.getAsBoolean(selector, key, false, true)) {
                            inclusionFound = true;
                            break;
                        }
                    }
                }
            }
            if (!inclusionFound || excludeID) {
                // No inclusion found OR inclusion with exclusion of "_id" is allowed.
            } else {
                // A user might not add "_id" in x,y but still expect it is there.
                // Thus, add it for inclusion.
                // db.{collection}.find({},{x:1,y:1})
                selector.put("_id", new BsonInt32(1));
            }
        }
        // Mixed case: _id is taken out of the projection through ctx.decode so SODA gets an
        // inclusion-only spec; the cursor later strips _id from each result.
        if (excludeID && inclusionFound) {
            // Handle mixed inclusion/exclusion - remove "_id" from query response for SODA.
            ctx.decode(selector).remove("_id");
        }
        // An empty projection document yields no SODA selector at all.
        if (selector != null && selector.size() > 0) {
            oselector = sodaHandler.convertBsonToDocument(MongoCmdDml.translateProjection(selector), (BsonValue) null, false);
        }
        // Explain builds its plan from the same arguments as the real search but opens no cursor.
        if (explain) {
            planText =
                    sodaHandler.explainFind(ofilter, oselector, skip, limit, keysOnly, startKey,
                            order, include, ascend, hint);
            return;
        }
        cursor = sodaHandler.findDocuments(ofilter, oselector, skip, limit, keysOnly, startKey,
                order, include, ascend, hint);
        // A null cursor from the handler is reported as a failed operation.
        if (cursor == null) {
            throw buildException(MongoMessage.RR_OPERATION_FAILED, commandName);
        }
        // This is also true for a pure exclusion such as {"_id":0}, where the cursor alone removes
        // the key.
        if (excludeID) {
            cursor.setKeyRemoval(excludeID);
        }
        // Pipeline aggregation takes the cursor unread, leaving responseFromCursor to other
        // callers.
        if (isAggregate && pipeline) {
            return;
        }

        responseFromCursor(cursor, response, ctx, batchSize, singleBatch);
    }

    /**
     * Checked only after a handler lookup fails in the config database; a name in this list then
     * yields an empty reply instead of an error.
     */
    public static boolean isConfigCollection(String collName) {
        switch (collName) {
        case "collections":
        case "changelog":
        case "chunks":
        case "csrs.indexes":
        case "databases":
        case "migrationCoordinators":
        case "mongos":
        case "rangeDeletions":
        case "settings":
        case "shards":
        case "tags":
        case "version":
        case "system.sessions":
        case "transactions":
            return true;
        default:
            return false;
        }
    }

    /**
     * Fills the response with up to batchSize documents. If the cursor runs out, or singleBatch
     * was asked for, it closes the cursor, sets cursor id 0 and returns true. Otherwise it
     * attaches the session and a privilege level and stores the cursor with the manager for later
     * fetches. Busy state is cleared and the cursor is unlocked on every exit. On failure the
     * cursor is closed first, and an IOException is wrapped.
     */
    public static boolean responseFromCursor(MongoCursor cursor, MongoResponse response,
            MongoContext ctx, int batchSize, boolean singleBatch)
            throws MongoSodaException {
        MongoSodaManager mgr = ctx.getSodaManager();
        try {
            ctx.setCursorBusy(cursor);
            if (response.fillFromCursor(cursor, batchSize, ctx)) {
                singleBatch = true; // retriever has no more items.
            }
            int size = response.getDocs().size();
            ctx.logAttr("n", size);
            if (singleBatch) {
                cursor.close();
                response.setCursorInfo(0L, response.getFirstRowNumber());
            } else {
                cursor.setSession(ctx.getCurrentSession());
                cursor.setPrivilegeLevel(1L);
                if (ctx.isIncompleteCursor()) {
                    cursor.setIncomplete();
                }
                mgr.storeCursor(cursor);
            }
        } catch (IOException e) {
            closeCursorOnError(cursor, ctx, e);
            throw new MongoSodaException(e);
        } catch (RuntimeException | Error | MongoSodaException e) {
            closeCursorOnError(cursor, ctx, e);
            throw e;
        } finally {
            ctx.clearBusy();
            cursor.unlock();
        }
        return singleBatch;
    }

    /**
     * A failure while closing is attached as suppressed, so the original exception is the one
     * thrown.
     */
    private static void closeCursorOnError(MongoCursor cursor, MongoContext ctx, Throwable e) {
        try {
            ctx.getSodaManager().closeCursor(cursor);
        } catch (Exception e2) {
            e.addSuppressed(e2);
        }
    }
}
