package oracle.ml.agg;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoCondOp;
import oracle.ml.agg.expr.MongoConvertOp;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoMergeObjectOp;
import oracle.ml.agg.expr.MongoSortArrayOp;
import oracle.ml.agg.expr.MongoSwitchOp;
import org.bson.BsonValue;

public class SQLStageBuilder {
  
  private StringBuilder sql;

  private class MongoExpressionSqlTranslator {

    private class TranslationContext {

      private TranslationContext parent;
      private MongoExpression expr;
      private int indent;
      private String tmpVar;
      /**
       * Maps a child index to the name of the variable already holding that child's value.
       */
      private Map<Integer, String> childTmpVars;
      private String reuseTmpVar;
      private Map<String, String> exprVarsMap;
      private BindType bindType;
      private boolean isInPredicate = false;

      /**
       * Also true when the map was never created.
       */
      private boolean allChildrenSimple() {
        return childTmpVars == null || childTmpVars.isEmpty();
      }

    }

    private void translateCondOp(MongoCondOp condOp, TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = condOp.getChildExpressions();
      MongoExpression.ExpressionType type = children[0].getExpressionType();
      // A literal or path operand is already a JSON path boolean; any other operand is an
      // expression result and is wrapped in an @? filter.
      boolean toBoolean = type == MongoExpression.ExpressionType.LITERAL ||
                          type == MongoExpression.ExpressionType.PATH_EXPR;
      
      sql.append(toBoolean ? "case when '" : "case when '@?(");
      appendBooleanOperand(children[0], 0, ctx, false);
      sql.append(toBoolean ? "'" : ")'");
      appendNewline(ctx.indent);

      sql.append("then (");
      ctx.indent++;
      // Passing ctx.tmpVar as the reuse target makes the then branch assign into the parent's
      // existing result variable when there is one; otherwise a fresh one is reserved and adopted
      // below.
      String thenTmpVar = appendChildAsNewTmpVar(children[1], 1, ctx, false, false, -1, ctx.tmpVar);
      sql.append(")");
      if (ctx.tmpVar == null) {
        ctx.tmpVar = thenTmpVar;
      }

      if (children.length > 2) {
        appendNewline(ctx.indent - 1);
        sql.append("else (");
        // The else branch writes into the then branch's variable, so both arms leave their result
        // in one name that the caller reads back as ctx.tmpVar.
        appendChildAsNewTmpVar(children[2], 2, ctx, false, false, -1, thenTmpVar);
        sql.append(")");
      }
      sql.append(" end");
      ctx.indent--;
    }

    private void translateSwitchOp(MongoSwitchOp switchOp,
                                   TranslationContext ctx) throws MongoSodaException {

      MongoExpression[] children = switchOp.getChildExpressions();
      MongoExpression defaultExpr = children[children.length - 1];
      String tmpVar = reserveTmpVar(ctx);

      beginOpComment("$switch", false, true, ctx.indent);

      // Children come in condition/result pairs followed by the default, so i also advances inside
      // the body to step over each pair.
      for (int i = 0; i < children.length - 1; i++) {
        sql.append(i == 0 ? "case when '" : "     when '");
        visitChild(children[i], i, ctx);
        // A condition held in a variable is a JSON value and has to be compared with true.
        if (ctx.childTmpVars.get(i) != null) {
          sql.append(" == true");
        }
        i++;
        sql.append("'");
        appendNewline(ctx.indent);
        sql.append("     then (set '").append(tmpVar).append("' = ");
        appendChildAsPath(children[i], i, ctx);
        sql.append(")");
        appendNewline(ctx.indent);
      }
      if (defaultExpr != null) {
        sql.append("else (set '").append(tmpVar).append("' = ");
        appendChildAsPath(defaultExpr, children.length - 1, ctx);
        sql.append(") end");
      }

      endOpComment("$switch", true, false, ctx.indent);
    }

