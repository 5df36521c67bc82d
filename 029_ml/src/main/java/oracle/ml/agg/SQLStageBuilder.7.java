package oracle.ml.agg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.expr.MongoArrayOp;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoObjectExpr;
import oracle.ml.agg.expr.MongoRandOp;
import oracle.ml.agg.expr.MongoSetOp;

/**
 * Builds SQL text by appending to one shared buffer, so the order of calls is the order of the
 * emitted SQL.
 */
public class SQLStageBuilder {

  // Accumulates parts of SQL query built so far
  private StringBuilder sql;

  /**
   * Kind of bind variables to use in generated SQL
   */
  enum BindType {
    SQL,
    JSON
  }

  /**
   * Encapsulates all logic related to translating Mongo expressions to SQL.
   * All state needed for translation is stored inside TranslationContext object.
   */
  private class MongoExpressionSqlTranslator {

    /**
     * Encapsulates SQL translation state during processing one Mongo expression.
     * Keeps links to TranslationContext objects of parent expressions in expression tree,
     * can be used to find information from some parent node in expression hierarchy if needed.
     */
    private class TranslationContext {

      // Parent translation context, or null if this is top-level expression
      private TranslationContext parent;

      // Mongo expression being translated
      private MongoExpression expr;

      // Indentation level to use in generated JSON_TABLE SQL code
      private int indent;

      // SQL temporary variable for result of current Mongo expression
      private String tmpVar;

      // SQL temporary variables for children (allocated on demand)
      private Map<Integer, String> childTmpVars;

      // SQL temporary variable to be re-used in the current context
      private String reuseTmpVar;

      // SQL expressions mapped to names of Mongo expression variables
      private Map<String, String> exprVarsMap;

      // Kind of bind variables to use (SQL or JSON)
      private BindType bindType;

      // Whether the expression appears inside a predicate
      private boolean isInPredicate = false;

      /**
       * A null map means no child temp variable was ever allocated, which counts the same as an
       * empty one.
       */
      private boolean allChildrenSimple() {
        return childTmpVars == null || childTmpVars.isEmpty();
      }
    }

