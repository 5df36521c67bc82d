package oracle.ml.agg.expr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * An aggregation expression: a literal, a field path ("$a.b"), an object of expressions, or an
 * operator ({$op: args}).
 */
public abstract class MongoExpression {

  public static enum ExpressionType {
    ACCUMULATE_OP, ARRAY_EXPR, ARRAY_OP, BOOLEAN_OP, COMP_OP, COND_OP, CONVERT_OP, DATE_PARTS_OP,
    IF_NULL_OP, LET_OP, LITERAL, MERGE_OBJ, NUMERIC_1_OP, NUMERIC_OP, OBJ_EXPR, OBJ_TO_ARRAY,
    PATH_EXPR, RAND_OP, SET_OP, SORT_ARRAY_OP, STRING_OP, SWITCH_OP, TRIM_STRING_OP
  }

  /** The operator's name ("$add"), null for literals, paths and objects. */
  protected String op;
  /** The operator's variant within its class of operators. */
  protected int opType;
  protected MongoExpression[] children = new MongoExpression[0];

  public abstract ExpressionType getExpressionType();

  public String getOp() {
    return op;
  }

  public int getOpType() {
    return opType;
  }

  public MongoExpression[] getChildExpressions() {
    return children;
  }

  /** The operators by name, each with its class (ExpressionType) and variant (opType). */
  private static final Map<String, ExpressionType> OP_CLASS = new HashMap<>();
  private static final Map<String, Integer> OP_TYPE = new HashMap<>();

  private static void ops(ExpressionType type, String... names) {
    for (int i = 0; i < names.length; i++) {
      if (names[i] != null) {
        OP_CLASS.put(names[i], type);
        OP_TYPE.put(names[i], i);
      }
    }
  }

  static {
    ops(ExpressionType.NUMERIC_OP, "$add", "$divide", "$mod", "$multiply", "$pow", "$round",
        "$subtract", "$trunc", "$log", "$atan2");
    ops(ExpressionType.NUMERIC_1_OP, "$abs", "$ceil", "$exp", "$floor", "$ln", "$log10", "$sqrt",
        "$sin", "$cos", "$tan", "$asin", "$acos", "$atan", "$sinh", "$cosh", "$tanh",
        "$degreesToRadians", "$radiansToDegrees");
    ops(ExpressionType.BOOLEAN_OP, "$and", "$or", "$not");
    ops(ExpressionType.COMP_OP, "$cmp", "$eq", "$gt", "$gte", "$lt", "$lte", "$ne");
    ops(ExpressionType.STRING_OP, "$concat", null, null, "$indexOfBytes", null, null, null,
        "$strcasecmp", null, null, "$substr", "$toLower", "$toUpper", null, null, "$strLenBytes");
    ops(ExpressionType.TRIM_STRING_OP, "$trim", "$ltrim", "$rtrim");
    ops(ExpressionType.COND_OP, "$cond");
    ops(ExpressionType.IF_NULL_OP, "$ifNull");
  }

  private static MongoExpression[] args(List<BsonValue> values) throws MongoSodaException {
    MongoExpression[] args = new MongoExpression[values.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = values.get(i) == null ? null : createExpression(values.get(i));
    }
    return args;
  }

  /** The operator {op: arg}: its arguments are the array's elements, or the one value. */
  private static MongoExpression createOperator(String op, BsonValue arg)
      throws MongoSodaException {
    ExpressionType type = OP_CLASS.get(op);
    if (type == null) {
      throw MongoCmd.buildException(MongoMessage.PSH_OP_NOT_SUPPORT, op);
    }
    int opType = OP_TYPE.get(op);
    List<BsonValue> values = arg.isArray() ? arg.asArray().getValues() : List.of(arg);
    switch (type) {
    case NUMERIC_OP:
      return new MongoNumericOp(op, opType, args(values));
    case NUMERIC_1_OP:
      return new MongoNumeric1Op(op, opType, args(values));
    case BOOLEAN_OP:
      return new MongoBooleanOp(op, opType, args(values));
    case COMP_OP:
      return new MongoCompOp(op, opType, args(values));
    case STRING_OP:
      return new MongoStringOp(op, opType, args(values));
    case TRIM_STRING_OP:
      BsonDocument trim = arg.isDocument() ? arg.asDocument() : new BsonDocument();
      if (!trim.containsKey("input")) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoTrimStrOp(op, opType,
          args(java.util.Arrays.asList(trim.get("input"), trim.get("chars"))));
    case COND_OP:
      if (arg.isDocument()) {
        BsonDocument c = arg.asDocument();
        values = java.util.Arrays.asList(c.get("if"), c.get("then"), c.get("else"));
      }
      if (values.size() != 3 || values.contains(null)) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoCondOp(op, opType, args(values));
    default:
      return new MongoIfNullOp(op, opType, args(values));
    }
  }

  /**
   * The expression of a value. Strings starting with "$" are paths ("$$" variables), documents
   * are objects of expressions or, when their one key starts with "$", operators ($literal and
   * those of the table above).
   */
  public static MongoExpression createExpression(BsonValue value) throws MongoSodaException {
    if (value.isString() && value.asString().getValue().startsWith("$")) {
      return new MongoPathExpr(value.asString().getValue());
    }
    if (value.isDocument()) {
      BsonDocument doc = value.asDocument();
      if (doc.size() == 1 && doc.getFirstKey().startsWith("$")) {
        String op = doc.getFirstKey();
        if (op.equals("$literal")) {
          return new MongoLiteralOp(doc.get(op), true);
        }
        return createOperator(op, doc.get(op));
      }
      return MongoObjectExpr.createExpr(value, false);
    }
    if (value.isArray()) {
      throw MongoCmd.buildException(MongoMessage.PSH_EXPR_NOT_SUPPORT, ExpressionType.ARRAY_EXPR);
    }
    return new MongoLiteralOp(value, false);
  }

  /** The steps of a dotted path; empty steps are kept for the caller to refuse. */
  public static String[] parsePath(String path) {
    return path.split("\\.", -1);
  }
}
