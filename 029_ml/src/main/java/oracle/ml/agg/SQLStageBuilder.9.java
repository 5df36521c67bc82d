package oracle.ml.agg;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoExpression;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;
import org.bson.BsonDocument;
import org.bson.BsonValue;

public class SQLStageBuilder {
  private StringBuilder sql;

  private class MongoExpressionSqlTranslator {

    private class TranslationContext {
      private TranslationContext parent;
      private MongoExpression expr;
      private int indent;
      private String tmpVar;
      private Map<Integer, String> childTmpVars;
      private String reuseTmpVar; // to force the use of the given var
                                  // for the immediate expression (not a child)

      private Map<String, String> exprVarsMap;
      private BindType bindType;
      private boolean isInPredicate = false;

      /**
       * A null or empty map means no child needed a temp var.
       */
      private boolean allChildrenSimple() {
        return (this.childTmpVars == null || this.childTmpVars.isEmpty());
      }
    }

    private boolean doPreVisit(MongoExpression expr, TranslationContext context)
        throws MongoSodaException {

      MongoExpression[] children = expr.getChildExpressions();

      // This must run first, because the comma and "set" clause below depend on whether any child
      // got a temp var.
      setChildrenTmpVars(children, context);

      boolean postVisitRequired = false;
      if (!context.allChildrenSimple()) {
        sql.append(",");
        SQLStageBuilder.this.appendNewline(context.indent);
        // A true return leaves "PATH '" open, and the caller must call doPostVisit to close the
        // quote.
        if (SQLStageBuilder.this.isSimpleExpression(expr, true, context)) {
          postVisitRequired = true;
          sql.append("set '").append(context.tmpVar).append("' = PATH '");
        }
      }

      return postVisitRequired;
    }

    private void doPostVisit() {
      sql.append("'");
    }

    private void appendChildAsPath(MongoExpression child) throws MongoSodaException {
      this.appendChildAsPath(child, -1, null); // default context
    }

    /**
     * With a null context the child is translated without visitChild, and childIdx is ignored.
     */
    private void appendChildAsPath(MongoExpression child, int childIdx, TranslationContext context)
        throws MongoSodaException {
      sql.append("PATH '");
      if (context != null) {
        visitChild(child, childIdx, context);
      } else {
        translateExprInternal(child);
      }

      sql.append("'");
    }

    /**
     * Searches from this context out through its parents, so an inner binding hides an outer one
     * of the same name. Returns null when no context has the name.
     */
    private String lookupExprVar(String name, TranslationContext context) {
      if (context == null) {
        return null;
      }

      do {
        if (context.exprVarsMap != null) {
          String var = context.exprVarsMap.get(name);
          if (var != null) {
            return var;
          }
        }

        context = context.parent;
      } while (context != null);

      return null;
    }

    private void addExprVar(String var, String expr, TranslationContext context)
        throws MongoSodaException {

      // Names are checked before the null-context return, so a bad name throws even when nothing
      // gets stored.
      validateVarName(var);

      if (context == null) {
        return;
      }

      if (context.exprVarsMap == null) {
        context.exprVarsMap = new HashMap<String, String>();
      }

      // A repeated name in the same context replaces the earlier entry.
      context.exprVarsMap.put(var, expr);
    }

    // A regular expression for validating identifiers is complicated as the valid set
    // of characters could be huge. For now, we just check for ASCII chars.
    private void validateVarName(String var) throws MongoSodaException
    {
      int len = var.length();
      int cp; // code point
      // The loop steps by code point, so a surrogate pair counts as one character and gets the
      // non-ASCII check.
      for (int i = 0; i < len; i += Character.charCount(cp)) {
        cp = var.codePointAt(i);

        // The first character must be a lowercase ASCII letter or non-ASCII. Uppercase, digits and
        // '_' are allowed only after it.
        if (i == 0) { // first character checking
          if ((cp >= (int) 'a' && cp <= (int) 'z') || cp > 127) {
            continue;
          }
          throw new MongoSodaException(MongoMessage.RR_INVALID_VAR_NAME);
        }

        if (cp == '_' || (cp >= (int) 'A' && cp <= (int) 'Z') || // _ || A-Z
            (cp >= (int) 'a' && cp <= (int) 'z') ||              // a-z
            (cp >= (int) '0' && cp <= (int) '9') || cp > 127) {  // 0-9 || non-ASCII
          continue;
        }

        throw new MongoSodaException(MongoMessage.RR_INVALID_VAR_NAME);
      }
    }

    /**
     * newLine adds a line break before the marker, and indent adds one after it.
     */
    private void beginOpComment(String op, boolean newLine, boolean indent, int indentCount) {
      if (newLine) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }

      sql.append("/* begin " + op + " */");

      if (indent) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }
    }

    private void endOpComment(String op, boolean newLine, boolean indent, int indentCount) {
      if (newLine) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }

      sql.append("/* end " + op + " */");

      if (indent) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }
    }

    /**
     * Map, filter and reduce are the array ops, by opType code, that count as having a nested
     * path.
     */
    private boolean hasNestedPath(MongoExpression expr) {
      return (isMapOp(expr) || isFilterOp(expr) || isReduceOp(expr));
    }

    private boolean isMapOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 4);
    }

    private boolean isFilterOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 0);
    }
    
    private boolean isReduceOp(MongoExpression expr) {
      return (expr != null
        && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
        && expr.getOpType() == 7);
    }

    private boolean isCondOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.COND_OP);
    }

    private boolean isLetOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.LET_OP);
    }

    private boolean isIndexOfArray(MongoExpression expr) {
      return (expr != null
          && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 2);
    }

    private boolean isIndexOfCPOp(MongoExpression expr) {
      return (expr != null
          && expr.getExpressionType() == MongoExpression.ExpressionType.STRING_OP
          && expr.getOpType() == 3);
    }
  }

  public static interface StatementBinder {
    public int bind(OraclePreparedStatement stmt, int startBindPos, MongoSodaHandler sh)
        throws SQLException, MongoSodaException;
  }


  /**
   * Non-document values are wrapped under key "x" and then unwrapped, because only a whole
   * BsonDocument goes through bsonToOsonDocument. OracleException is rethrown as
   * MongoSodaException.
   */
  public static OracleJsonValue convertBsonValueToOsonValue(BsonValue value, MongoSodaHandler sh)
      throws MongoSodaException {
    try {
      if (value.isDocument()) {
        OracleDocument oval = sh.bsonToOsonDocument(value.asDocument(), null, false);

        return oval.getContentAs(OracleJsonValue.class);
      } else {
        BsonDocument wrapperDoc = new BsonDocument();

        wrapperDoc.put("x", value);

        OracleDocument wrapper = sh.bsonToOsonDocument(wrapperDoc, null, false);

        OracleJsonObject ow = wrapper.getContentAs(OracleJsonObject.class);

        return (OracleJsonValue) ow.get("x");
      }
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }
}