    /**
     * Emits SQL for one array operator into sql, dispatching on getOpType(). Type 6 and any
     * unlisted type throw exprNotSupported. Many branches differ by is23aiOrNewer(): the newer
     * form wraps the work in an array input check and closes it with ") end".
     */
    private void translateArrayOp(MongoArrayOp arrayOp, TranslationContext ctx)
            throws MongoSodaException {
      String opName = arrayOp.getOp();
      MongoExpression[] children = arrayOp.getChildExpressions();
      switch (arrayOp.getOpType()) {
        case 0: {
          beginOpComment("$filter", false, true, ctx.indent);
          MongoExpression input = children[0];
          String as = arrayOp.getName();
          // The "$"-prefixed name is escaped before it is quoted, and it is registered before the
          // condition is translated so the condition can refer to it.
          String asVar = escapeSqlStringLiteral("$" + as);
          addExprVar(as, asVar, ctx);
          MongoExpression cond = children[1];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
          } else {
            indent = ctx.indent + 1;
            // On 23ai and newer, everything up to the closing ") end" sits one level deeper,
            // inside the input check.
            appendArrayInputCheck("$filter", tmpVar, inputTmpVar, ctx);
            appendNewline(indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'newArray()',");
          appendNewline(indent);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          sql.append("set '").append(asVar).append("' = PATH '@'");
          String condTmpVar = appendChildAsNewTmpVar(cond, 1, ctx, true, true, indent + 1, null);
          sql.append("case when '@?(").append(condTmpVar).append(" == true)'");
          appendNewline(indent + 1);
          sql.append("then (append '").append(tmpVar).append("'= PATH '@') end");
          if (!is23aiOrNewer()) {
            sql.append(" )");
          } else {
            appendNewline(indent);
            sql.append(")");
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          // A positive limit trims the filtered array, e.g. limit 3 emits slice(tmp, 0, 3) and
          // keeps the first three matches. Zero or less keeps all matches.
          if (arrayOp.getLimit() > 0) {
            sql.append(",");
            appendNewline(ctx.indent);
            sql.append("set '").append(tmpVar).append("' = PATH '")
                    .append("slice(").append(tmpVar).append(", 0, ")
                    .append(arrayOp.getLimit()).append(")'");
          }
          endOpComment("$filter", true, false, ctx.indent);
          break;
        }
        case 1: {
          // Before 23ai, binds inside this expression are forced to SQL binds.
          if (!is23aiOrNewer()) {
            ctx.bindType = BindType.SQL;
          }
          String tmpVar = reserveTmpVar(ctx);
          String localTmpVar = reserveTmpVar(ctx, true);
          sql.append("set '").append(localTmpVar).append("' = PATH 'indexOf(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")',");
          appendNewline(ctx.indent);
          // The index is kept in a local variable and reduced to a boolean: true only when indexOf
          // returns 0 or more.
          sql.append("set '").append(tmpVar).append("' = PATH '").append(localTmpVar).append(" >= 0'");
          break;
        }
        case 2: {
          // This operator has no pre-23ai translation.
          if (!is23aiOrNewer()) {
            throw exprNotSupported(arrayOp);
          }
          String tmpVar = reserveTmpVar(ctx);
          // Holds the optional positions at children 2 and 3, so at most four children fit. A
          // fifth child would index past this array.
          String[] localTmpVars = new String[2];
          for (int i = 2; i < children.length; i++) {
            localTmpVars[i - 2] = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
          }
          // Each optional position is checked to be an integer before it is used.
          if (children.length > 2) {
            appendIntegerInputCheck(opName, localTmpVars[0], ctx.indent);
          }
          if (children.length > 3) {
            appendIntegerInputCheck(opName, localTmpVars[1], ctx.indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'indexOf(");
          for (int i = 0; i < children.length; i++) {
            if (i > 0) {
              sql.append(", ");
            }
            // With start 2 and end 5, this emits "end-start", giving a length of 3.
            if (i == 3) {
              // end position is passed as a length relative to the start position
              sql.append(localTmpVars[1]).append("-").append(localTmpVars[0]);
            } else if (i == 2) {
              sql.append(localTmpVars[0]);
            } else {
              visitChild(children[i], i, ctx);
            }
          }
          sql.append(")'");
          break;
        }
        case 3: {
          // The name is reserved only for its effect on ctx; it is not used here.
          reserveTmpVar(ctx);
          visitChild(children[0], 0, ctx, false, true);
          sql.append(".type() == \"array\"'");
          break;
        }
        case 4: {
          beginOpComment("$map", false, true, ctx.indent);
          MongoExpression input = children[0];
          String as = arrayOp.getName();
          String asVar = escapeSqlStringLiteral("$" + as);
          MongoExpression in = children[1];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
          } else {
            indent = ctx.indent + 1;
            appendArrayInputCheck("$map", tmpVar, inputTmpVar, ctx);
            appendNewline(indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'newArray()',");
          appendNewline(indent);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          sql.append("set '").append(asVar).append("' = PATH '@'");
          // Unlike the filter branch, the variable is registered only after its "set" line is
          // emitted, but still before the "in" expression is translated.
          addExprVar(as, asVar, ctx);
          String inTmpVar = appendChildAsNewTmpVar(in, 1, ctx, true, true, indent + 1, null);
          sql.append("append '").append(tmpVar).append("' = PATH '")
                  .append(inTmpVar).append("'");
          if (!is23aiOrNewer()) {
            sql.append(")");
          } else {
            appendNewline(indent);
            sql.append(")");
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          endOpComment("$map", true, false, ctx.indent);
          break;
        }
        case 5: {
          sql.append("mergeFields(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"k\", \"v\")");
          break;
        }
        case 7: {
          beginOpComment("$reduce", false, true, ctx.indent);
          MongoExpression input = children[0];
          MongoExpression initialValue = children[1];
          MongoExpression in = children[2];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          String valueTmpVar;
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
            // Before 23ai, the initial value is emitted at the default indent, with no input
            // check.
            valueTmpVar = appendChildAsNewTmpVar(initialValue, 0, ctx, false, true);
          } else {
            indent = ctx.indent + 1;
            appendArrayInputCheck("$reduce", tmpVar, inputTmpVar, ctx);
            appendNewline(ctx.indent + 1);
            valueTmpVar = appendChildAsNewTmpVar(initialValue, 0, ctx, false, true, indent, null);
          }
          // Binds "value" to the accumulator and "this" to the current element "@" of the nested
          // path.
          addExprVar("value", valueTmpVar, ctx);
          addExprVar("this", "@", ctx);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          // For an object "in", each field of the accumulator is set on its own. Simple values are
          // inlined as paths; other values first get their own temp variable.
          if (in.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
            MongoObjectExpr objExpr = (MongoObjectExpr) in;
            int i = 0;
            for (Map.Entry<String, MongoExpression> e : objExpr.getEntries()) {
              if (i > 0) {
                sql.append(",");
                appendNewline(indent + 1);
              }
              i++;
              if (isSimpleExpression(e.getValue(), ctx)) {
                sql.append("set '").append(valueTmpVar).append(".");
                appendQuotedPathIdentifier(e.getKey());
                sql.append("' = ");
                appendChildAsPath(e.getValue());
              } else {
                String inTmpVar = appendChildAsNewTmpVar(e.getValue(), 2, ctx, true, false, true, indent + 1, null);
                sql.append("set '").append(valueTmpVar).append(".");
                appendQuotedPathIdentifier(e.getKey());
                sql.append("' = PATH '").append(inTmpVar).append("'");
              }
            }
          } else {
            if (isSimpleExpression(in, ctx)) {
              sql.append("set '").append(valueTmpVar).append("' = ");
              appendChildAsPath(in);
            } else {
              String inTmpVar = appendChildAsNewTmpVar(in, 2, ctx, true, false, true, indent + 1, null);
              sql.append("set '").append(valueTmpVar).append("' = PATH '")
                      .append(inTmpVar).append("'");
            }
          }
          appendNewline(indent);
          sql.append("),");
          appendNewline(indent);
          sql.append("set '").append(tmpVar).append("' = PATH '")
                  .append(valueTmpVar).append("'");
          // Only the 23ai form opened an input check that needs closing.
          if (is23aiOrNewer()) {
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          endOpComment("$reduce", true, false, ctx.indent);
          break;
        }
        case 8: {
          String tmpVar = reserveTmpVar(ctx);
          sql.append("set '").append(tmpVar).append("' = ");
          appendChildAsPath(children[0], 0, ctx);
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("sort ").append("'").append(tmpVar)
                  .append(is23aiOrNewer() ? "' reverse null on missing ignore on empty" : "' reverse");
          break;
        }
        case 9: {
          String tmpVar = reserveTmpVar(ctx);
          visitChild(children[0], 0, ctx, false, true);
          if (!is23aiOrNewer()) {
            sql.append(".size()'");
          } else {
            // On 23ai the child value is stored in tmpVar first. After the array check, it is
            // overwritten by its own size.
            sql.append("',");
            appendNewline(ctx.indent);
            appendArrayInputCheck("$size", tmpVar, ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '").append(tmpVar).append(".size()'");
          }
          break;
        }
        case 10: {
          sql.append("slice(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          // With two arguments, the start is passed as null and the second argument fills the last
          // slot.
          if (children.length == 2) {
            sql.append("null, ");
            visitChild(children[1], 1, ctx);
          } else {
            visitChild(children[1], 1, ctx);
            sql.append(", ");
            visitChild(children[2], 2, ctx);
          }
          sql.append(")");
          break;
        }
        case 11: {
          boolean isLongest = arrayOp.isLongest();
          MongoExpression defaults = arrayOp.getDefaults();
          String tmpVar = reserveTmpVar(ctx);
          List<String> arrayTmpVars = new ArrayList<>();
          if (defaults != null) {
            beginOpComment("$zip", false, true, ctx.indent);
            // Padding is used only when defaults are given: every array is padded to the greatest
            // input size. For example, sizes 2 and 3 both become 3, with the first array's missing
            // slot taken from defaults[0].
            String sizeTmpVar = reserveTmpVar(ctx, true);
            // Child index -1 keeps the defaults apart from the arrays at indices 0..n-1.
            String defaultsTmpVar = appendChildAsNewTmpVar(defaults, -1, ctx, false, true);
            sql.append("set '").append(sizeTmpVar).append("' = PATH 'greatest(");
            for (int i = 0; i < children.length; i++) {
              if (i > 0) {
                sql.append(", ");
              }
              visitChild(children[i], i, ctx);
              sql.append(".size()");
            }
            sql.append(")'");
            for (int i = 0; i < children.length; i++) {
              sql.append(",");
              appendNewline(ctx.indent);
              String arrTmpVar = reserveTmpVar(ctx, true);
              arrayTmpVars.add(arrTmpVar);
              sql.append("let '").append(arrTmpVar).append("' = PATH 'padArray(");
              visitChild(children[i], i, ctx);
              sql.append(", ").append(sizeTmpVar).append(", ");
              sql.append(defaultsTmpVar).append("[").append(i).append("])'");
            }
            sql.append(",");
            appendNewline(ctx.indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH '");
          for (int i = 0; i < children.length; i++) {
            // isLongest selects pivotArrays; otherwise rotateArrays is emitted.
            if (i == 0) {
              sql.append(isLongest ? "pivotArrays(" : "rotateArrays(");
            } else {
              sql.append(", ");
            }
            if (defaults == null) {
              visitChild(children[i], i, ctx);
            } else {
              sql.append(arrayTmpVars.get(i));
            }
          }
          sql.append(")'");
          if (defaults != null) {
            endOpComment("$zip", true, false, ctx.indent);
          }
          break;
        }
        case 12: {
          if (!is23aiOrNewer()) {
            sql.append("elementAt(");
          } else {
            String tmpVar = reserveTmpVar(ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
          }
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          // Only the 23ai form is a standalone "set" clause, so only it gets the quote close and
          // ignore on empty. Older versions emit a bare inline expression.
          sql.append(!is23aiOrNewer() ? ")" : ")' ignore on empty");
          break;
        }
        case 13: {
          // With no children, this emits an empty array, because concatArrays would get no
          // arguments.
          if (children.length == 0) {
            sql.append("newArray()");
            break;
          }
          for (int i = 0; i < children.length; i++) {
            if (i == 0) {
              sql.append("concatArrays(");
            } else {
              sql.append(", ");
            }
            visitChild(children[i], i, ctx);
          }
          sql.append(")");
          break;
        }
        case 14: {
          String tmpVar = reserveTmpVar(ctx);
          // Before 23ai, the first element is a [0] path step. Newer versions use elementAt(...,
          // 0) with ignore on empty.
          if (!is23aiOrNewer()) {
            visitChild(children[0], 0, ctx, false, true);
            sql.append("[0]'");
          } else {
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
            visitChild(children[0], 0, ctx);
            sql.append(", 0)' ignore on empty");
          }
          break;
        }
        case 15: {
          String tmpVar = reserveTmpVar(ctx);
          // Before 23ai, the last element is a [last] step. Newer versions use elementAt with -1
          // to count from the end.
          if (!is23aiOrNewer()) {
            visitChild(children[0], 0, ctx, false, true);
            sql.append("[last]'");
          } else {
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
            visitChild(children[0], 0, ctx);
            sql.append(", -1)' ignore on empty");
          }
          break;
        }
        case 16: {
          sql.append("sliceFirst(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        }
        case 17: {
          sql.append("sliceLast(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        }
        default:
          throw exprNotSupported(arrayOp);
      }
    }

    private void translateRandOp(MongoRandOp randOp, TranslationContext ctx)
            throws MongoSodaException {
      String tmpVar = reserveTmpVar(ctx);
      // dbms_random.value() returns a number at least 0 and below 1, so this returns a fresh value
      // on each evaluation.
      sql.append("set '").append(tmpVar).append("' = dbms_random.value()");
    }

    private void translateSetOp(MongoSetOp setOp, TranslationContext ctx)
            throws MongoSodaException {
      MongoExpression[] children = setOp.getChildExpressions();
      switch (setOp.getOpType()) {
        case 6: {
          String tmpVar = reserveTmpVar(ctx);
          sql.append("set '").append(tmpVar).append("' = PATH ");
          // A single argument starts from an empty array and unions in the elements of that one
          // array. Two or more go through unionArrays.
          if (children.length == 1) {
            sql.append("'newArray()'");
            sql.append(",");
            appendNewline(ctx.indent);
            visitChild(children[0], 0, ctx, false, true, "union");
            sql.append("[*]'");
          } else {
            sql.append("'unionArrays(");
            for (int i = 0; i < children.length; i++) {
              if (i > 0) {
                sql.append(", ");
              }
              visitChild(children[i], i, ctx);
            }
            sql.append(")'");
          }
          break;
        }
        default:
          throw exprNotSupported(setOp);
      }
    }

  }

}
