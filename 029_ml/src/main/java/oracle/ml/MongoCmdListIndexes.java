/*
 * Answers listIndexes by reading the collection's SODA index specs and translating each into a
 * Mongo-style index document. A fixed entry for the _id primary key is added, and the list is
 * served through an in-memory cursor. executeCmd does the parsing, the permission check and the
 * cursor lifecycle; loadBsonIndexes and its static helpers build the documents. Each spec is
 * translated as a spatial, B-tree or text index, depending on which keys it contains.
 */
package oracle.ml;

import java.util.ArrayList;
import java.util.List;

import oracle.sql.json.OracleJsonArray;
import oracle.sql.json.OracleJsonException;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonString;
import org.bson.BsonValue;

public class MongoCmdListIndexes extends MongoCmd {
    /**
     * This is the name of the synthetic primary-key entry that loadBsonIndexes always appends.
     */
    protected static final BsonString PK_INDEX_NAME = new BsonString("_id_");
    private static final BsonString SPATIAL_IDX = new BsonString("2dsphere");
    private static final BsonString TEXT_IDX = new BsonString("text");
    private static final BsonValue VERSION2_INDEX = new BsonInt32(2);

    public MongoCmdListIndexes() {
    }

    public MongoCmdListIndexes(MongoContext ctx) {
        super(ctx);
    }
    
    @Override
    protected String getCommandName(int subType) {
        return "listIndexes";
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
        bldr.addText(MongoMessage.HLP_LISTINDEXES.get());
        bldr.startExample();
        bldr.addArgument(getCommandName(), "<collection name>");
        bldr.endExample();
    }

    @Override
    public MongoCmd copy(MongoContext ctx) {
        return new MongoCmdListIndexes(ctx);
    }

    @Override
    public void executeCmd(String dbName, BsonDocument cmd,
            List<BsonDocument> docseq) throws MongoSodaException {
        // The handler must be set up before setCollection and the index listing can use it.
        initializeHandler(dbName);
        String collName = getStringValue(cmd, commandName, false);
        MongoAccessLog.RequestLog writer = ctx.getRequestLog();
        writer.write("db", dbName);
        writer.write("coll", collName);
        checkPermission(collName, 68719476736L);
        // The defaults match find's: skip 0, limit -1 and batchSize 101.
        int skip = BsonJsonUtils.getNumAsInt32(cmd, "skip", 0, true);
        int limit = BsonJsonUtils.getNumAsInt32(cmd, "limit", -1, true);
        int batchSize = BsonJsonUtils.getNumAsInt32(cmd, "batchSize", 101, true);
        // Unlike find, a missing collection here is an error rather than an empty reply.
        if (!sodaHandler.setCollection(collName, commandName)) {
            throw buildException(MongoMessage.RR_COLL_NOT_EXIST, collName);
        }
        String schema = sodaHandler.getSchemaName();
        List<BsonDocument> results = loadBsonIndexes(collName, skip, limit, sodaHandler);
        // The cursor holds the whole translated list in memory, so later fetches do not query the
        // database again.
        long cursorNum = mgr.assignCursor();
        MongoCursor cursor = new MongoCursor(cursorNum, results, schema);
        cursor.setSystemCollectionName(dbName + ".system.indexes");
        try {
            // The cursor is stored before filling. If one batch exhausts it, the reply gets cursor
            // id 0 and the stored cursor is closed. Otherwise the session and privilege level are
            // set so later fetches can continue. The finally block unlocks the cursor in either
            // case.
            mgr.storeCursor(cursor);
            if (response.fillFromCursor(cursor, batchSize, ctx)) {
                response.setCursorInfo(0L, response.getFirstRowNumber());
                mgr.closeCursor(cursorNum);
            } else {
                cursor.setSession(ctx.getCurrentSession());
                cursor.setPrivilegeLevel(34359738368L);
            }
            int size = response.getDocs().size();
            ctx.logAttr("n", size);
        } finally {
            cursor.unlock();
        }
        response.setNamespace(dbName + "." + collName);
        response.makeCursorBody(true, true);
    }

    protected static List<BsonDocument> loadBsonIndexes(String collName, int skip, int limit,
            MongoSodaHandler sodaHandler) throws MongoSodaException {
        // skip and limit apply only to the SODA listing. The primary-key entry is appended after
        // it, so a limit of 2 can return up to 3 documents.
        List<BsonDocument> results = translateSpecs(sodaHandler.listIndexesJson(skip, limit), collName);

        BsonDocument primaryKey = new BsonDocument();
        BsonDocument keyList = new BsonDocument();
        keyList.put("_id", MongoContext.BSON_ONE);
        primaryKey.put("v", VERSION2_INDEX);
        primaryKey.put("key", keyList);
        primaryKey.put("name", PK_INDEX_NAME);

        results.add(primaryKey);

        return results;
    }