    private void translateConvertOp(MongoConvertOp convertOp,
                                    TranslationContext ctx) throws MongoSodaException {
      
      MongoExpression[] children = convertOp.getChildExpressions();
      switch (convertOp.getOpType()) {

        case 1: {
          /* true if the input is numeric, false otherwise */
          String tmpVar = reserveTmpVar(ctx);
          // The input is copied into the result variable first so its type can be tested, and is
          // then overwritten with the boolean.
          sql.append("set '").append(tmpVar).append("' = ");
          appendChildAsPath(children[0], 0, ctx);
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("case when '$?(").append(tmpVar)
              .append(".type() in (\"number\", \"double\", \"float\"))'");
          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append(is23aiOrNewer() ? "' = PATH 'true')" : "' = json_scalar(true))");
          appendNewline(ctx.indent);
          sql.append("else (set '").append(tmpVar).append(is23aiOrNewer() ? "' = PATH 'false') end" : "' = json_scalar(false)) end");
          break;
        }
        case 2: {
          sql.append("toBoolean(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"lax\")");
          break;
        }
        case 3: {
          sql.append("toDateTime(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        }
        case 5: {
          sql.append("double(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        }
        case 8: {
          sql.append("toBinary(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"id\")");
          break;
        }
        case 9: {
          // Inside a predicate the string result has to live in a variable assigned through PATH;
          // elsewhere it is emitted inline.
          if (ctx.isInPredicate) {
            String tmpVar = reserveTmpVar(ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '");
          }
          sql.append("string(");
          visitChild(children[0], 0, ctx);
          sql.append(ctx.isInPredicate ? ")'" : ")");
          break;
        }
        case 10: {
          /* map the JSON type name of the input to its BSON type name */
          String tmpVar = reserveTmpVar(ctx);
          // The input is evaluated once into a local variable so that type2 and length read the
          // same value.
          String localTmpVar = reserveTmpVar(ctx, true);
          sql.append("set '").append(localTmpVar).append("' = PATH '");
          visitChild(children[0], 0, ctx);
          sql.append("',");
          appendNewline(ctx.indent);
          sql.append("set '").append(tmpVar).append("' = PATH 'decode(type2(")
             .append(localTmpVar).append("),\"boolean\",\"bool\",");
          appendNewline(ctx.indent + 1);
          // Binary "id" values of exactly 12 bytes report as objectId; any other length reports as
          // binData.
          sql.append("\"id\", decode(length(").append(localTmpVar).append(", \"bytes\"), 12, \"objectId\",\"binData\"),");
          appendNewline(ctx.indent + 1);
          sql.append("\"float\", \"double\", \"daysecondInterval\", \"string\",");
          appendNewline(ctx.indent + 1);
          sql.append("\"yearmonthInterval\", \"string\", \"timestamp\", \"date\",");
          appendNewline(ctx.indent + 1);
          // Any type name not listed is passed through unchanged as the last decode argument.
          sql.append("\"binary\", \"binData\", \"timestamp with time zone\", \"date\", type2(")
             .append(localTmpVar).append("))'");
          break;
        }
        default: {
            throw exprNotSupported(convertOp);
        }
      }
    }

    private void translateMergeObj(MongoMergeObjectOp mergeObj, TranslationContext ctx)
        throws MongoSodaException {
        MongoExpression[] children = mergeObj.getChildExpressions();
        String tmpVar = reserveTmpVar(ctx);
        // Starts from an empty object, so zero children produce {}; each child is then merged in
        // order.
        sql.append("set '").append(tmpVar).append("' = PATH 'newObject()'");
        for (int i = 0; i < children.length; i++) {
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("merge '").append(tmpVar).append("' = ");
          appendChildAsPath(children[i], i, ctx);
          sql.append(" ignore on empty");
        }
    }

    private void translateSortArrayOp(MongoSortArrayOp sortArrayOp,
                                      TranslationContext ctx)
        throws MongoSodaException {
      MongoExpression[] children = sortArrayOp.getChildExpressions();
      BsonValue sortBy = sortArrayOp.getSortBy();
      String tmpVar = reserveTmpVar(ctx);
      sql.append("set '").append(tmpVar).append("' = ");
      appendChildAsPath(children[0], 0, ctx);
      sql.append(",");
      appendNewline(ctx.indent);
      sql.append("sort '").append(tmpVar).append("' ");
      // A numeric sort spec sorts the whole element: a positive value gives asc, while zero or a
      // negative value gives desc.
      if (sortBy.isNumber()) {
        sql.append(sortBy.asNumber().intValue() > 0 ? "asc" : "desc");
      } else {
        sql.append("order by ");
        // A document spec becomes one '$.key' term per entry, in document order. asDocument throws
        // for a spec that is neither a number nor a document.
        Set<Map.Entry<String, BsonValue>> sortEntries = sortBy.asDocument().entrySet();
        boolean first = true;
        for (Map.Entry<String, BsonValue> entry:sortEntries) {
          String key = entry.getKey();
          boolean ascending = entry.getValue().asNumber().intValue() > 0;
          if (first) {
            first = false;
          } else {
            sql.append(", ");
          }
          sql.append("'$.").append(key)
              .append(ascending ? "' asc" : "' desc");
        }
      }
      if (is23aiOrNewer()) {
        sql.append(" null on missing ignore on empty");
      }
    }

    /**
     * Null or missing input yields JSON null. The else branch is left open, so the caller must
     * close it with ")" and end.
     */
    private void appendNullInputCheck(String tmpVar, String inputTmpVar, TranslationContext ctx) {
      sql.append("case when '").append(inputTmpVar).append(" == null || !exists(")
         .append(inputTmpVar).append(".asis())'");
      appendNewline(ctx.indent);
      sql.append("then ( set '").append(tmpVar).append("' = path 'null')");
      appendNewline(ctx.indent);
      sql.append("else (");
    }
    
    private void appendArrayInputCheck(String opName, String tmpVar, String inputTmpVar, TranslationContext ctx) {
      // The check passes when unwrap gives null, by way of nvl. The null check that follows leaves
      // a case branch open for the caller.
      sql.append("check 'nvl(unwrap(").append(inputTmpVar).append("), true)' else '");
      sql.append(MongoMessage.PSH_OP_NON_ARRAY_INPUT.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(ctx.indent);
      appendNullInputCheck(tmpVar, inputTmpVar, ctx);
    }

    private void appendArrayInputCheck(String opName, String tmpVar, TranslationContext ctx) {
      sql.append("check '").append(tmpVar).append(".type() == \"array\"' else '");
      sql.append(MongoMessage.PSH_OP_NON_ARRAY_INPUT.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(ctx.indent);
    }
    
    /**
     * Accepts only a non-null JSON number that is zero or greater; anything else raises the
     * invalid-arguments message.
     */
    private void appendIntegerInputCheck(String opName, String tmpVar, int indent) {
      sql.append("check '").append(tmpVar).append(" != null && ").append(tmpVar)
         .append(".type() == \"number\" && ").append(tmpVar).append(" >= 0' else '");
      sql.append(MongoMessage.PSH_OP_INVALID_ARGS.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(indent);

    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx) throws MongoSodaException {
      visitChild(child, childIdx, ctx, false);
    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses) throws MongoSodaException {
      visitChild(child, childIdx, ctx, parentheses, false);
    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses,
                            boolean forceTmpVar) throws MongoSodaException {
      visitChild(child, childIdx, ctx, parentheses, forceTmpVar, null);

    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses,
                            boolean forceTmpVar,
                            String jtOp) throws MongoSodaException {
      // A child already materialized into a variable is referenced by name instead of being
      // translated a second time. The childTmpVars map must already exist here.
      String childTmpVar = ctx.childTmpVars.get(childIdx);
       if (childTmpVar != null) {
        if (forceTmpVar) {
          sql.append("set '").append(ctx.tmpVar).append("' = PATH '");
        }
        sql.append(childTmpVar);
      } else {
        
        // With forceTmpVar, a non-literal, non-path child is first assigned to its own new
        // variable and then copied into ctx.tmpVar with jtOp, which defaults to set. A literal or
        // path is assigned to ctx.tmpVar directly.
        if (forceTmpVar) {
          if (child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
             child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {  
            childTmpVar = reserveTmpVar(ctx, true);
            ctx.childTmpVars.put(childIdx, childTmpVar);
            sql.append("set '").append(childTmpVar).append("' = PATH '");
          } else {
            sql.append(jtOp != null ? jtOp : "set").append(" '").append(ctx.tmpVar).append("' = PATH '");
          }
        }
        
        if (parentheses && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append("(");
        }
        translateExprInternal(child);
        if (parentheses && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append(")");
        }
        
        if (forceTmpVar && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append("',");
          appendNewline(ctx.indent);
          sql.append(jtOp != null ? jtOp : "set").append(" '").append(ctx.tmpVar).append("' = PATH '")
             .append(childTmpVar);
        }
      }
    }
    
    private void setChildrenTmpVars(MongoExpression[] children, TranslationContext parentCtx) throws MongoSodaException {

      if (parentCtx.childTmpVars == null) {
        parentCtx.childTmpVars = new HashMap<>();
      }
      boolean first = true;
      MongoExpression parent = parentCtx.expr;

      for (int i = 0; i < children.length; i++) {
        MongoExpression child = children[i];

        if (child == null) {
          continue;
        } else if (hasNestedPath(parent)) {
          return;
        } else if (isCondOp(parent) && i > 0) {
          return;
        } else if (isLetOp(parent)) {
          return;
        } else if (isIndexOfArray(parent) && i > 1) {
          return;
        } else if (isIndexOfCPOp(parent)) {
          return;
        }

        // Only non-simple children are materialized. The first one also reserves the parent's own
        // result variable, so it is named before any child text is emitted; later ones are
        // separated by commas.
        if (!isSimpleExpression(child, false, parentCtx.isInPredicate)) {
          if (first) {
            first = false;
            reserveTmpVar(parentCtx);
          } else {
            sql.append(",");
            appendNewline(parentCtx.indent);
          }
          TranslationContext childCtx = translateExprInternal(child);
          parentCtx.childTmpVars.put(i, childCtx.tmpVar);
        }
      }
    }

    private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean newlineBefore, boolean newLineAfter) throws MongoSodaException {
      return appendChildAsNewTmpVar(child, childIdx, parentCtx, newlineBefore, newLineAfter, -1, null);
    }

    private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean newlineBefore, boolean newLineAfter,
                                          int indentOverride, String reuseTmpVar) throws MongoSodaException {
      return appendChildAsNewTmpVar(child, childIdx, parentCtx, false,
                                    newlineBefore, newLineAfter, indentOverride, reuseTmpVar);
    }

   private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean forceNonSimple, boolean newlineBefore, boolean newLineAfter,
                                          int indentOverride, String reuseTmpVar) throws MongoSodaException {
      int originalIndent = -1;
      if (indentOverride >= 0) {
        originalIndent = parentCtx.indent;
        parentCtx.indent = indentOverride;
      }

      if (newlineBefore) {
        sql.append(",");
        appendNewline(parentCtx.indent);
      }

      // The first reuse variable set on the context is kept; later ones do not replace it.
      if (reuseTmpVar != null && parentCtx.reuseTmpVar == null) {
        parentCtx.reuseTmpVar = reuseTmpVar;
      }

      String result;

      // A simple child is assigned into the reuse variable if one was given, else into a freshly
      // reserved one. A childIdx below zero means the variable is not recorded in childTmpVars.
      if (!forceNonSimple && isSimpleExpression(child, false, parentCtx.isInPredicate)) {
        String childTmpVar = reuseTmpVar != null ? reuseTmpVar : reserveTmpVar(parentCtx, true);
        sql.append("set '").append(childTmpVar).append("' = ");
        appendChildAsPath(child);
        if (childIdx >= 0) {
          parentCtx.childTmpVars.put(childIdx, childTmpVar);
        }
        result = childTmpVar;
      } else {

        if (parentCtx.childTmpVars == null) {
          parentCtx.childTmpVars = new HashMap<>();
        }

        TranslationContext childCtx = translateExprInternal(child);
        if (childIdx >= 0) {
          parentCtx.childTmpVars.put(childIdx, childCtx.tmpVar);
        }
        result = childCtx.tmpVar;
      }

      // The saved indent is restored only on this path; without newLineAfter the override stays on
      // the parent context.
      if (newLineAfter) {
        sql.append(",");
        appendNewline(parentCtx.indent);
        if (indentOverride >= 0) { /* reset the indent if needed */
          parentCtx.indent = originalIndent;
        }
      }

      return result;
    }

    private void appendBooleanOperand(MongoExpression child, int childIdx, TranslationContext ctx) throws MongoSodaException {
      appendBooleanOperand(child, childIdx, ctx, true);
    }

    private void appendBooleanOperand(MongoExpression child, int childIdx, TranslationContext ctx,
                                     boolean parentheses) throws MongoSodaException {

      // Before 23ai a materialized child is compared with == true. On 23ai it falls through to the
      // toBoolean branch.
      if (!is23aiOrNewer() && (ctx.childTmpVars.get(childIdx) != null)) {
        if (parentheses) {
          sql.append("(");
        }
        visitChild(child, childIdx, ctx);
        sql.append(" == true");
        if (parentheses) {
          sql.append(")");
        }
      } else if (ctx.childTmpVars.get(childIdx) == null &&
                 child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
                 child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          visitChild(child, childIdx, ctx, parentheses);
      } else {
        if (parentheses) {
          sql.append("(");
        }
        sql.append("toBoolean(");
        visitChild(child, childIdx, ctx, parentheses);
        sql.append(", \"lax\") == true");
        if (parentheses) {
          sql.append(")");
        }
      }
    }
  }

}
