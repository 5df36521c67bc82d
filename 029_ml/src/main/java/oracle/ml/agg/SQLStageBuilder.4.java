package oracle.ml.agg;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoObjectExpr;
import org.bson.BsonBoolean;
import org.bson.BsonType;
import org.bson.BsonValue;

public class SQLStageBuilder {

    /**
     * Result of adding a stage; reason carries the failure message when success is false.
     */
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

    /**
     * The lookup's json_query also hard-codes "q.", so both must change together.
     */
    private static String SUBQUERY_ALIAS = "q";
    private static String JSON_COLUMN_NAME = "DATA";

    private MongoSodaHandler handler;
    private StringBuilder sql;
    private MongoExpressionSqlTranslator expressionTranslator;
    private int queryCount;

    private static class ExpressionBind {
        BsonValue bindValue;
        BindType bindType;

        ExpressionBind(BsonValue bindValue, BindType bindType) {
            this.bindValue = bindValue;
            this.bindType = bindType;
        }
    }

    /**
     * The translation result is returned only after the query is closed, so the query text is
     * complete even when the result is a failure.
     */
    private AddStageResult addStageReplaceRoot(MongoStageReplaceRoot stage, int queryRef) throws MongoSodaException {
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        AddStageResult result = appendExpression(stage.getExpression(), 1, false, is23aiOrNewer(), false);
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        return result;
    }

