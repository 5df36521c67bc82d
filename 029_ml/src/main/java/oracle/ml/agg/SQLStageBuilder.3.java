package oracle.ml.agg;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoPathExpr;
import oracle.sql.json.OracleJsonString;
import oracle.sql.json.OracleJsonValue;

import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonValue;

public class SQLStageBuilder {

    public static class AddStageResult {
        private boolean success;
        private String reason;

        public AddStageResult(boolean success, String reason) {
            this.success = success;
            this.reason = reason;
        }

        public boolean success() {
            return success;
        }

        public String getFailureReason() {
            return reason;
        }
    }

    // prefix of the names of the WITH subqueries
    static private String WITHPREFIX = "Q";
    static private String JSON_COLUMN_NAME = "DATA";
    private MongoSodaHandler handler;
    private StringBuilder sql;
    private MongoExpressionSqlTranslator expressionTranslator;
    private int queryCount;
    private List<StatementBinder> bindValues;

    enum BindType {
        SQL,
        JSON
    }

    private static class ExpressionBind {
        BsonValue bindValue;
        BindType bindType;

        ExpressionBind(BsonValue bindValue, BindType bindType) {
            this.bindValue = bindValue;
            this.bindType = bindType;
        }
    }

    /**
     * Binders are run in list order after the whole statement has been built.
     */
    public interface StatementBinder {
        int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler) throws SQLException, MongoSodaException;
    }

    private AddStageResult addStageBucket(MongoStageBucket stage, int queryRef) throws MongoSodaException {
        MongoExpression key = stage.getKeyExpression();
        MongoExpression[] expressions = stage.getExpressions();
        BsonArray boundaries = stage.getBoundaries();
        BsonValue defaultVal = stage.getDefault();
        String[] fields = stage.getFields();
        MongoStageGroup.MongoAccumulator[] accumulators = stage.getAccumulators();
        Map<Integer, BsonDocument> sortByMap = stage.getTopBottomSortBy();
        // Created only when $top or $bottom sort specs exist; the linked map keeps its keys in
        // insertion order.
        Map<String, Integer> sortByReference = null;
        if (sortByMap != null) {
            sortByReference = new LinkedHashMap<>(sortByMap.size());
        }
        MongoStageSort sort = getPreviousSortStage(stage);
        // The first subquery opens the WITH clause and later ones are separated from it by commas.
        if (queryCount == 0) {
            sql.append("with \n");
        } else {
            sql.append(", \n");
        }
        // first subquery computes the bucket key of each document
        sql.append('"').append(WITHPREFIX).append(++queryCount).append("\" (");
        appendId("KEY");
        sql.append(", ");
        appendId(JSON_COLUMN_NAME);
        sql.append(") as (");
        appendNewline(1);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        AddStageResult result = appendExpression(key, 3, false);
        appendNewline(2);
        sql.append(" as \"KEY\", ");
        // On failure the partially built SQL stays in the buffer and must not be executed.
        if (!result.success()) {
            return result;
        }
        appendId(JSON_COLUMN_NAME);
        appendFromClause(1, queryRef);
        appendNewline(-1);
        sql.append("),");
        appendNewline(-1);
        appendGroupByColumnNames(accumulators, sort, sortByMap, sortByReference);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        // map each key to the lower boundary of its bucket
        sql.append("case");
        // With n boundaries this emits n-1 buckets. Each lower bound is inclusive and each upper
        // bound exclusive, so boundaries [0, 10, 20] put 10 in the bucket keyed 10. Every boundary
        // used twice gets its own bind entry.
        for (int idx = 0; idx < boundaries.size() - 1; idx++) {
            appendNewline(3);
            sql.append("when \"KEY\" >= ");
            appendBindVariable(boundaries.get(idx));
            sql.append(" and \"KEY\" < ");
            appendBindVariable(boundaries.get(idx + 1));
            sql.append(" then ");
            appendBindVariable(boundaries.get(idx));
        }
        // Without a default, a key outside every bucket falls through to SQL null.
        if (defaultVal != null) {
            appendNewline(3);
            sql.append("else ");
            appendBindVariable(defaultVal);
            sql.append(" ");
        }
        appendNewline(2);
        sql.append("end as \"KEY\"");
        result = appendGroupByExpressions(fields, accumulators, expressions, stage, sort, queryCount - 1, sortByMap,
                sortByReference);
        if (!result.success()) {
            return result;
        }
        sql.append("group by ");
        appendId("KEY");
        appendEndQuery(true);
        return success();
    }

    private AddStageResult addStageGroup(MongoStageGroup stage, int queryRef) throws MongoSodaException {
        MongoExpression key = stage.getKeyExpression();
        MongoExpression[] expressions = stage.getExpressions();
        String[] fields = stage.getFields();
        MongoStageGroup.MongoAccumulator[] accumulators = stage.getAccumulators();
        Map<Integer, BsonDocument> sortByMap = stage.getTopBottomSortBy();
        Map<String, Integer> sortByReference = null;
        if (sortByMap != null) {
            sortByReference = new LinkedHashMap<>(sortByMap.size());
        }
        MongoStageSort sort = getPreviousSortStage(stage);
        if (queryCount == 0) {
            sql.append("with \n");
        } else {
            sql.append(", \n");
        }
        appendGroupByColumnNames(accumulators, sort, sortByMap, sortByReference);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        // A group key that evaluates to SQL NULL, such as a missing path, is turned into JSON
        // null, so missing and null keys fall into the same group.
        sql.append("coalesce(");
        appendNewline(3);
        AddStageResult result = appendExpression(key, 3, false);
        sql.append(",");
        appendNewline(3);
        sql.append("json('null')");
        appendNewline(2);
        sql.append(") as \"KEY\"");
        if (!result.success()) {
            return result;
        }
        result = appendGroupByExpressions(fields, accumulators, expressions, stage, sort, queryRef, sortByMap,
                sortByReference);
        if (!result.success()) {
            return result;
        }
        // Keys are grouped by their raw-compare form so JSON keys of any type can be grouped, and
        // "error on error" raises instead of turning a bad key into null.
        sql.append("group by json_value(\"KEY\", '$' returning any ora_rawcompare error on error)");
        appendEndQuery(true);
        return success();
    }

    /**
     * For $top and $bottom, every key of sortSpec must already have an entry in sortByReference,
     * or the lookup below fails with a NullPointerException; the sort value 1 gives asc and any
     * other value gives desc.
     */
    private AddStageResult appendAccumulator(MongoStageGroup.MongoAccumulator acc, int column, String[] sortDirections,
            Map<String, Integer> sortByReference, BsonDocument sortSpec) throws MongoSodaException {
        switch (acc) {
            case $count: {
                sql.append("count(1)");
                break;
            }
            // Non-numeric values become JSON 0 so they add nothing to the sum, while $avg and the
            // standard deviations map them to null so they are left out of the count as well.
            case $sum: {
                sql.append("sum(");
                appendZeroWhenNotNumber(column);
                sql.append(")");
                break;
            }
            case $avg: {
                sql.append("avg(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            // JSON null is turned into SQL null so that max and min skip it instead of comparing
            // it with real values.
            case $max: {
                sql.append("max(");
                appendJsonNullToSqlNull(column);
                sql.append(")");
                break;
            }
            case $min: {
                sql.append("min(");
                appendJsonNullToSqlNull(column);
                sql.append(")");
                break;
            }
            case $stdDevPop: {
                sql.append("stddev_pop(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            case $stdDevSamp: {
                sql.append("stddev_samp(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            // $first and $last keep the row ranked first or last by the K columns of the preceding
            // sort stage, or by K1 ascending when there is none; min or max breaks ties between
            // rows that share that rank.
            case $last:
            case $first: {
                sql.append("(");
                appendNewline(4);
                if (acc == MongoStageGroup.MongoAccumulator.$first) {
                    sql.append("min");
                } else {
                    sql.append("max");
                }
                sql.append("(\"ACC").append(column).append("\")");
                sql.append(" keep (dense_rank ");
                if (acc == MongoStageGroup.MongoAccumulator.$first) {
                    sql.append("first ");
                } else {
                    sql.append("last ");
                }
                sql.append("order by ");
                if (sortDirections == null) {
                    sql.append("K1 asc");
                } else {
                    for (int i = 0; i < sortDirections.length; i++) {
                        sql.append("K").append(i + 1).append(" ").append(sortDirections[i]);
                        if (i != sortDirections.length - 1) {
                            sql.append(", ");
                        }
                    }
                }
                sql.append(")");
                appendNewline(3);
                sql.append(")");
                break;
            }
            case $push: {
                sql.append("json_arrayagg(");
                sql.append("\"ACC").append(column).append("\" returning json)");
                break;
            }
            case $top:
            case $bottom: {
                sql.append("(");
                appendNewline(4);
                if (acc == MongoStageGroup.MongoAccumulator.$top) {
                    sql.append("min");
                } else {
                    sql.append("max");
                }
                sql.append("(\"ACC").append(column).append("\")");
                sql.append(" keep (dense_rank ");
                if (acc == MongoStageGroup.MongoAccumulator.$top) {
                    sql.append("first ");
                } else {
                    sql.append("last ");
                }
                sql.append("order by ");
                int i = 0;
                // The order of sortSpec entries is the order of the Oracle sort keys, so the first
                // entry is the major key; each maps to its T column through sortByReference.
                for (Map.Entry<String, BsonValue> entry : sortSpec.entrySet()) {
                    String sortKey = entry.getKey();
                    String order = entry.getValue().asNumber().intValue() == 1 ? "asc" : "desc";
                    int reference = sortByReference.get(sortKey).intValue();
                    sql.append("T").append(reference).append(" ").append(order);
                    if (++i != sortSpec.size()) {
                        sql.append(", ");
                    }
                }
                sql.append(")");
                appendNewline(3);
                sql.append(")");
                break;
            }
            // The aggregated array is sorted and de-duplicated, so $addToSet returns its values in
            // sorted order rather than in arrival order.
            case $addToSet: {
                sql.append("json_transform(json_arrayagg(");
                sql.append("\"ACC").append(column).append("\" returning json), sort '$' unique)");
                break;
            }
            // Nothing is appended for an unsupported accumulator, so the failure reason is the
            // only result.
            default:
                return failure(MongoMessage.PSH_ACCUM_NOT_SUPPORT2.get(new Object[]{acc.toString()}));
        }
        return success();
    }

    private void appendJsonNullToSqlNull(int column) {
        sql.append("case when json_value(\"ACC").append(column).append("\",'$.type()') != 'null' then \"ACC")
                .append(column).append("\" else null end");
    }

    private void appendNullWhenNotNumber(int column) {
        sql.append("case when json_value(\"ACC").append(column)
                .append("\",'$.type()') in ('number','double','float') then \"ACC").append(column)
                .append("\" else null end");
    }

    private void appendZeroWhenNotNumber(int column) {
        sql.append("case when json_value(\"ACC").append(column)
                .append("\",'$.type()') in ('number','double','float') then \"ACC").append(column)
                .append("\" else json_scalar(0) end");
    }

    private AddStageResult appendExpression(MongoExpression expr, int indent, boolean isDocumentsExpr)
            throws MongoSodaException {
        return appendExpression(expr, indent, isDocumentsExpr, false, false);
    }

    private AddStageResult appendExpression(MongoExpression expr, int indent, boolean isDocumentsExpr,
            boolean inputCheck, boolean forceNewline) throws MongoSodaException {
        AddStageResult result = success();
        switch (expr.getExpressionType()) {
            case LITERAL: {
                if (forceNewline) {
                    appendNewline(indent);
                }
                MongoLiteralOp op = (MongoLiteralOp) expr;
                BsonValue value = op.getValue();
                // JSON null and booleans are written as inline JSON literals, so they add no bind
                // entry.
                if (value.isNull()) {
                    sql.append("json('null')");
                    break;
                }
                if (value.isBoolean()) {
                    BsonBoolean bool = (BsonBoolean) value;
                    if (bool.getValue()) {
                        sql.append("json('true')");
                        break;
                    }
                    sql.append("json('false')");
                    break;
                }
                appendBindVariable(value);
                break;
            }
            case PATH_EXPR: {
                if (forceNewline) {
                    appendNewline(indent);
                }
                // A path with no match gives SQL NULL through "null on empty", while other errors
                // are raised.
                sql.append("json_query(");
                appendId(JSON_COLUMN_NAME);
                sql.append(", '");
                MongoPathExpr pathExpr = (MongoPathExpr) expr;
                expressionTranslator.init(1);
                expressionTranslator.translatePathExpr(pathExpr, null);
                sql.append("'");
                sql.append(" error on error null on empty)");
                break;
            }
            default: {
                appendNewline(indent);
                sql.append("json_transform(");
                appendNewline(indent + 1);
                // A $documents expression is evaluated against an empty object because it has no
                // input document.
                if (isDocumentsExpr) {
                    sql.append("json{}");
                } else {
                    appendId(JSON_COLUMN_NAME);
                }
                sql.append(",");
                appendNewline(indent + 1);
                expressionTranslator.init(indent + 1);
                // With inputCheck the result is placed in $tmp, checked to be an object, and only
                // then replaces the whole document.
                if (!inputCheck) {
                    result = appendJsonTransformSet(expr, true);
                } else {
                    if (isSimpleExpression(expr)) {
                        sql.append("set '$tmp'  = PATH '");
                        result = expressionTranslator.translateExpr(expr);
                        sql.append("'");
                    } else {
                        result = expressionTranslator.translateExpr(expr);
                    }
                    // the evaluated input must be an object
                    sql.append(",");
                    appendNewline(indent + 1);
                    sql.append("check '$tmp.type() == \"object\"' else '");
                    sql.append(MongoMessage.PSH_NON_OBJECT_INPUT.get(new Object[0]));
                    sql.append("',");
                    appendNewline(indent + 1);
                    sql.append("assign '$'  = PATH '$tmp'");
                }
                appendPassingClause(expressionTranslator.getBindValues(), indent + 1);
                appendNewline(indent + 1);
                sql.append("type(strict)");
                appendNewline(indent);
                sql.append(")");
                break;
            }
        }
        return result;
    }

    /**
     * FALSE and TRUE both map to "scalar boolean", and a binary that is an id maps to "scalar id"
     * instead of "scalar binary".
     */
    private String getVariableType(OracleJsonValue bind) {
        switch (bind.getOracleJsonType()) {
            case ARRAY:
                return "array";
            case BINARY:
                if (bind.asJsonBinary().isId()) {
                    return "scalar id";
                }
                return "scalar binary";
            case DATE:
                return "scalar date";
            case DECIMAL:
                return "scalar number";
            case DOUBLE:
                return "scalar binary_double";
            case FALSE:
                return "scalar boolean";
            case FLOAT:
                return "scalar binary_float";
            case INTERVALDS:
                return "scalar interval day to second";
            case INTERVALYM:
                return "scalar interval year to month";
            case NULL:
                return "scalar null";
            case OBJECT:
                return "object";
            case STRING:
                return "scalar string";
            case TIMESTAMP:
                return "scalar timestamp";
            case TIMESTAMPTZ:
                return "scalar timestamp with time zone";
            case TRUE:
                return "scalar boolean";
            default:
                return null;
        }
    }

    private void appendBindVariable(ExpressionBind exprBind) throws MongoSodaException {
        appendBindVariable(exprBind.bindValue, exprBind.bindType);
    }

    private void appendBindVariable(BsonValue value) throws MongoSodaException {
        appendBindVariable(value, BindType.JSON);
    }

    private void appendBindVariable(BsonValue value, BindType bindType) throws MongoSodaException {
        OracleJsonValue bind = convertBsonValueToOsonValue(value, handler);
        // The treat wrapper tells the database the JSON type of the parameter; SQL binds, and
        // handlers without treat support, get a bare placeholder.
        if (isTreatAvailable(handler) && bindType != BindType.SQL) {
            String type = getVariableType(bind);
            sql.append("treat(? as json(").append(type).append("))");
        } else {
            sql.append("?");
        }
        // Placeholders and binders are added in the same order, so the binder list must stay
        // aligned with the "?" marks in the SQL text; each binder receives the last used index and
        // returns the index it filled.
        bindValues.add(new StatementBinder() {
            @Override
            public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler) throws SQLException {
                // JDBC parameters are 1-based, so the index is advanced before it is used.
                index++;
                // A SQL-typed string is bound as a plain string, matching the bare "?" written for
                // it; every other value is bound as a JSON object.
                if (bindType == BindType.SQL && bind.getOracleJsonType() == OracleJsonValue.OracleJsonType.STRING) {
                    stmt.setString(index, ((OracleJsonString) bind).getString());
                } else {
                    stmt.setObject(index, bind, 2016);
                }
                return index;
            }
        });
    }

    /**
     * Binds a plain string with no treat wrapper, as used for the key names of the facet object.
     */
    private void appendStringBindVariable(String value) throws MongoSodaException {
        sql.append("?");
        bindValues.add(new StatementBinder() {
            @Override
            public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler) throws SQLException {
                index++;
                stmt.setString(index, value);
                return index;
            }
        });
    }

    private AddStageResult addStageFacet(MongoStageFacet stage) throws MongoSodaException {
        List<String> queryRefs = new ArrayList<>();
        List<PipelineStage> pipelines = stage.getPipelines();
        List<String> objectNames = stage.getObjectNames();
        // Captured before the loop so that the first stage of every sub-pipeline reads the facet
        // input instead of the output of the previous sub-pipeline.
        int queryRef = queryCount;
        // each sub-pipeline starts from the same input query
        for (int i = 0; i < pipelines.size(); i++) {
            PipelineStage pipeline = pipelines.get(i);
            int j = 0;
            while (pipeline != null) {
                // Only the first stage of a chain gets an explicit input; the following stages
                // read the query built just before them.
                AddStageResult result = j == 0 ? addStage(pipeline, queryRef) : addStage(pipeline);
                if (!result.success()) {
                    return result;
                }
                pipeline = pipeline.getPreceding();
                j++;
            }
            // Records the last query of each sub-pipeline; pipelines and objectNames must
            // correspond by index.
            queryRefs.add(WITHPREFIX + queryCount);
        }
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        appendNewline(2);
        sql.append("json_object(");
        for (int i = 0; i < objectNames.size(); i++) {
            appendNewline(3);
            sql.append("key ");
            appendStringBindVariable(objectNames.get(i));
            sql.append(" value(");
            appendNewline(4);
            // Rows are aggregated in rownum order so each array keeps the order in which the
            // sub-pipeline produced them.
            sql.append("select json_arrayagg(" + JSON_COLUMN_NAME + " order by rownum returning json) from "
                    + queryRefs.get(i));
            appendNewline(3);
            sql.append(")");
            if (i != objectNames.size() - 1) {
                sql.append(",");
            }
        }
        appendNewline(2);
        sql.append("returning json)");
        appendNewline(1);
        // Selecting from dual yields exactly one row, so $facet always outputs a single document.
        sql.append("from dual");
        appendEndQuery(true);
        return success();
    }

    private AddStageResult addStageUnionWith(MongoStageUnionWith stage, int queryRef) throws MongoSodaException {
        PipelineStage pipeline = stage.getPipeline();
        PipelineStage docStage = null;
        String collection = stage.getCollection();
        String currColl = handler.getCollection();
        String tableName = null;
        // Kept so the stage input can still be named after the other collection's subqueries have
        // advanced the counter.
        int queryRefUnion = queryRef;
        // temporarily switch to the other collection to look up its table
        boolean collectionExists = handler.setCollection(collection, null);
        boolean isDocStage = false;
        if (pipeline != null && pipeline.getStageType() == PipelineStage.StageType.DOCUMENTS) {
            isDocStage = true;
            docStage = pipeline;
            pipeline = pipeline.getPreceding();
        }
        if (collectionExists) {
            tableName = handler.getDbObjectName();
        }
        // The current collection is restored before any SQL is built, whether or not the other
        // collection exists.
        handler.setCollection(currColl, null);
        // When the collection does not exist and there is no $documents stage, only the stage
        // input is selected and no union is formed.
        if (collectionExists && !isDocStage) {
            appendBeginQuery();
            appendNewline(1);
            sql.append("select ");
            appendHint(stage.getHint());
            sql.append("\"").append(JSON_COLUMN_NAME).append("\"");
            sql.append(" from ");
            sql.append("\"").append(tableName).append("\"");
            appendNewline(-1);
            appendEndQuery(false);
        } else if (isDocStage) {
            setDocumentsCollection((MongoStageDocuments) docStage, true);
        }
        if (collectionExists || isDocStage) {
            for (; pipeline != null; pipeline = pipeline.getPreceding()) {
                AddStageResult result = addStage(pipeline);
                if (!result.success()) {
                    return result;
                }
            }
        }
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("\"").append(JSON_COLUMN_NAME).append("\"");
        appendFromClause(1);
        if (collectionExists || isDocStage) {
            appendNewline(1);
            sql.append("union all ");
            appendNewline(1);
            sql.append("select ").append("\"").append(JSON_COLUMN_NAME).append("\"").append(" from ");
            appendQueryNameAsId(queryRefUnion);
        }
        appendNewline(-1);
        appendEndQuery(false);
        return success();
    }

    private AddStageResult addStageUnwind(MongoStageUnwind stage, int queryRef) throws MongoSodaException {
        String[] path = stage.getPath();
        String includeArrayIndex = stage.getIncludeArrayIndex();
        // A null or empty includeArrayIndex both mean that no index is stored.
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            appendBeginQuery(JSON_COLUMN_NAME, "POSITION");
            appendNewline(1);
            sql.append("select jt.");
            appendId(JSON_COLUMN_NAME);
            // "for ordinality" counts from 1, so the stored index is made 0-based; the first
            // element gets 0.
            sql.append(", jt.position-1");
        } else {
            appendBeginQuery();
            appendNewline(1);
            sql.append("select jt.");
            appendId(JSON_COLUMN_NAME);
        }
        appendFromClause(1, queryRef);
        sql.append(", json_expand_array(q.");
        appendId(JSON_COLUMN_NAME);
        sql.append(", '");
        appendPathInLiteral(path);
        sql.append("[*]'");
        // Keeps a row for documents whose path is missing, empty or null instead of dropping them.
        if (stage.getPreserveNullAndEmptyArrays()) {
            sql.append(" ignore on missing ignore on empty null on null");
        }
        sql.append(" columns(");
        appendId(JSON_COLUMN_NAME);
        sql.append(" json path '$'");
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            sql.append(", position for ordinality");
        }
        sql.append(")) jt");
        appendEndQuery(true);
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            // store the array index in the requested field
            appendBeginQuery();
            appendNewline(1);
            sql.append("select json_transform(");
            appendId(JSON_COLUMN_NAME);
            sql.append(", set '$.");
            // The field name is escaped because it is written inside a quoted SQL string literal.
            sql.append(escapeSqlStringLiteral(includeArrayIndex)).append("' = ");
            sql.append("\"POSITION\")");
            appendFromClause(1);
            appendEndQuery(true);
        }
        return success();
    }
}
