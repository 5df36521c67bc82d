package oracle.ml.agg;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;
import oracle.ml.MongoCmdDml;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaFilter;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoPathExpr;
import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonValue;

public class SQLStageBuilder  {
    /**
     * reason is null when success is true.
     */
    public static class AddStageResult {
        private boolean success;
        private String reason;

        public AddStageResult(boolean success, String reason) {
            this.success = success;
            this.reason = reason;
        }
        
        public boolean success() { return success; }
        public String getFailureReason() { return reason; }
    }
    /**
     * All successful results share this single instance.
     */
    private static final AddStageResult SUCCESS = new AddStageResult(true, null);
    //Prefix of the names of the with-clause queries
    private static String WITHPREFIX = "Q";
    
    //Name of the column that holds the JSON document
    private static String JSON_COLUMN_NAME  = "DATA";

    private MongoSodaHandler handler;
    
    private StringBuilder sql;
    
    private int queryCount;
    
    /**
     * Binders are kept in the order their placeholders appear in sql. Removing from the end is how
     * a failed stage is undone.
     */
    private List<StatementBinder> bindValues;

    private String outputCollection;
    private String temporaryOutputCollection;

    private BsonValue outHint = null;

    private boolean prevHasId = false;

    
    public interface StatementBinder {
        public int bind(
            OraclePreparedStatement stmt, int position, MongoSodaHandler handler
        ) throws SQLException, MongoSodaException;
    }