    /**
     * Builds the foreign side from the lookup's pipeline, then wraps the local query and assigns
     * to "as" a JSON array of the matching foreign documents.
     */
    private AddStageResult addStageLookup(MongoStageLookup stage, int queryRef) throws MongoSodaException {
        int lhs = queryRef;
        String from = stage.getFrom();
        String lhsCollection = handler.getCollection();
        selectFromCollection(from, stage.getHint());

        PipelineStage pipeline = stage.getPipeline();
        MongoStageLookup nestedLookup = null;
        // Stages are taken through getPreceding and added to the foreign-side query in that order.
        // The walk stops at the first stage that cannot be pushed, and that stage then fails the
        // lookup below.
        while (pipeline != null) {
            if (!canPushBeforeLookup(stage, pipeline)) {
                break;
            }
            if (pipeline.getStageType() == PipelineStage.StageType.LOOKUP) {
                nestedLookup = (MongoStageLookup) pipeline;
            } else {
                nestedLookup = null;
            }
            AddStageResult result = addStage(pipeline);
            if (!result.success()) {
                return result;
            }
            pipeline = pipeline.getPreceding();
        }
        // A remaining stage could not be pushed before the lookup.
        if (pipeline != null) {
            throw MongoCmd.buildException(MongoMessage.RR_INVALID_STG_LOOKUP);
        }

        // The local collection, read before the foreign select, is restored before the outer query
        // is built.
        handler.setCollection(lhsCollection, null);
        // This is read after the pipeline stages were added, so it names the last query over the
        // foreign collection, which the json [...] subquery reads.
        int rhs = queryCount;
        // The second select column, q.DATA, is exposed as SOURCE. It holds the document before the
        // "as" array was assigned, and a lookup that follows matches against it.
        appendBeginQuery(JSON_COLUMN_NAME, "SOURCE");
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json_transform(").append(SUBQUERY_ALIAS).append(".");
        appendId(JSON_COLUMN_NAME);
        sql.append(",");
        appendNewline(2);
        sql.append("assign ");
        appendPathAsLiteral(stage.getAs());
        sql.append(" = json [");
        appendNewline(3);
        sql.append("select ");
        appendHint(stage.getJoinHint());
        sql.append("f.");
        appendId(JSON_COLUMN_NAME);
        appendNewline(3);
        sql.append("from ");
        appendQueryNameAsId(rhs);
        sql.append(" f ");
        appendNewline(3);

        String[] foreignField = stage.getForeignField();
        String[] localField = stage.getLocalField();

        // Without localField there is no where clause, so every foreign document goes into the
        // "as" array.
        if (localField != null) {
            sql.append("where ");
            appendNewline(4);
            sql.append("json_exists(f.");
            // When the last stage pushed before this lookup was itself a lookup, that query
            // exposes its unmodified input document as SOURCE. The foreign field is matched there
            // rather than in DATA, which carries that lookup's added array.
            if (nestedLookup != null) {
                appendId("SOURCE");
            } else {
                appendId(JSON_COLUMN_NAME);
            }
            sql.append(", '");
            sql.append("$?(@");
            appendPathIdentifiers(foreignField);
            sql.append(" == $x)' passing");
            appendNewline(5);
            // The alias is written here as a literal "q", so it must stay equal to SUBQUERY_ALIAS.
            // The local value must not be an array: disallow array with error on error raises an
            // error instead of matching.
            sql.append("json_query(q.");
            appendId(JSON_COLUMN_NAME);
            sql.append(", '$");
            appendPathIdentifiers(localField);
            sql.append("' error on error disallow array) as \"x\" type(strict)");
            appendNewline(4);
            sql.append(")");
        }
        appendNewline(2);
        sql.append("]");
        appendNewline(2);
        sql.append("type(strict)");
        appendNewline(1);
        sql.append(")");
        sql.append(",").append(SUBQUERY_ALIAS).append(".");
        appendId(JSON_COLUMN_NAME);
        appendFromClause(1, lhs);
        appendEndQuery(true);
        return success();
    }

    /**
     * Checks whether a stage of the lookup's pipeline can be pushed before the lookup.
     * Match and sort always can; project and lookup can when they do not conflict
     * with the lookup's foreign field.
     *
     * @return true if the pipeline stage is push-able.
     */
    private boolean canPushBeforeLookup(MongoStageLookup stage, PipelineStage pipeline) {
        switch (pipeline.getStageType()) {
            case MATCH:
            case SORT:
                return true;
            case PROJECT:
                return !conflicts(stage, (MongoStageProject) pipeline);
            case LOOKUP:
                return !conflicts(stage, (MongoStageLookup) pipeline);
            default:
                return false;
        }
    }

    private boolean conflicts(MongoStageLookup lookup, MongoStageProject project) {
        // Only the first segment of the foreign field is compared, so a dotted foreign field
        // conflicts with any projection on its top-level key.
        String foreignField = lookup.getForeignField()[0];
        switch (project.getMode()) {
            // When excluding, _id conflicts only if the project removes it, and any other field
            // conflicts when its top-level key is listed.
            case EXCLUDE:
                if (foreignField.equals("_id")) {
                    return project.removeKey();
                } else {
                    MongoObjectExpr obj = project.getProjection();
                    for (String k : obj.getKeys()) {
                        if (k.equals(foreignField)) {
                            return true;
                        }
                    }
                    return false;
                }
            // When including, a field survives only if its key maps to a literal true; any other
            // value, or no entry, counts as a conflict. _id stays unless the project removes it.
            case INCLUDE:
                if (foreignField.equals("_id")) {
                    return project.removeKey();
                } else {
                    MongoObjectExpr obj = project.getProjection();
                    for (String k : obj.getKeys()) {
                        if (k.equals(foreignField)) {
                            MongoExpression v = obj.getExpression(k);
                            if (v.getExpressionType() == MongoExpression.ExpressionType.LITERAL) {
                                MongoLiteralOp literal = (MongoLiteralOp) v;
                                BsonValue value = literal.getValue();
                                if (value.getBsonType() == BsonType.BOOLEAN) {
                                    BsonBoolean bool = (BsonBoolean) value;
                                    if (bool.getValue()) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            default:
                // Other modes are always treated as conflicting.
                return true;
        }
    }

    private boolean conflicts(MongoStageLookup parent, MongoStageLookup child) {
        // A nested lookup whose "as" is null, or writes the parent's foreign-field key, would
        // change the value the parent joins on.
        String as = child.getAs()[0];
        return as == null || as.equals(parent.getForeignField()[0]);
    }

    private AddStageResult addStageProject(MongoStageProject stage, int queryRef) throws MongoSodaException {
        AddStageResult result = success();
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json_transform(");
        appendNewline(2);
        appendId(JSON_COLUMN_NAME);
        switch (stage.getMode()) {
            case EXCLUDE:
                if (stage.removeKey()) {
                    sql.append(", ");
                    appendJsonTransformRemove("_id");
                }
                projectExclude(stage.getProjection(), new ArrayDeque<>(2));
                break;
            case INCLUDE: {
                ArrayDeque<String> path = new ArrayDeque<>(2);
                ArrayDeque<String> paths = new ArrayDeque<>(2);
                // Computed values are first set into temporary variables and then assigned
                // together afterwards, so every expression reads the document before any path of
                // this stage is written.
                expressionTranslator.init(2);
                result = projectIncludeExpressions(stage.getProjection(), path, paths);
                appendProjectTempVariables(paths);
                if (!result.success()) {
                    return result;
                }

                path.clear();
                // The keep list names every leaf, boolean or computed, so the computed fields
                // assigned above are not dropped by keep.
                boolean firstKeep = projectIncludeKeep(stage.getProjection(), path, true);

                if (stage.removeKey()) {
                    sql.append(", ");
                    appendJsonTransformRemove("_id");
                } else {
                    // _id is kept unless removed; if no other path was kept, it opens the keep
                    // clause itself.
                    addKeepPath(Collections.singleton("_id"), firstKeep);
                }
                appendPassingClause(expressionTranslator.getBindValues(), 2);
                break;
            }
            case SET: {
                expressionTranslator.init(2);
                ArrayDeque<String> path = new ArrayDeque<>(2);
                ArrayDeque<String> paths = new ArrayDeque<>(2);
                result = projectSetExpressions(stage.getProjection(), path, paths);
                appendProjectTempVariables(paths);
                if (!result.success()) {
                    return result;
                }
                appendPassingClause(expressionTranslator.getBindValues(), 2);
                break;
            }
            default:
                break;
        }

        appendNewline(2);
        sql.append("type(strict)");
        appendNewline(1);
        sql.append(")");
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        return result;
    }

    /**
     * Writes a keep entry for every leaf path in projection order, and returns true only while
     * keep has not yet been written.
     */
    private boolean projectIncludeKeep(MongoObjectExpr projection, ArrayDeque<String> path, boolean isFirst) {
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                // Once a nested call has written "keep", isFirst stays false for the rest of the
                // walk.
                isFirst = projectIncludeKeep((MongoObjectExpr) expr, path, isFirst) && isFirst;
            } else {
                isFirst = addKeepPath(path, isFirst);
            }
            path.removeLast();
        }
        return isFirst;
    }

    /**
     * Returns false once the keep clause has been opened.
     */
    private boolean addKeepPath(Collection<String> path, boolean isFirst) {
        if (isFirst) {
            sql.append(",");
            appendNewline(2);
            sql.append("keep ");
            appendNewline(3);
            appendPathAsLiteral(path);
            isFirst = false;
        } else {
            sql.append(",");
            appendNewline(3);
            appendPathAsLiteral(path);
        }
        return isFirst;
    }

    private AddStageResult projectIncludeExpressions(MongoObjectExpr projection, ArrayDeque<String> path,
                                                     ArrayDeque<String> paths) {
        StringBuilder tmpSB = new StringBuilder();
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.LITERAL
                    && ((MongoLiteralOp) expr).getValue().isBoolean()
                    && !((MongoLiteralOp) expr).isDollarLiteral()) {
                // Boolean inclusion flags are handled by projectIncludeKeep.
            } else if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                projectIncludeExpressions((MongoObjectExpr) expr, path, paths);
            } else {
                sql.append(",");
                appendNewline(2);
                // Numbering by paths.size() gives each computed leaf its own variable, across
                // nested levels too; the third computed field gets $tmpP2.
                String tmpVar = "$tmpP" + paths.size();
                AddStageResult result = appendJsonTransformSet(expr, false, tmpVar);
                if (!result.success()) {
                    return result;
                }
                tmpSB.setLength(0);
                tmpSB.append("assign '");
                getPathInLiteral(path, tmpSB);
                tmpSB.append("' = ");
                tmpSB.append("PATH '").append(tmpVar).append("'");
                if (is23aiOrNewer()) {
                    if (expr.getExpressionType() != MongoExpression.ExpressionType.ARRAY_EXPR) {
                        // 23.4+: non-array values are skipped when empty.
                        sql.append(" ignore on empty");
                        tmpSB.append(" ignore on empty");
                    }
                }
                paths.addLast(tmpSB.toString());
            }
            path.removeLast();
        }
        return success();
    }

    private AddStageResult projectSetExpressions(MongoObjectExpr projection, ArrayDeque<String> path,
                                                 ArrayDeque<String> paths) throws MongoSodaException {

        Set<String> keys = projection.getKeys();
        StringBuilder tmpSB = new StringBuilder();
        // This check runs at every level, so an empty nested object also fails.
        if (keys.size() == 0) {
            throw MongoCmd.buildException(MongoMessage.RR_EMPTY_PROJECT);
        }
        for (String key : keys) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                projectSetExpressions((MongoObjectExpr) expr, path, paths);
            } else {
                sql.append(",");
                appendNewline(2);
                String tmpVar = "$tmpP" + paths.size();
                AddStageResult result = appendJsonTransformSet(expr, false, tmpVar);
                if (!result.success()) {
                    return result;
                }
                tmpSB.setLength(0);
                tmpSB.append("assign '");
                getPathInLiteral(path, tmpSB);
                tmpSB.append("' = ");
                tmpSB.append("PATH '").append(tmpVar).append("'");
                if (is23aiOrNewer()) {
                    if (expr.getExpressionType() != MongoExpression.ExpressionType.ARRAY_EXPR) {
                        // 23.4+: non-array values are skipped when empty.
                        sql.append(" ignore on empty");
                        tmpSB.append(" ignore on empty");
                    }
                }
                paths.addLast(tmpSB.toString());
            }
            path.removeLast();
        }
        return success();
    }