    private static List<BsonDocument> translateSpecs(List<OracleJsonObject> indexes, String collName) throws MongoSodaException {
        ArrayList<BsonDocument> results = new ArrayList<>(indexes.size());
        try {
            for (OracleJsonObject indexSpec : indexes) {
                BsonDocument result = new BsonDocument();
                result.put("v", VERSION2_INDEX);
                // fullName keeps the SODA index name; name is the Mongo form derived from it and
                // the collection name.
                result.put("fullName", new BsonString(indexSpec.getString("name")));
                result.put("name", new BsonString(MongoIndex.getMongoIndexName(indexSpec.getString("name"), collName)));
                // The checks run in order: a "spatial" key wins; then "fields" or "multivalue"
                // selects B-tree; any other spec is listed as a text index.
                if (indexSpec.containsKey("spatial")) {
                    translateSpatialIndex(indexSpec, result);
                } else if (indexSpec.containsKey("fields") || indexSpec.containsKey("multivalue")) {
                    translateBtreeIndex(indexSpec, result);
                } else {
                    translateTextIndex(indexSpec, result);
                }
                results.add(result);
            }
        } catch (BsonInvalidOperationException | OracleJsonException e) {
            throw new MongoSodaException(e);
        }
        return results;
    }

    private static void translateTextIndex(OracleJsonObject index, BsonDocument result) {
        // TEXT index always indexes all string fields, so we just say that all paths are text indexed
        BsonDocument keys = new BsonDocument();
        keys.put("$**", TEXT_IDX);
        result.put("key", keys);
    }

    private static void translateBtreeIndex(OracleJsonObject index, BsonDocument result)
            throws MongoSodaException {
        // indexNulls defaults to true; only an explicit false marks the index as sparse.
        if (!index.getBoolean("indexNulls", true)) {
            result.put("sparse", BsonBoolean.TRUE);
        }
        if (index.getBoolean("unique", false)) {
            result.put("unique", BsonBoolean.TRUE);
        }
        OracleJsonValue fields = index.get("fields");
        // Without a fields array the index is listed with no "key" entry, but it keeps its
        // version, names and sparse/unique flags.
        if (fields == null || fields.getOracleJsonType() != OracleJsonValue.OracleJsonType.ARRAY) {
            return;
        }
        OracleJsonArray fieldsArr = fields.asJsonArray();
        BsonDocument keys = new BsonDocument();
        StringBuilder path = new StringBuilder();
        for (OracleJsonValue field : fieldsArr) {
            OracleJsonObject fieldObj = field.asJsonObject();
            OracleJsonValue sodaPath = fieldObj.get("path");
            // A field whose path is not a string ends translation with no "key" entry, and keys
            // gathered so far are dropped.
            if (sodaPath == null || sodaPath.getOracleJsonType() != OracleJsonValue.OracleJsonType.STRING) {
                return;
            }
            String[] steps = MongoSodaHandler.parseSodaPath(sodaPath.asJsonString().getString());
            // The builder is reused, so it is cleared for each field. Steps ["a","b"] join to
            // "a.b". A step that itself contains a dot ends translation with no "key" entry.
            path.delete(0, path.length());
            for (String stepStr : steps) {
                if (stepStr.contains(".")) {
                    return;
                }
                if (path.length() > 0) {
                    path.append(".");
                }
                path.append(stepStr);
            }
            OracleJsonValue ordering = fieldObj.get("order");
            // Ordering defaults to 1; only the string "DESC" gives -1.
            BsonValue order = MongoContext.BSON_ONE;
            if (ordering != null && ordering.getOracleJsonType() == OracleJsonValue.OracleJsonType.STRING
                    && "DESC".equals(ordering.asJsonString().getString())) {
                order = MongoContext.BSON_NEGONE;
            }
            keys.put(path.toString(), order);
        }
        result.put("key", keys);
    }

    private static void translateSpatialIndex(OracleJsonObject index, BsonDocument result) {
        // The spatial value is used directly as the key path, mapped to "2dsphere".
        String path = index.getString("spatial");
        BsonDocument keys = new BsonDocument();
        keys.put(path, SPATIAL_IDX);
        result.put("key", keys);
    }
}
