package oracle.ml.agg;

import java.util.Map;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoAccumulateOp;
import oracle.ml.agg.expr.MongoArrayExpr;
import oracle.ml.agg.expr.MongoBooleanOp;
import oracle.ml.agg.expr.MongoCompOp;
import oracle.ml.agg.expr.MongoDatePartsOp;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoIfNullOp;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoNumeric1Op;
import oracle.ml.agg.expr.MongoNumericOp;
import oracle.ml.agg.expr.MongoObjectExpr;
import oracle.ml.agg.expr.MongoObjectToArrayOp;
import oracle.ml.agg.expr.MongoStringOp;
import oracle.ml.agg.expr.MongoTrimStrOp;

public class SQLStageBuilder {

  /**
   * Shared output buffer; every translate method appends to it in order, so the sequence of
   * appends is the emitted text.
   */
  private StringBuilder sql;

  /**
   * Translates Mongo aggregation expressions into SQL/JSON path text.
   */
  private class MongoExpressionSqlTranslator {

    private void translateAccumulateOp(MongoAccumulateOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();
      MongoStageGroup.MongoAccumulator accum = op.getAccumulator();

      String tmpVar = reserveTmpVar(ctx);
      // A literal null input never reaches the path aggregate: $sum yields 0 and every other
      // accumulator yields null.
      if (children[0].getExpressionType() == MongoExpression.ExpressionType.LITERAL
          && ((MongoLiteralOp) children[0]).getValue().isNull()) {
        sql.append("set '").append(tmpVar).append("' = PATH '");
        // The closing quote is included here because the early return skips the switch that would
        // otherwise close the path string.
        sql.append(accum == MongoStageGroup.MongoAccumulator.$sum? "0'" :"null'");
        return;
      }

      visitChild(children[0], 0, ctx, false, true);

      sql.append("[*]");
      switch (accum) {
        case $sum:
          sql.append(".sum()'");
          // Without this the sum of an empty or all-null array would be null, whereas $sum must
          // give 0.
          sql.append(", ").append(" case when '").append(tmpVar).append(" == null' then (set '").append(tmpVar).append("' = 0) end");
          break;
        case $avg:
          sql.append(".avg()'");
          break;
        case $max:
          sql.append(".max()'");
          break;
        case $min:
          // Nulls are filtered out before the minimum is taken.
          sql.append("?(@ != null).min()'");
          break;
        default:
          throw exprNotSupported(op);
      }
    }

    private void translateArrayExpr(MongoArrayExpr op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] values = op.getChildExpressions();

      // Inside a predicate the array is built into a temp var, so the quoted PATH opened here must
      // be closed by the ")'" at the end.
      if (ctx.isInPredicate) {
        String tmpVar = reserveTmpVar(ctx);
        sql.append("set '").append(tmpVar).append("' = PATH '");
      }

      sql.append("newArray(");
      for (int i = 0; i < values.length; ++i) {
        if (i > 0) {
          sql.append(",");
        }

        visitChild(values[i], i, ctx);
      }
      sql.append(ctx.isInPredicate? ")'" : ")");
    }

    private void translateObjectExpr(MongoObjectExpr op,
        TranslationContext ctx) throws MongoSodaException {

      int i = 0;
      // Same temp-var wrapping as for arrays; the closing quote is appended after the last entry.
      if (ctx.isInPredicate) {
        String tmpVar = reserveTmpVar(ctx);
        sql.append("set '").append(tmpVar).append("' = PATH '");
      }

      sql.append("newObject(");
      for (Map.Entry<String, MongoExpression> entry : op.getEntries()) {
        if (i > 0) {
          sql.append(",");
        }
        // Keys and values alternate as arguments: newObject("a", v1, "b", v2).
        appendQuotedPathIdentifier(entry.getKey());
        sql.append(", ");
        visitChild(entry.getValue(), i, ctx);

        ++i;
      }
      sql.append(ctx.isInPredicate? ")'" : ")");
    }

    private void translateObjectToArrayOp(MongoObjectToArrayOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      sql.append("keyValues(");
      visitChild(children[0], 0, ctx);
      // Each object field becomes an element whose name is under "k" and whose value is under "v".
      sql.append(", \"k\", \"v\")");
    }