    /**
     * Assigns are written in the order the expressions were translated, and paths is empty
     * afterwards.
     */
    private void appendProjectTempVariables(ArrayDeque<String> paths) {
        while (!paths.isEmpty()) {
            sql.append(",");
            appendNewline(2);
            sql.append(paths.pollFirst());
        }
    }

    private void projectExclude(MongoObjectExpr projection, ArrayDeque<String> path) {
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            // Any literal removes the path, whatever its value.
            if (expr.getExpressionType() == MongoExpression.ExpressionType.LITERAL) {
                sql.append(", ");
                appendNewline(2);
                appendJsonTransformRemove(path);
            } else if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                MongoObjectExpr obj = (MongoObjectExpr) expr;
                projectExclude(obj, path);
            } else {
                // Exclusion values may only be literals or nested objects.
                throw new IllegalStateException();
            }
            path.removeLast();
        }
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, String... lhs) {
        AddStageResult result = success();
        if (isSimpleExpression(rhs)) {
            sql.append(assign ? "assign " : "set ");
            appendPathAsLiteral(lhs);
            sql.append(" = PATH '");
            result = expressionTranslator.translateExpr(rhs);
            sql.append("'");
        } else {
            result = expressionTranslator.translateExpr(rhs);
            sql.append(",");
            appendNewline(2);
            sql.append(assign ? "assign " : "set ");
            appendPathAsLiteral(lhs);
            // This branch relies on the translated steps written above having left the value in
            // '$tmp'.
            sql.append(" = PATH '$tmp'");
        }
        return result;
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, Collection<String> lhs) {
        return appendJsonTransformSet(rhs, assign, lhs, null);
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, String tmpVar) {
        return appendJsonTransformSet(rhs, assign, null, tmpVar);
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, Collection<String> lhs,
                                                  String tmpVar) {
        AddStageResult result = success();
        if (isSimpleExpression(rhs)) {
            sql.append(assign ? "assign " : "set ");
            if (tmpVar != null) {
                // A temp variable is written as a plain quoted name, not as an escaped $ path.
                sql.append("'").append(tmpVar).append("'");
            } else {
                appendPathAsLiteral(lhs);
            }
            sql.append(" = PATH '");
            result = expressionTranslator.translateExpr(rhs);
            sql.append("'");
        } else {
            result = expressionTranslator.translateExpr(rhs);
            sql.append(",");
            appendNewline(2);
            sql.append(assign ? "assign " : "set ");
            if (tmpVar != null) {
                sql.append("'").append(tmpVar).append("'");
            } else {
                appendPathAsLiteral(lhs);
            }
            sql.append(" = PATH '$tmp'");
        }
        return result;
    }

    private void appendJsonTransformRemove(Collection<String> path) {
        sql.append("remove ");
        appendPathAsLiteral(path);
    }

    private void appendJsonTransformRemove(String path) {
        sql.append("remove ");
        appendPathAsLiteral(path);
    }

    private void appendPassingClause(List<ExpressionBind> exprBindValues, int indent) throws MongoSodaException {
        // A null or empty list writes no passing clause.
        if (exprBindValues == null || exprBindValues.isEmpty()) {
            return;
        }
        appendNewline(indent);
        sql.append("passing ");
        for (int i = 0; i < exprBindValues.size(); i++) {
            if (i > 0) {
                sql.append(",");
                appendNewline(indent + 1);
            }
            appendBindVariable(exprBindValues.get(i));
            // Bind names are 1-based in list order, so three values give "b1", "b2", "b3".
            sql.append(" as \"b" + (i + 1) + "\"");
        }
    }

    private static void appendEscapedChar(int cp, StringBuilder sql) {
        for (char c : Character.toChars(cp)) {
            String hex = Integer.toHexString(c).toUpperCase();
            sql.append("\\u");
            for (int i = 0; i < 4 - hex.length(); i++) {
                sql.append('0');
            }
            sql.append(hex);
        }
    }

    private void appendSingleQuotedString(String value) {
        sql.append("'");
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            // Supplementary code points are copied whole; only single quotes are doubled.
            if (cp == '\'') {
                sql.append("''");
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append("'");
    }

    public void appendDoubleQuotedIdentifier(String value) throws MongoSodaException {
        sql.append('"');
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            // Unlike path identifiers, these characters are rejected here, not escaped.
            if (cp < 31 || cp == 34 || cp > 127) {
                throw new MongoSodaException(MongoMessage.RR_INVALID_IDENTIFIER, value);
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append('"');
    }

    // Control, quote, backslash, backquote and non-ASCII characters are written as \\uXXXX escapes.
    public static void appendQuotedPathIdentifier(String value, StringBuilder sql) {
        sql.append('"');
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (cp < 31 || cp == 34 || cp == 39 || cp == 92 || cp == 96 || cp > 127) {
                appendEscapedChar(cp, sql);
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append('"');
    }

    private void appendQuotedPathIdentifier(String value) {
        appendQuotedPathIdentifier(value, sql);
    }

    private void appendPathAsLiteral(String... path) {
        sql.append("'");
        appendPathInLiteral(path);
        sql.append("'");
    }

    private void appendPathAsLiteral(Collection<String> path) {
        sql.append("'");
        appendPathInLiteral(path);
        sql.append("'");
    }

    private void appendPathInLiteral(String... path) {
        sql.append("$");
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    private void appendPathInLiteral(Collection<String> path) {
        sql.append("$");
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    private void appendPathIdentifiers(String... path) {
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    private void getPathInLiteral(Collection<String> path, StringBuilder sb) {
        sb.append("$");
        for (String s : path) {
            sb.append(".");
            appendQuotedPathIdentifier(s, sb);
        }
    }

    /**
     * Doubles single quotes in SQL literals passed in by user.
     *
     * @param userInput user input with potentially invalid characters.
     * @return an escaped string.
     * @throws MongoSodaException if non-ASCII characters are present.
     */
    private String escapeSqlStringLiteral(String userInput) throws MongoSodaException {
        StringBuilder result = null;
        for (int i = 0; i < userInput.length(); ) {
            int cp = userInput.codePointAt(i);

            // A quote is appended here and again by the copy below, so each ' becomes ''; for
            // example it's turns into it''s. The builder is created only at the first quote, so
            // input without quotes comes back as the same String.
            if (cp == '\'') {
                if (result == null) {
                    result = new StringBuilder(userInput.length() + 2);
                    result.append(userInput, 0, i);
                }
                result.appendCodePoint(cp);
            } else if (cp > 127) {
                throw new MongoSodaException(MongoMessage.RR_NON_ASCII.get(userInput));
            }

            if (result != null) {
                result.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return result != null ? result.toString() : userInput;
    }

    public static boolean isValidSqlQuotedIdentifier(String input) {
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            // An empty name passes this check.
            if (cp == 0 || cp == '"') { // Double quotes cannot be in the name
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    AddStageResult validateSqlQuotedIdentifier(String input) {
        return SQLStageBuilder.isValidSqlQuotedIdentifier(input)
                ? success()
                : failure(MongoMessage.PSH_BAD_QUOT_ID.get());
    }

    /**
     * Checks whether treat() is available for the connected database version.
     *
     * @return true if the treat() is supported; false otherwise.
     */
    public boolean isTreatAvailable(MongoSodaHandler handler) {
        // Among 23.x only 23.2 lacks treat(); 23.3 and every major release after 23 qualify, and
        // nothing before 23 does.
        int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();
        return majorVersion > 23 || (majorVersion == 23 && minorVersion != 2);
    }

    public boolean isNotMaterializedColumn(MongoSodaHandler handler) {
        int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();

        // This is the exact complement of isTreatAvailable: true below 23 and for 23.2.
        return majorVersion < 23 || (majorVersion == 23 && minorVersion == 2);
    }
    
    public boolean is23aiOrNewer() {
    	int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();
        // True from 23.4 on; 23.0 to 23.3 give false.
        return majorVersion > 23 || (majorVersion == 23 && minorVersion >= 4);
    }
}