    /**
     * Output goes to a temporary collection first. It replaces outputCollection only after the
     * pipeline succeeds and is dropped if the pipeline fails.
     */
    private void addOutputCollectionHandlers(MongoStageSQL stage) {
        stage.setOnPrepare(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();
                handler.setCollection(temporaryOutputCollection, "$sql");
                handler.createCollection(temporaryOutputCollection, null);
            }
        });
        stage.setOnSuccess(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();

                if (handler.setCollection(outputCollection, "$sql")) {
                    // If this is not here the rename statement below will fail.
                    handler.dropCollection(outputCollection);
                }

                Connection con = handler.getConnection();
                if (isDefaultNativeCollection()) {
                    // Create the collection to learn its table name, drop it
                    // again and rename the temporary table to that name.
                    handler.createCollection(outputCollection, null);
                    String targetTableName = handler.getDbObjectName();
                    handler.dropCollection(outputCollection);
                    renameTable(temporaryOutputCollection, targetTableName, con);
                } else {
                    // Create the collection, swap the names of its table and
                    // the temporary table, then drop the temporary collection.
                    handler.createCollection(outputCollection, null);
                    String targetTableName = handler.getDbObjectName();
                    // The three renames swap the two tables through the spare name
                    // temporaryOutputCollection + "_". The output collection ends up on the filled
                    // table and the temporary collection on the emptied one. That name must not
                    // already be taken or the first rename fails.
                    renameTable(targetTableName, temporaryOutputCollection + "_", con);
                    renameTable(temporaryOutputCollection, targetTableName, con);
                    renameTable(temporaryOutputCollection + "_", temporaryOutputCollection, con);
                    handler.setCollection(temporaryOutputCollection, "$sql");
                    // The temporary collection now owns the empty table that was created for
                    // outputCollection, so dropping it removes only that table.
                    handler.dropCollection(temporaryOutputCollection);
                }
            }
            
            private void renameTable(String from, String to, Connection con) throws MongoSodaException {
                StringBuilder builder = new StringBuilder();
                builder.append("rename ");
                AddStageResult result = appendId(from, builder);
                if (!result.success()) {
                    throw new MongoSodaException(result.reason);
                }
                builder.append(" to ");
                result = appendId(to, builder);
                try {
                    Statement stmt = con.createStatement();
                    stmt.execute(builder.toString());
                    stmt.close();
                } catch (SQLException e) {
                    throw MongoSodaException.fromSqlException(e);
                }
            }
        });
        stage.setOnError(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();
                handler.setCollection(temporaryOutputCollection, "$sql");
                handler.dropCollection(temporaryOutputCollection);
            }
        });
        
    }
    public AddStageResult addStage(PipelineStage stage) throws MongoSodaException {
        // By default the new stage reads from the last query that was written.
        return addStage(stage, queryCount);
    }
    
    public AddStageResult addStage(PipelineStage stage, int queryRef) throws MongoSodaException {
        // Take a snapshot before the stage is added, so that a failed stage leaves the SQL, the
        // query count and the bind list exactly as they were.
        int position = sql.length();
        int queryCount = this.queryCount;
        int bindValues = this.bindValues.size();
        AddStageResult result = addStageInternal(stage, queryRef);
        if (!result.success()) {
            // Undo the changes to the SQL, the query count and the bind values.
            sql.setLength(position);
            this.queryCount = queryCount;
            while (this.bindValues.size() > bindValues) {
                this.bindValues.remove(this.bindValues.size() - 1);
            }
        }
        return result;
    }

    // Sets an _id built from the current epoch seconds and sys_guid() on each
    // document that does not have one yet.
    private void addIdentifiers() throws MongoSodaException {
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(outHint);
        sql.append("json_transform(");
        appendId(JSON_COLUMN_NAME);
        sql.append(", set '$._id' = ");
        appendNewline(2);
        sql.append("json_scalar(");
        appendNewline(3);
        sql.append("ltrim(");
        appendNewline(4);
        sql.append("to_char(");
        appendNewline(5);
        sql.append("mod(");
        appendNewline(6);
        sql.append("floor(");
        appendNewline(7);
        sql.append("(");
        // Subtracting two dates gives days, so multiplying by 24*60*60 gives whole seconds since
        // the epoch in UTC. For example, 1.5 days is 129600 seconds.
        sql.append("to_date(to_char(sys_extract_utc(systimestamp), 'YYYY-MM-DD\"T\"HH24:MI:SS'),'YYYY-MM-DD\"T\"HH24:MI:SS') - to_date('1970-01-01','YYYY-MM-DD')");
        sql.append(")");
        sql.append("*24*60*60");
        appendNewline(6);
        sql.append(")");
        // The mod by 2^32 keeps the seconds within eight hex digits. Format 'xxxxxxxx' writes them
        // in lowercase hex, and ltrim drops the padding that to_char leaves in front. For example,
        // 86400 becomes "15180".
        sql.append(",power(2,32)");
        appendNewline(5);
        sql.append(")");
        sql.append(",'xxxxxxxx'");
        appendNewline(4);
        sql.append(")");
        sql.append(",' '");
        appendNewline(3);
        sql.append(") || ");
        appendNewline(3);
        sql.append("lower(");
        appendNewline(4);
        // The three substrings take 6, 4 and 6 hex characters of sys_guid(). With eight time
        // digits the _id is 24 hex characters long.
        sql.append("substr(rawtohex(sys_guid()),32-5) ||");
        appendNewline(4);
        sql.append("substr(rawtohex(sys_guid()),13,4) ||");
        appendNewline(4);
        sql.append("substr(rawtohex(sys_guid()),7,6)");
        appendNewline(3);
        sql.append(")");
        appendNewline(2);
        sql.append(" as id) ignore on existing");
        appendNewline(1);
        sql.append("type(strict))");
        appendFromClause(1);
        appendEndQuery(true);
    }

    private AddStageResult success() { return SUCCESS; }

    private AddStageResult failure(String reason) {
        return new AddStageResult(false, reason);
    }
    
    private AddStageResult addStageInternal(PipelineStage stage, int queryRef) throws MongoSodaException {
        PipelineStage.StageType type = stage.getStageType();
        switch(stage.getStageType()) {
        case COUNT:
            return addStageCount((MongoStageCount) stage, queryRef);
        case LIMIT:
            return addStageLimit((MongoStageLimit) stage, queryRef);
        case GROUP:
            return addStageGroup((MongoStageGroup) stage, queryRef);
        case SKIP:
                return addStageSkip((MongoStageSkip) stage, queryRef);
        case MATCH:
            return addStageMatch((MongoStageMatch) stage, queryRef);
        case SORT:
            return addStageSort((MongoStageSort) stage, queryRef);
        case PROJECT:
        case ADD_FIELDS:
        case UNSET:
            return addStageProject((MongoStageProject) stage, queryRef);
        case LOOKUP:
            return addStageLookup((MongoStageLookup)stage, queryRef);
        case REPLACE_ROOT:
            return addStageReplaceRoot((MongoStageReplaceRoot)stage, queryRef);
        case UNWIND:
            return addStageUnwind ((MongoStageUnwind)stage, queryRef);
        case FACET:
            return addStageFacet((MongoStageFacet)stage);
        case UNIONWITH:
            return addStageUnionWith((MongoStageUnionWith)stage, queryRef);
        case BUCKET:
            return addStageBucket((MongoStageBucket)stage, queryRef);
        case SAMPLE:
            return addStageSample((MongoStageSample)stage, queryRef);
        case SQL:
            return addStageSql((MongoStageSQL)stage, queryRef);
        default:
            return failure(MongoMessage.PSH_STAGE_NOT_SUPPORT.get(type.getName()));
        }
    }

    /** Add PipelineStage with SQL */
    private AddStageResult addStageSql(
        MongoStageSQL stage, int queryRef
    ) throws MongoSodaException {
        // Batching is rejected before anything is appended, so a failure here leaves the SQL
        // unchanged.
        if (stage.isBatch()) {
            throw new MongoSodaException("Stage may not use batching");
        }
        // When earlier stages exist, their result is exposed as a query named INPUT with a DATA
        // column, so the stage SQL can select from it. The first stage reads no INPUT.
        if (queryCount > 0) {
            appendBeginQueryName("INPUT", JSON_COLUMN_NAME);
            appendSelectFrom(1, null, queryRef);
            appendEndQuery(true);
        }
        appendBeginQuery();
        sql.append(stage.getSql());
        appendEndQuery(true);
        List<List<StatementBinder>> binders = stage.getBindValues();
        if (binders != null) {
            // Only the first list of binders is added, in order after the binders of earlier
            // stages.
            bindValues.addAll(binders.get(0));
        }
        return success();
   }

    private boolean isPreview(BsonValue hint) {
        if (hint != null && hint.isDocument()) {
            BsonValue preview = hint.asDocument().get("$preview");
            // Only a numeric $preview value counts as a preview.
            return preview != null && preview.isNumber();
        } else {
            return false;
        }
    }
    
    private AddStageResult addStageCount(
        MongoStageCount stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json { ");
        appendStringBindVariable(stage.getField());
        sql.append(" value count(*) ");
        sql.append("}");
        sql.append(" ");
        appendFromClause(-1, queryRef);
        // An empty input has to give no results.
        sql.append(" having count(*) > 0");
        appendEndQuery(false);
        return success();
    }

    private void appendHint(BsonValue hint) throws MongoSodaException {
        String hintStr = handler.getOracleHint(hint);
        // A null hint string adds no optimizer hint.
        if (hintStr == null) {
            return;
        }
        sql.append(" /*+ ").append(hintStr).append(" */ ");
    }
    
    private AddStageResult addStageLimit(
        MongoStageLimit stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        long limit = stage.getLimit();
        // The limit is written into the SQL as a literal, not bound.
        sql.append(" fetch first " + Long.toString(limit) + " rows only");
        appendEndQuery(true);
        return success();
    }
    
    private AddStageResult addStageSkip(
        MongoStageSkip stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);

        long skip = stage.getSkip();
        // The skip is written into the SQL as a literal, not bound.
        sql.append(" offset " + Long.toString(skip) + " rows");
        appendEndQuery(true);
        return success();
    }

    private AddStageResult addStageSort(
        MongoStageSort stage, int queryRef
    ) throws BsonInvalidOperationException, MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        BsonValue sortSpec = stage.getSortSpec();
        // The sort spec is turned into a filter document with only an ordering, so that
        // appendWhereAndOrderBy renders it. A sort spec that is not a document fails this cast.
        BsonDocument filter = MongoCmdDml.combineFilterSort(null, (BsonDocument)sortSpec, null, true);
        appendWhereAndOrderBy(filter, 1);
        appendEndQuery(true);
        return success();
    }

    private AddStageResult addStageSample(
        MongoStageSample stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        BigDecimal probability = stage.getProbability();
        BsonValue size = stage.getSize();
        // A probability uses the table SAMPLE clause. Otherwise rows are shuffled with
        // dbms_random.value and cut to the requested size.
        if (probability != null) {
            appendNewline(1); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            sql.append(" from ");
            appendQueryNameAsId(queryRef);
            sql.append(" sample(").append(probability).append(")");
            appendNewline(-1); sql.append(")");
        } else {
            appendNewline(1); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            sql.append(" from (");
            appendNewline(2); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            appendFromClause(2, queryRef);
            appendNewline(2); sql.append("order by dbms_random.value");
            appendNewline(1); sql.append(")");
            // An infinite size adds no rownum limit, so every row is returned in random order.
            if (!stage.isPositiveInfinite()) {
                sql.append(" where rownum <= ");
                appendBindVariable(size);
            }
            appendNewline(-1); sql.append(")");
        }
        return success();
    }
    
    private AddStageResult addStageMatch(
        MongoStageMatch stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        BsonDocument bFilter = MongoSodaFilter.rewrite(
            stage.getFilter(), doIdRewrites(handler),
            handler.isCollectionDualityViewBased(),
            handler.getDbMajorVersion(),
            handler.getCompatible()
        );
        appendWhereAndOrderBy(bFilter, 1);
        appendEndQuery(true);
        return success();
    }

    private boolean doIdRewrites(MongoSodaHandler handler) throws MongoSodaException {
        boolean doIdRewrites = handler.isCollectionExists()
            && prevHasId && "VARCHAR2".equals(handler.getKeyColumnType())
            && "EMBEDDED_OID".equals(handler.getKeyAssignmentMethod());
        return doIdRewrites;
    }
    
    private MongoStageSort getPreviousSortStage(PipelineStage stage) {
        // Only a $sort that comes directly before the stage counts. Any other stage in between
        // means no sort is used.
        return (stage.getPreceding() != null
            && stage.getPreceding().getStageType() == PipelineStage.StageType.SORT
        ) ? (MongoStageSort)stage.getPreceding() : null;
    }

    /**
     * Writes the name and column list of the with-query that feeds the grouping. The order here
     * must match the select list built in appendGroupByExpressions: KEY, one ACCi per non-$count
     * accumulator, the T columns, then the K columns.
     */
    private void appendGroupByColumnNames(
        MongoStageGroup.MongoAccumulator[] accumulators,
        MongoStageSort sort,
        Map<Integer, BsonDocument> sortByMap,
        Map<String, Integer> sortByReference
    ) {
        boolean isFirstLastUsed = false;
        int tbIdx = 1;
        // Each group stage uses up one query number, so its first query is named Q<n>.
        sql.append('"').append(WITHPREFIX).append(++queryCount).append("\" (");
        appendId("KEY");
        for(int i = 0; i < accumulators.length; i++) {
            if(accumulators[i] != MongoStageGroup.MongoAccumulator.$count) {
                if(accumulators[i] == MongoStageGroup.MongoAccumulator.$first
                    || accumulators[i] == MongoStageGroup.MongoAccumulator.$last) {
                    isFirstLastUsed = true;
                }
                sql.append(", ");
                // The ACC suffix is the accumulator index, so $count leaves a gap. For example,
                // accumulators [$sum, $count, $max] give ACC0 and ACC2.
                sql.append("\"ACC").append(i).append("\"");
                
                if (accumulators[i] == MongoStageGroup.MongoAccumulator.$top
                        || accumulators[i] == MongoStageGroup.MongoAccumulator.$bottom) {
                    // sortByMap must hold a sort document for every $top or $bottom index, or this
                    // throws a NullPointerException.
                    BsonDocument sortBy = sortByMap.get(i);
                    for (Map.Entry<String, BsonValue> entry : sortBy.entrySet()) {
                        String keyVal = entry.getKey();
                        // Number each distinct sort key once.
                        if (!sortByReference.containsKey(keyVal)) {
                            // Sort keys are numbered from 1 across all $top and $bottom
                            // accumulators, and a shared key gets one column. For example, {a:1}
                            // and {a:-1, b:1} give T1 for a and T2 for b.
                            sortByReference.put(keyVal, tbIdx++);
                        }
                    }
                }
            }
        }
        
        if (tbIdx > 1) {
            int count = 1;
            while(count < tbIdx) {
                sql.append(", ");
                sql.append("\"T").append(count++).append("\"");
            }
        }

        if (isFirstLastUsed) {
            if(sort != null) {
                int size = sort.getSpecSize();
                for (int i = 0; i < size; i++) {
                    sql.append(", \"").append("K").append(i + 1).append("\"");
                }
            } else {
                // Without a preceding $sort, $first and $last order by the single K1 column, which
                // holds rownum.
                sql.append(", \"K1\"");
            }
        }
        sql.append(") as (");
        appendNewline(1);
    }

    private AddStageResult appendGroupByExpressions(
        String[] fields,
        MongoStageGroup.MongoAccumulator[] accumulators,
        MongoExpression[] expressions,
        PipelineStage stage,
        MongoStageSort sort, int queryRef,
        Map<Integer, BsonDocument> sortByMap,
        Map<String, Integer> sortByReference
    ) throws MongoSodaException {
        boolean isFirstLastUsed = false;
        for(int i = 0; i < fields.length; i++) {
            if(accumulators[i] != MongoStageGroup.MongoAccumulator.$count) {
                if(accumulators[i] == MongoStageGroup.MongoAccumulator.$first
                    || accumulators[i] == MongoStageGroup.MongoAccumulator.$last) {
                    isFirstLastUsed = true;
                }
                sql.append(", ");
                AddStageResult result = appendExpression(expressions[i], 2, false, false, true);
                if (!result.success()) {
                    return result;
                }
                sql.append(" as ").append("ACC").append(i);
            }
        }

        if (sortByReference != null) {
            int count = 0;
            sql.append(",");
            // The column list of the with-query names columns by position, so these expressions
            // must come out in T1, T2, ... order. The alias after each one does not place it.
            for (Map.Entry<String, Integer> sortBy : sortByReference.entrySet()) {
                String sortKey = sortBy.getKey();
                int referenceNum = sortBy.getValue();
                MongoExpression expr = new MongoPathExpr("$" + sortKey);
                appendNewline(2);
                sql.append("json_value(");
                appendNewline(3);
                // coalesce turns a missing sort field into JSON null instead of SQL NULL. The K
                // columns below are not coalesced, so there a missing field stays SQL NULL.
                sql.append("coalesce(");
                appendNewline(4);
                appendExpression(expr, -1, false);
                sql.append(",");
                appendNewline(4);
                sql.append("json('null')");
                appendNewline(3);
                sql.append("),");
                appendNewline(3);
                sql.append("'$' returning any ora_rawcompare");
                appendNewline(2);
                sql.append(") T").append(referenceNum);
                count++;
                if (count != sortByReference.size()) {
                    sql.append(",");
                }
            }
        }

        String[] sortDirections = null;
        if (isFirstLastUsed) {
            sql.append(",");
            if (sort != null) {
                BsonDocument sortSpec = sort.getSortSpec();
                sortDirections = new String[sortSpec.size()];
                int i = 0;
                for (Map.Entry<String, BsonValue> entry : sortSpec.entrySet()) {
                    String sortKey = entry.getKey();
                    // A direction of 1 sorts ascending, and any other number sorts descending.
                    int sortDir = sortSpec.get(sortKey).asNumber().intValue();
                    MongoExpression expr = new MongoPathExpr("$" + sortKey);
                    if (sortDir == 1) {
                        sortDirections[i] = "asc";
                    } else {
                        sortDirections[i] = "desc";
                    }
                    appendNewline(2);
                    sql.append("json_value(");
                    appendNewline(3);
                    appendExpression(expr, -1, false);
                    sql.append(", '$' returning any ora_rawcompare");
                    appendNewline(2);
                    sql.append(") K").append(++i);
                    if (i != sortSpec.size()) {
                        sql.append(",");
                    }
                }
            } else {
                // Using doc order as the fallback.
                appendNewline(2);
                sql.append("rownum K1");
            }
        }
        // This closes the query that computes the per-row columns. The grouping query below
        // selects from it.
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        // Grouping query
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json {");
        
        appendNewline(2); sql.append("'_id' : any_value(\"KEY\")");

        for(int i = 0; i < fields.length; i++) {
            sql.append(", ");
            appendNewline(2);
            // Field names are bound as variables rather than written into the SQL text.
            appendStringBindVariable(fields[i]);
            sql.append(" value ");
            AddStageResult result = appendAccumulator(
                accumulators[i], i, sortDirections, sortByReference,
                sortByMap != null ? sortByMap.get(i) : null
            );
            if (!result.success()) {
                return result;
            }
        }
        
        appendNewline(1); sql.append("}");
        appendFromClause(1);
        // The grouping query is left open here, because appendEndQuery is not called.
        appendNewline(1);
        return success();
    }


}