    private void translateDatePartsOp(MongoDatePartsOp op,
        TranslationContext ctx) throws MongoSodaException {
      int opType = op.getOpType();
      // Only the format (14) and parse (15) operators are translated here.
      if (opType != 14 && opType != 15) {
        throw exprNotSupported(op);
      }

      String formatString = op.getFormatString();
      MongoExpression dateExpr = op.getChildExpressions()[0];
      // Index 1 is read unconditionally, so the child array needs at least two slots; the second
      // may be null.
      MongoExpression formatExpr = op.getChildExpressions()[1];

      switch (opType) {
      case 14:
        sql.append("formatDate(");
        break;
      case 15:
        sql.append("parseDate(");
        break;
      }

      visitChild(dateExpr, 0, ctx);
      // A non-empty literal format string takes precedence over the format expression; with
      // neither, a one-argument call is emitted.
      if (formatString != null && !formatString.isEmpty()) {
        sql.append(", ");
        appendQuotedPathIdentifier(formatString);
      } else if (formatExpr != null) {
        sql.append(", ");
        visitChild(formatExpr, 1, ctx);
      }
      sql.append(")");
    }

    private void translateIfNullOp(MongoIfNullOp op,
        TranslationContext ctx) throws MongoSodaException {

      MongoExpression[] children = op.getChildExpressions();

      // Children are passed in order, so the first non-null one is the result.
      sql.append("coalesce(");
      for (int i = 0; i < children.length; ++i) {
        if (i > 0) {
          sql.append(", ");
        }

        visitChild(children[i], i, ctx);
      }
      sql.append(")");
    }


    private void translateNumericOp(MongoNumericOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();
      int opType = op.getOpType();

      // These operators use function-call syntax with an optional second argument; the rest are
      // joined infix.
      if (opType == 4
          || opType == 5
          || opType == 7
          || opType == 8
          || opType == 9) {

        switch (opType) {
        case 4:
          sql.append("pow(");
          break;

        case 5:
          sql.append("round(");
          break;
        case 7:
          sql.append("truncate(");
          break;
        case 8:
          sql.append("log(");
          break;
        case 9:
          sql.append("atan2(");
          break;
        }
        visitChild(children[0], 0, ctx);
        if (children.length > 1 && children[1] != null) {
          sql.append(", ");
          visitChild(children[1], 1, ctx);
        }
        sql.append(")");
      } else {

        // Infix form: the operator is chosen only when a second operand is reached, so a single
        // child is written bare.
        for (int i = 0; i < children.length; ++i) {
          if (i > 0) {
            switch (opType) {
              case 0:
                sql.append(" + ");
                break;
              case 1:
                sql.append(" / ");
                break;
              case 2:
                sql.append(" % ");
                break;
              case 3:
                sql.append(" * ");
                break;
              case 6:
                sql.append(" - ");
                break;
              default:
                throw exprNotSupported(op);
            }
          }
          visitChild(children[i], i, ctx, true);
        }
      }
    }

    private void translateNumeric1Op(MongoNumeric1Op op,
        TranslationContext ctx) throws MongoSodaException {
      boolean isLog10op = false;

      MongoExpression child = op.getChildExpressions()[0];
      switch (op.getOpType()) {
        case 0:
          sql.append("abs(");
          break;
        case 1:
          sql.append("ceiling(");
          break;
        case 2:
          sql.append("exp(");
          break;
        case 3:
          sql.append("floor(");
          break;
        case 4:
          sql.append("log(");
          break;
        case 5:
          isLog10op = true;
          sql.append("log(");
          break;
        case 6:
          sql.append("sqrt(");
          break;
        case 7:
          sql.append("sin(");
          break;
        case 8:
          sql.append("cos(");
          break;
        case 9:
          sql.append("tan(");
          break;
        case 10:
          sql.append("asin(");
          break;
        case 11:
          sql.append("acos(");
          break;
        case 12:
          sql.append("atan(");
          break;
        case 13:
          sql.append("sinh(");
          break;
        case 14:
          sql.append("cosh(");
          break;
        case 15:
          sql.append("tanh(");
          break;
        case 16:
          // Degrees to radians as pi/180 * x, closed by the ')' below; 180 becomes
          // 3.14159265358979.
          sql.append("(3.14159265358979/180 * ");
          break;
        case 17:
          // Radians to degrees as 180/pi * x; 3.14159265358979 becomes 180.
          sql.append("(180/3.14159265358979 * ");
          break;
        default:
          throw exprNotSupported(op);
      }

      visitChild(child, 0, ctx);
      // The base is passed as a second argument after the operand, giving log(x,10).
      if (isLog10op) {
        sql.append(",10");
      }
      sql.append(")");
    }

