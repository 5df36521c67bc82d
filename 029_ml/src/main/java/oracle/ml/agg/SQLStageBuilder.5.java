package oracle.ml.agg;

import jakarta.json.JsonObject;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;
import oracle.json.parser.AndORTree;
import oracle.json.parser.QueryException;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoAccumulateOp;
import oracle.ml.agg.expr.MongoArrayExpr;
import oracle.ml.agg.expr.MongoArrayOp;
import oracle.ml.agg.expr.MongoBooleanOp;
import oracle.ml.agg.expr.MongoCompOp;
import oracle.ml.agg.expr.MongoCondOp;
import oracle.ml.agg.expr.MongoConvertOp;
import oracle.ml.agg.expr.MongoDatePartsOp;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoIfNullOp;
import oracle.ml.agg.expr.MongoLetOp;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoMergeObjectOp;
import oracle.ml.agg.expr.MongoNumeric1Op;
import oracle.ml.agg.expr.MongoNumericOp;
import oracle.ml.agg.expr.MongoObjectExpr;
import oracle.ml.agg.expr.MongoObjectToArrayOp;
import oracle.ml.agg.expr.MongoPathExpr;
import oracle.ml.agg.expr.MongoRandOp;
import oracle.ml.agg.expr.MongoSetOp;
import oracle.ml.agg.expr.MongoSortArrayOp;
import oracle.ml.agg.expr.MongoStringOp;
import oracle.ml.agg.expr.MongoSwitchOp;
import oracle.ml.agg.expr.MongoTrimStrOp;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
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

  private static String WITHPREFIX = "Q";
  private static String SUBQUERY_ALIAS = "q";
  private static String JSON_COLUMN_NAME = "DATA";
  private static String ID_COLUMN_NAME = "ID";

  private MongoSodaHandler handler;
  private StringBuilder sql;
  private int queryCount;
  private List<StatementBinder> bindValues;
  private boolean prevHasId = false;

  /**
   * Binders run in the order they were added. Each receives the last bound position and returns
   * the last position it used.
   */
  public static interface StatementBinder {
    public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
        throws SQLException, MongoSodaException;
  }

  public SQLStageBuilder appendWhereAndOrderBy(BsonDocument bFilter, int indent)
      throws MongoSodaException {
    OracleDocument odoc = handler.bsonToOsonDocument(bFilter, null, false);
    try {
      boolean strictMode = handler.isCollectionJson23();
      final AndORTree tree = AndORTree.createTree((JsonObject) odoc.getContentAs(JsonObject.class),
          strictMode, handler.isCollectionDualityViewBased());
      tree.generateJsonExists();
      if (tree.hasFilterSpec()) {
        appendNewline(indent);
        sql.append("where ");
        tree.appendFilterSpec(sql, false, JSON_COLUMN_NAME,
                (String) null, isTreatAvailable(handler));
      }
      // This must come after the filter spec and before "order by", so the id list continues the
      // same where clause.
      bindIdValues(tree, indent);
      if (tree.hasOrderBy()) {
        appendNewline(indent);
        sql.append("order by ");
        tree.appendFilterSpecOrderBy(sql, JSON_COLUMN_NAME, null);
      }
      bindValues.add(new StatementBinder() {
        @Override
        public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
            throws SQLException {
          return tree.bind(stmt, index, null);
        }
      });

      return this;
    } catch (QueryException e) {
      throw new MongoSodaException(e);
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }

  private void bindIdValues(final AndORTree tree, int indent) {
    // With no keys, neither SQL nor binders are added.
    if (!tree.hasKeys()) {
      return;
    }
    // Chain onto an existing where clause, or open one when the filter produced none.
    if (tree.hasFilterSpec()) {
      sql.append(" and ");
    } else {
      appendNewline(indent);
      sql.append("where ");
    }
    appendId(ID_COLUMN_NAME);
    sql.append(" in (");
    boolean first = true;
    for (final String key : tree.getKeys()) {
      if (!first) {
        sql.append(", ");
      }
      sql.append("?");
      first = false;
      bindValues.add(new StatementBinder() {
        @Override
        public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
            throws SQLException {
          // The incoming index is the last parameter position already bound. Step to the next one,
          // bind this key there, and return it so the next binder continues from it.
          index += 1;
          stmt.setString(index, key);
          return index;
        }
      });
    }
    sql.append(")");
  }

  private void appendBeginQuery() {
    appendBeginQuery(JSON_COLUMN_NAME);
  }

  private void appendBeginQuery(String... columns) {
    appendBeginQueryName(null, columns);
  }

  private void appendBeginQueryName(String name, String... columns) {
    // The first CTE opens the with clause and later ones are comma-separated. The counter is
    // incremented before naming, so unnamed queries are Q1, Q2 and so on.
    if (queryCount == 0) {
      sql.append("with \n");
    } else {
      sql.append(", \n");
    }
    sql.append('"');
    queryCount++;
    if (name == null) {
      sql.append(WITHPREFIX).append(queryCount);
    } else {
      sql.append(name);
    }
    sql.append("\"");

    sql.append(" (");
    for (int i = 0; i < columns.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }
      appendId(columns[i]);
    }
    sql.append(") as (");
  }

  private void appendEndQuery(boolean newline) {
    appendEndQuery(newline, false);
  }

  private void appendEndQuery(boolean newline, boolean hasId) {
    if (newline) {
      sql.append("\n");
    }
    sql.append(")");
    // This records whether the CTE just closed exposes an ID column. The one-argument form always
    // records false.
    this.prevHasId = hasId;
  }

  private void appendSelectFrom(int indent, BsonValue hint, int queryRef) throws MongoSodaException {
    appendNewline(indent);
    sql.append("select ");
    appendHint(hint);
    appendId(JSON_COLUMN_NAME);
    appendFromClause(indent, queryRef);
  }

  private void appendFromClause(int indent) {
    // Called inside a CTE body after appendBeginQuery has incremented the count, this names the
    // previous CTE. For example, the body of Q3 reads from Q2.
    appendFromClause(indent, queryCount - 1);
  }

  private void appendFromClause(int indent, int query) {
    // With indent 0, neither a newline nor a space is written before "from".
    if (indent > 0) {
      appendNewline(indent);
    }
    sql.append("from ");
    appendQueryNameAsId(query);
    sql.append(" ").append(SUBQUERY_ALIAS);
  }

  /**
   * Appends the given identifier to the end of the SQL being built. The
   * identifier is validated first and, if valid, appended in double quotes.
   * 
   * @param identifier the identifier to be appended to the SQL being built
   * @return an AddStageResult instance containing the status of identifier
   *         validation
   */
  private AddStageResult appendId(String identifier) {
    return appendId(identifier, sql);
  }


  /**
   * Appends the given identifier to the end of the supplied StringBuilder. The
   * identifier is validated first and, if valid, appended in double quotes.
   * 
   * @param identifier the identifier to be appended to the Stringbuilder
   * @param builder    the Stringbuilder to be used to append the identifier to
   * @return an AddStageResult instance containing the status of identifier
   *         validation
   */
  public AddStageResult appendId(String identifier, StringBuilder builder) {
    // An identifier that fails validation is not appended at all. Only the returned result shows
    // that it was dropped.
    AddStageResult result = validateSqlQuotedIdentifier(identifier);
    if (result.success()) {
      builder.append("\"").append(identifier).append("\"");
    }
    return result;
  }

  private void appendQueryNameAsId(int id) {
    sql.append("\"").append(WITHPREFIX).append(id).append("\"");
  }

  private void appendQueryNameAsId() {
    // This names the most recently begun query.
    sql.append("\"").append(WITHPREFIX).append(queryCount).append("\"");
  }

  private void appendNewline(int indent) {
    sql.append("\n");
    // Each indent level adds two spaces.
    for (int i = 0; i < indent; i++) {
      sql.append("  ");
    }
  }

  private boolean isSimpleExpression(MongoExpression expr) {
    return isSimpleExpression(expr, false);
  }

  private boolean isSimpleExpression(MongoExpression expr,
      MongoExpressionSqlTranslator.TranslationContext ctx) {
    return isSimpleExpression(expr, false, ctx);
  }

  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly) {
    return isSimpleExpression(expr, selfOnly, null);
  }

  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly,
      MongoExpressionSqlTranslator.TranslationContext ctx) {
    // Without a context the expression is checked as not being in a predicate.
    return isSimpleExpression(expr, selfOnly, (ctx != null ? ctx.isInPredicate : false));
  }

  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly,
      boolean isInPredicate) {
    MongoExpression.ExpressionType type = expr.getExpressionType();
    // Once a boolean or comparison op is reached, its whole subtree is checked under predicate
    // rules.
    if (isInPredicate || type == MongoExpression.ExpressionType.BOOLEAN_OP
        || type == MongoExpression.ExpressionType.COMP_OP) {
      isInPredicate = true;
    }
    // Expressions of these kinds, or with these op codes, are never treated as simple. Op code 12
    // of ARRAY_OP is excluded only on 23ai or newer.
    if ((type == MongoExpression.ExpressionType.ARRAY_OP
        && (expr.getOpType() == 0 || expr.getOpType() == 4
            || expr.getOpType() == 8 || expr.getOpType() == 3
            || expr.getOpType() == 2 || expr.getOpType() == 14
            || expr.getOpType() == 15 || expr.getOpType() == 1
            || expr.getOpType() == 9 || expr.getOpType() == 11
            || expr.getOpType() == 7
            || (is23aiOrNewer() && expr.getOpType() == 12)))
        || (type == MongoExpression.ExpressionType.CONVERT_OP
            && (expr.getOpType() == 1 || expr.getOpType() == 10))
        || (type == MongoExpression.ExpressionType.COMP_OP
            && expr.getOpType() == 0)
        || (type == MongoExpression.ExpressionType.STRING_OP
            && (expr.getOpType() == 3
                || expr.getOpType() == 15))
        || type == MongoExpression.ExpressionType.ACCUMULATE_OP
        || type == MongoExpression.ExpressionType.LET_OP
        || type == MongoExpression.ExpressionType.SET_OP
        || type == MongoExpression.ExpressionType.COND_OP
        || type == MongoExpression.ExpressionType.SWITCH_OP
        || type == MongoExpression.ExpressionType.MERGE_OBJ
        || type == MongoExpression.ExpressionType.SORT_ARRAY_OP
        || type == MongoExpression.ExpressionType.RAND_OP) {
      return false;
    }

    // Inside a predicate, array and object constructors and CONVERT_OP code 9 are not simple.
    if (isInPredicate && !isAllowedInPredicate(expr)) {
      return false;
    }

    // With selfOnly set, only this node is checked. Otherwise every non-null child must also be
    // simple, and the predicate flag is passed down.
    if (!selfOnly) {
      for (MongoExpression child : expr.getChildExpressions()) {
        if (child == null) {
          continue;
        }
        if (!isSimpleExpression(child, false, isInPredicate)) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean isAllowedInPredicate(MongoExpression expr) {
    MongoExpression.ExpressionType type = expr.getExpressionType();

    if ((type == MongoExpression.ExpressionType.ARRAY_EXPR
        || type == MongoExpression.ExpressionType.OBJ_EXPR)
        || (type == MongoExpression.ExpressionType.CONVERT_OP
            && expr.getOpType() == 9)) {
      return false;
    }
    return true;
  }

  private class MongoExpressionSqlTranslator {

    private class TranslationContext {

      private TranslationContext parent;
      private MongoExpression expr;
      private int indent;
      private String tmpVar;
      private Map<Integer, String> childTmpVars;
      private String reuseTmpVar;
      private Map<String, String> exprVarsMap;
      private BindType bindType;
      private boolean isInPredicate = false;

      /**
       * True when no child needed its own temp variable.
       */
      private boolean allChildrenSimple() {
        return childTmpVars == null || childTmpVars.isEmpty();
      }
    }

    private List<ExpressionBind> exprBindValues;
    private int topIndent;
    private int tmpCount;
    private Deque<TranslationContext> contextStack;

    private void init(int indent) {
      exprBindValues = new ArrayList<ExpressionBind>();
      contextStack = new ArrayDeque<TranslationContext>();
      topIndent = indent;
      tmpCount = 0;
    }

    private List<ExpressionBind> getBindValues() {
      return exprBindValues;
    }

    private TranslationContext createNewContext(MongoExpression expr,
        TranslationContext parentCtx) {
      TranslationContext newCtx = new TranslationContext();
      newCtx.parent = parentCtx;
      newCtx.expr = expr;
      // The root context takes the top indent and JSON binding. Children inherit indent and bind
      // type from their parent, and they are in a predicate if the parent is or if they are a
      // boolean or comparison op.
      if (parentCtx == null) {
        newCtx.indent = topIndent;
        newCtx.bindType = BindType.JSON;
        if (expr.getExpressionType() == MongoExpression.ExpressionType.BOOLEAN_OP
            || expr.getExpressionType() == MongoExpression.ExpressionType.COMP_OP) {
          newCtx.isInPredicate = true;
        }
      } else {
        newCtx.indent = parentCtx.indent;
        // A parent's reuse variable becomes the child's tmpVar, so the child's reserveTmpVar
        // returns that name instead of reserving a new one.
        if (parentCtx.reuseTmpVar != null) {
          newCtx.tmpVar = parentCtx.reuseTmpVar;
        }
        newCtx.bindType = parentCtx.bindType;
        if (parentCtx.isInPredicate
            || expr.getExpressionType() == MongoExpression.ExpressionType.BOOLEAN_OP
            || expr.getExpressionType() == MongoExpression.ExpressionType.COMP_OP) {
          newCtx.isInPredicate = true;
        }
      }
      // The context is pushed here and popped by translateExprInternal. If an exception leaves
      // entries behind, translateExpr starts the next call with a fresh stack.
      contextStack.addFirst(newCtx);
      return newCtx;
    }

    private TranslationContext getCurrentContext() {
      return contextStack.peekFirst();
    }

    private TranslationContext removeCurrentContext() {
      return contextStack.removeFirst();
    }

    private String reserveTmpVar(TranslationContext ctx) {
      return reserveTmpVar(ctx, false); // By default, the tmp var is kept on the context
    }

    /**
     * Returns the temporary variable that is reserved for use in the SQL
     * expression that is being parsed.
     * 
     * @param ctx   the context under which the translation is being performed
     * @param local indication of whether the temporary variable being requested is
     *              only for the local usage within the current context
     * @return the temporary variable reserved for use in the context
     */
    private String reserveTmpVar(TranslationContext ctx, boolean local) {
      // A non-local request returns the name already held by the context. Otherwise names run
      // "$tmp", "$tmp1", "$tmp2" and so on from one counter shared by the whole translation. Local
      // names are never stored, so every local request gets a new one.
      if (!local && ctx.tmpVar != null) {
        return ctx.tmpVar;
      }
      String tmpVar = "$tmp";
      if (tmpCount > 0) {
        tmpVar = tmpVar + String.valueOf(tmpCount);
      }
      tmpCount++;
      if (!local) {
        ctx.tmpVar = tmpVar;
      }
      return tmpVar;
    }

    private SQLStageBuilder.AddStageResult translateExpr(MongoExpression expr) {
      try {
        // Only the context stack and temp counter are reset here. The bind list from init keeps
        // growing across calls, so $b numbering continues from earlier translations.
        contextStack = new ArrayDeque<TranslationContext>();
        tmpCount = 0;
        translateExprInternal(expr);
      } catch (Exception e) {
        // Any exception becomes a failed result carrying its message.
        return SQLStageBuilder.this.failure(e.getMessage());
      }
      return SQLStageBuilder.this.success();
    }

    private TranslationContext translateExprInternal(MongoExpression expr)
        throws MongoSodaException {
      TranslationContext parentCtx = getCurrentContext();
      TranslationContext ctx = createNewContext(expr, parentCtx);
      boolean postVisitRequired = doPreVisit(expr, ctx);
      switch (expr.getExpressionType()) {
        case LITERAL:
          translateLiteral((MongoLiteralOp) expr, ctx);
          break;
        case PATH_EXPR:
          translatePathExpr((MongoPathExpr) expr, ctx);
          break;
        case ACCUMULATE_OP:
          translateAccumulateOp((MongoAccumulateOp) expr, ctx);
          break;
        case ARRAY_EXPR:
          translateArrayExpr((MongoArrayExpr) expr, ctx);
          break;
        case ARRAY_OP:
          translateArrayOp((MongoArrayOp) expr, ctx);
          break;
        case BOOLEAN_OP:
          translateBooleanOp((MongoBooleanOp) expr, ctx);
          break;
        case COMP_OP:
          translateCompOp((MongoCompOp) expr, ctx);
          break;
        case COND_OP:
          translateCondOp((MongoCondOp) expr, ctx);
          break;
        case CONVERT_OP:
          translateConvertOp((MongoConvertOp) expr, ctx);
          break;
        case DATE_PARTS_OP:
          translateDatePartsOp((MongoDatePartsOp) expr, ctx);
          break;
        case IF_NULL_OP:
          translateIfNullOp((MongoIfNullOp) expr, ctx);
          break;
        case LET_OP:
          translateLetOp((MongoLetOp) expr, ctx);
          break;
        case MERGE_OBJ:
          translateMergeObj((MongoMergeObjectOp) expr, ctx);
          break;
        case NUMERIC_OP:
          translateNumericOp((MongoNumericOp) expr, ctx);
          break;
        case NUMERIC_1_OP:
          translateNumeric1Op((MongoNumeric1Op) expr, ctx);
          break;
        case OBJ_EXPR:
          translateObjectExpr((MongoObjectExpr) expr, ctx);
          break;
        case OBJ_TO_ARRAY:
          translateObjectToArrayOp((MongoObjectToArrayOp) expr, ctx);
          break;
        case RAND_OP:
          translateRandOp((MongoRandOp) expr, ctx);
          break;
        case SET_OP:
          translateSetOp((MongoSetOp) expr, ctx);
          break;
        case SORT_ARRAY_OP:
          translateSortArrayOp((MongoSortArrayOp) expr, ctx);
          break;
        case STRING_OP:
          translateStringOp((MongoStringOp) expr, ctx);
          break;
        case SWITCH_OP:
          translateSwitchOp((MongoSwitchOp) expr, ctx);
          break;
        case TRIM_STRING_OP:
          translateTrimStringOp((MongoTrimStrOp) expr, ctx);
          break;
        default:
          throw exprNotSupported(expr);
      }
      // Post-visit runs only when pre-visit asked for it, after this node's SQL is written and
      // before its context is popped.
      if (postVisitRequired) {
        doPostVisit();
      }
      // The popped context is returned so the caller can read what the child reserved, such as its
      // tmpVar.
      return removeCurrentContext();
    }

    private MongoSodaException exprNotSupported(MongoExpression expr) throws MongoSodaException {
      // The error names the operator when there is one, and the expression type otherwise.
      if (expr.getOp() != null) {
        return new MongoSodaException(MongoMessage.PSH_OP_NOT_SUPPORT.get(expr.getOp()));
      } else {
        return new MongoSodaException(
            MongoMessage.PSH_EXPR_NOT_SUPPORT.get(expr.getExpressionType()));
      }
    }

    private void translateLetOp(MongoLetOp letOp, TranslationContext ctx)
        throws MongoSodaException {
      // There is one child per variable followed by the "in" expression, so children.length equals
      // vars.length + 1.
      MongoExpression[] children = letOp.getChildExpressions();
      String[] vars = letOp.getVarNames();

      beginOpComment("$let", false, true, ctx.indent);
      String tmpVar = reserveTmpVar(ctx);
      List<String> localTmpVars = new ArrayList<String>();
      for (int i = 0; i < vars.length; i++) {
        String localTmpVar = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
        localTmpVars.add(localTmpVar);
      }
      // The names are registered only after every definition has been appended. No definition is
      // translated with this $let's own names in scope, but the final "in" expression is.
      for (int i = 0; i < vars.length; i++) {
        addExprVar(vars[i], localTmpVars.get(i), ctx);
      }
      String inTmpVar = appendChildAsNewTmpVar(children[children.length - 1], children.length - 1,
          ctx, false, true);
      // The $let's value is the value of its "in" expression, copied into this context's temp
      // variable.
      sql.append("set '").append(tmpVar).append("' = PATH '").append(inTmpVar).append("'");
      endOpComment("$let", true, false, ctx.indent);
    }

    private void translateLiteral(MongoLiteralOp literalOp, TranslationContext ctx) {
      BsonValue value = literalOp.getValue();
      // A null literal is written inline and gets no bind entry.
      if (value.isNull()) {
        sql.append("null");
      } else {
        exprBindValues.add(new ExpressionBind(value, ctx.bindType));
        // The placeholder number is the 1-based position in the bind list. For example, the third
        // bound literal is written as $b3.
        sql.append("$b" + exprBindValues.size());
      }
    }

    private void translatePathExpr(MongoPathExpr pathExpr, TranslationContext ctx)
        throws MongoSodaException {
      String[] steps = pathExpr.getSteps();
      String var = pathExpr.getVariable();
      // ROOT always writes the document root. CURRENT uses a registered variable if there is one,
      // and "$" otherwise. Any other variable must already be registered, or the error reports it
      // as "$$name".
      switch (var) {
        case "ROOT":
          sql.append("$");
          break;
        case "CURRENT":
          // for agg variables, append the variable
          String current = lookupExprVar("CURRENT", ctx);
          if (current != null) {
            sql.append(current);
          } else {
            // append non agg variable path
            sql.append("$");
          }
          break;
        default:
          // for agg variables, append the variable
          String varValue = lookupExprVar(var, ctx);
          if (varValue == null) {
            throw new MongoSodaException(MongoMessage.RR_VAR_NOT_SUPPORTED.get("$$" + var));
          }
          sql.append(varValue);
          break;
      }
      // Each step is appended after a dot, in order.
      for (int i = 0; i < steps.length; i++) {
        sql.append(".");
        SQLStageBuilder.this.appendQuotedPathIdentifier(steps[i]);
      }
    }
  }

  enum BindType {
    SQL, JSON
  }

  /**
   * This pairs a literal value with the bind type of the context it was translated in.
   */
  private static class ExpressionBind {
    BsonValue bindValue;
    BindType bindType;

    ExpressionBind(BsonValue bindValue, BindType bindType) {
      this.bindValue = bindValue;
      this.bindType = bindType;
    }

  }

}