    private void translateStringOp(MongoStringOp op,
        TranslationContext ctx) throws MongoSodaException {
      String opName = op.getOp();
      MongoExpression[] children = op.getChildExpressions();

      switch (op.getOpType()) {
        case 0:
          for (int i = 0; i < children.length; ++i) {
            if (i == 0) {
              sql.append("addStrings(");
            } else {
              sql.append(", ");
            }
            visitChild(children[i], i, ctx);
          }
          sql.append(")");
          break;
        case 11:
          sql.append("lower(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        case 12:
          sql.append("upper(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        case 10:
          // Requires exactly three children: the string, a start and a length.
          sql.append("substr(");
          visitChild(children[0], 0, ctx);
          sql.append(",");
          visitChild(children[1], 1, ctx);
          sql.append(",");
          visitChild(children[2], 2, ctx);
          sql.append(")");
          break;
        case 7:
          sql.append("strcasecmp(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        case 15:{
          beginOpComment(opName, false, true, ctx.indent);

          String tmpVarBS = reserveTmpVar(ctx);
          // The operand is evaluated once into its own temp var, which is then used both in the
          // null check and in the length.
          String localTmpVar = appendChildAsNewTmpVar(children[0], 0, ctx, false, true);
          appendNullInputCheck(tmpVarBS, localTmpVar, ctx);

          appendNewline(ctx.indent+1);
          sql.append("set '").append(tmpVarBS).append("' = PATH 'length(").append(localTmpVar);
          // Length is counted in bytes, not characters.
          sql.append(", \"bytes\")'");

          appendNewline(ctx.indent);
          sql.append(") end");
          endOpComment(opName, true, false, ctx.indent);
          break;}

        case 3:{
          beginOpComment(opName, false, true, ctx.indent);

          String tmpVar = reserveTmpVar(ctx);
          // Room for four operands only, so the operator must have at most four children; the
          // third and fourth are optional.
          String[] localTmpVars = new String[4];
          for (int i = 0; i < children.length; ++i) {
            localTmpVars[i] = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
          }
          // Only the first operand feeds the null-input check; both of the first two must then be
          // strings or the error message is raised.
          appendNullInputCheck(tmpVar, localTmpVars[0], ctx);

          appendNewline(ctx.indent+1);

          sql.append("check '").append(localTmpVars[0]).append(".type() == \"string\" && ").append(localTmpVars[1]).append(".type() == \"string\"' else '");
          sql.append(MongoMessage.PSH_OP_NON_STRING_INPUT.get(new Object[]{opName}));
          sql.append("',");

          appendNewline(ctx.indent+1);
          // Start and end positions are validated as integers only when they are given.
          if (children.length > 2) {
            appendIntegerInputCheck(opName, localTmpVars[2], ctx.indent+1);
          }
          if (children.length > 3) {
            appendIntegerInputCheck(opName, localTmpVars[3], ctx.indent+1);
          }

          sql.append("set '").append(tmpVar).append("' = PATH 'strstr(");
          for (int i = 0; i < children.length; ++i) {
            if (i > 0) {
              sql.append(", ");
            }
            if (i == 3) {
              // The end argument becomes end - start + length(search) - 1; with start 2, end 6 and
              // a 3-character search string it is 6 - 2 + 3 - 1 = 6.
              sql.append(localTmpVars[3]).append("-").append(localTmpVars[2]).append("+").append("length(").append(localTmpVars[1]).append(")-1");
            } else {
              sql.append(localTmpVars[i]);
            }
          }
          sql.append(")'");
          appendNewline(ctx.indent);
          sql.append(") end");
          endOpComment(opName, true, false, ctx.indent);
          break;
        }

        default:
          throw exprNotSupported(op);
      }
    }

    private void translateTrimStringOp(MongoTrimStrOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      switch (op.getOpType()) {
        case 0:
          sql.append("trim(");
          break;
        case 1:
          sql.append("ltrim(");
          break;
        case 2:
          sql.append("rtrim(");
          break;
        default:
          throw exprNotSupported(op);
      }

      visitChild(children[0], 0, ctx);
      // The second operand is optional.
      if (children.length > 1) {
        sql.append(", ");
        visitChild(children[1], 1 , ctx);
      }
      sql.append(")");
    }

    private void translateBooleanOp(MongoBooleanOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      int opType = op.getOpType();
      // Type 2 is unary negation; 0 joins with && and 1 with ||.
      if (opType == 2) {
        sql.append("!");
        appendBooleanOperand(children[0], 0, ctx);
      } else if (opType == 0 || opType == 1) {
        String opStr = opType == 0 ? " && " : " || ";
        for (int i = 0; i < children.length; ++i) {
          if (i > 0) {
            sql.append(opStr);
          }
          appendBooleanOperand(children[i], i, ctx);
        }
      } else {
        throw exprNotSupported(op);
      }
    }

    private void translateCompOp(MongoCompOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      // $cmp emits each operand twice, once for the '>' test and once for the '<' test, so it must
      // not have the first operand written up front.
      if (op.getOpType() != 0) {
        // "$cmp" visits its operands itself.
        visitChild(children[0], 0, ctx);
      }
      switch (op.getOpType()) {
        case 0: {
          beginOpComment("$cmp", false, true, ctx.indent);

          String tmpVar = reserveTmpVar(ctx);
          sql.append("case when '$?(");
          visitChild(children[0], 0, ctx);
          sql.append(" > ");
          visitChild(children[1], 1, ctx);
          sql.append(")'");

          // Must stay balanced with the decrement below so the caller's indent is unchanged.
          ++ctx.indent;

          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append("' = 1)");

          appendNewline(ctx.indent);
          sql.append("when '$?(");
          visitChild(children[0], 0, ctx);
          sql.append(" < ");
          visitChild(children[1], 1, ctx);
          sql.append(")'");

          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append("' = -1)");

          appendNewline(ctx.indent);
          // Reached when neither '>' nor '<' holds, so equal operands give 0.
          sql.append("else (set '").append(tmpVar).append("' = 0) end");

          --ctx.indent;
          endOpComment("$cmp", true, false, ctx.indent);
          break;
        }
        case 1:
          sql.append(" == ");
          visitChild(children[1], 1, ctx);
          break;
        case 2:
          sql.append(" > ");
          visitChild(children[1], 1, ctx);
          break;
        case 3:
          sql.append(" >= ");
          visitChild(children[1], 1, ctx);
          break;
        case 4:
          sql.append(" < ");
          visitChild(children[1], 1, ctx);
          break;
        case 5:
          sql.append(" <= ");
          visitChild(children[1], 1, ctx);
          break;
        case 6:
          sql.append(" != ");
          visitChild(children[1], 1, ctx);
          break;
        default:
          throw exprNotSupported(op);
      }
    }

    private class TranslationContext {
      /** Parent context. */
      private TranslationContext parent;

      /** The expression being translated. */
      private MongoExpression expr;

      /** Indent level */
      private int indent;

      /** Temp var that holds the result of the expression. */
      private String tmpVar;

      /** Temp var names of the children, by child index. */
      private Map<Integer, String> childTmpVars;

      /** Temp var that a wrapped child expression may reuse for its result. */
      private String reuseTmpVar;

      /** Maps path expressions to variable names. */
      private Map<String, String> exprVarsMap;

      /** Bind type for literals. */
      private BindType bindType;

      /** Used to track whether we are translating a predicate path expression. */
      private boolean isInPredicate = false;

      /**
       * True when no child was given its own temp var, including when the map was never created.
       */
      private boolean allChildrenSimple() {
        return childTmpVars == null || childTmpVars.isEmpty();
      }
    }

  }

}
