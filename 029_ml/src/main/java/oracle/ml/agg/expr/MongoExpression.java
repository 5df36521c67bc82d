/*
 * Parses aggregation expressions from BSON into a tree of MongoExpression subclasses.
 * createExpression decides by shape: strings starting with $ become paths, one-key documents with
 * a $ key become operators, other documents become object expressions, arrays become array
 * expressions, and anything else becomes a literal. Operators are looked up in two static tables
 * filled once at class load. These give each name a class and a variant number equal to its
 * position in its ops call. createOperator then checks and orders the arguments for that class and
 * recurses into each of them.
 */
package oracle.ml.agg.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ml.MongoCmd;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.agg.MongoStageGroup;

import org.bson.BsonDocument;
import org.bson.BsonNull;
import org.bson.BsonValue;

/**
 * An aggregation expression: a literal, a field path ("$a.b"), an object of expressions, or an
 * operator ({$op: args}).
 */
public abstract class MongoExpression {

  /**
   * One constant per subclass, so callers can switch on the kind of node.
   */
  public static enum ExpressionType {
    ACCUMULATE_OP, ARRAY_EXPR, ARRAY_OP, BOOLEAN_OP, COMP_OP, COND_OP, CONVERT_OP, DATE_PARTS_OP,
    IF_NULL_OP, LET_OP, LITERAL, MERGE_OBJ, NUMERIC_1_OP, NUMERIC_OP, OBJ_EXPR, OBJ_TO_ARRAY,
    PATH_EXPR, RAND_OP, SET_OP, SORT_ARRAY_OP, STRING_OP, SWITCH_OP, TRIM_STRING_OP
  }

  /** The operator's name ("$add"), null for literals, paths and objects. */
  protected String op;
  /** The operator's variant within its class of operators. */
  protected int opType;
  /**
   * Empty by default. An element may be null where an optional argument was not given, because
   * args maps a null value to a null child.
   */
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
  /**
   * Both maps are private and written only through ops in the static block, so they do not change
   * after the class is loaded.
   */
  private static final Map<String, Integer> OP_TYPE = new HashMap<>();

  /**
   * A name's variant is its index in names, nulls included, so the nulls hold positions fixed. In
   * the STRING_OP call, $indexOfBytes is 3 and $strLenBytes is 15. A null entry registers nothing.
   */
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
    ops(ExpressionType.ACCUMULATE_OP, "$sum", "$avg", "$min", "$max");
    ops(ExpressionType.ARRAY_OP, "$filter", "$in", "$indexOfArray", "$isArray", "$map",
        "$arrayToObject", null, "$reduce", "$reverseArray", "$size", "$slice", "$zip",
        "$arrayElemAt", "$concatArrays", "$first", "$last", "$firstN", "$lastN");
    ops(ExpressionType.CONVERT_OP, null, "$isNumber", "$toBool", "$toDate", null, "$toDouble",
        null, null, "$toObjectId", "$toString", "$type");
    // Fourteen nulls put $dateToString at 14 and $dateFromString at 15; createOperator tests
    // opType 14 to choose the name of the date argument.
    ops(ExpressionType.DATE_PARTS_OP, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, "$dateToString", "$dateFromString");
    ops(ExpressionType.LET_OP, "$let");
    ops(ExpressionType.MERGE_OBJ, "$mergeObjects");
    ops(ExpressionType.OBJ_TO_ARRAY, "$objectToArray");
    ops(ExpressionType.RAND_OP, "$rand");
    // Six nulls put $setUnion at variant 6.
    ops(ExpressionType.SET_OP, null, null, null, null, null, null, "$setUnion");
    ops(ExpressionType.SORT_ARRAY_OP, "$sortArray");
    ops(ExpressionType.SWITCH_OP, "$switch");
  }

  /**
   * Builds one child per value, in order; a null value gives a null child, which marks an optional
   * argument that was not given.
   */
  private static MongoExpression[] args(List<BsonValue> values) throws MongoSodaException {
    MongoExpression[] args = new MongoExpression[values.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = values.get(i) == null ? null : createExpression(values.get(i));
    }
    return args;
  }

  /**
   * The named arguments of op ({name: value}) in the order of names; the first required of them
   * must be given, and a name not listed is refused.
   */
  private static BsonValue[] named(String op, BsonValue arg, int required, String... names)
      throws MongoSodaException {
    // The argument must be a document whose keys are all among names. With no names at all, only
    // an empty document passes.
    if (!arg.isDocument() || !List.of(names).containsAll(arg.asDocument().keySet())) {
      throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
    }
    BsonValue[] values = new BsonValue[names.length];
    // Missing optional names give null entries. For a $filter with only input and cond, entries 2
    // and 3 are null.
    for (int i = 0; i < names.length; i++) {
      values[i] = arg.asDocument().get(names[i]);
      if (i < required && values[i] == null) {
        throw MongoCmd.buildException(MongoMessage.RR_MISSING_ARGUMENT, names[i], op);
      }
    }
    return values;
  }

  /** The string of a named argument, def when it is not given. */
  private static String name(String op, BsonValue value, String def) throws MongoSodaException {
    // A given value must be a string: for $filter or $map, as: 5 is refused, while a missing as
    // gives def.
    if (value != null && !value.isString()) {
      throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
    }
    return value == null ? def : value.asString().getValue();
  }

  /** The operator {op: arg}: its arguments are the array's elements, or the one value. */
  private static MongoExpression createOperator(String op, BsonValue arg)
      throws MongoSodaException {
    ExpressionType type = OP_CLASS.get(op);
    if (type == null) {
      throw MongoCmd.buildException(MongoMessage.PSH_OP_NOT_SUPPORT, op);
    }
    // Never null here, because ops puts each name into both maps together.
    int opType = OP_TYPE.get(op);
    // A non-array argument is a single argument, so {$abs: "$x"} and {$abs: ["$x"]} both give one
    // child.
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
      // Only the document form with input is accepted; a missing chars gives a null second child.
      BsonDocument trim = arg.isDocument() ? arg.asDocument() : new BsonDocument();
      if (!trim.containsKey("input")) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoTrimStrOp(op, opType,
          args(Arrays.asList(trim.get("input"), trim.get("chars"))));
    case COND_OP:
      // Accepts {if, then, else} or a three-element array. A missing key becomes null and is
      // refused below, as is a two-element array.
      if (arg.isDocument()) {
        BsonDocument c = arg.asDocument();
        values = Arrays.asList(c.get("if"), c.get("then"), c.get("else"));
      }
      if (values.size() != 3 || values.contains(null)) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoCondOp(op, opType, args(values));
    case IF_NULL_OP:
      return new MongoIfNullOp(op, opType, args(values));
    case ACCUMULATE_OP:
      // Several arguments are accumulated as one array, as an array value would be.
      return new MongoAccumulateOp(op, opType, new MongoExpression[] {createExpression(arg)},
          MongoStageGroup.MongoAccumulator.valueOf(op));
    case ARRAY_OP:
      // values is passed as well, for the array operators that take positional arguments.
      return createArrayOp(op, opType, arg, values);
    case CONVERT_OP:
      return new MongoConvertOp(op, opType, args(values));
    case DATE_PARTS_OP:
      // $dateToString names its input date and $dateFromString names it dateString; only that
      // first name is required.
      BsonValue[] date = opType == 14 ? named(op, arg, 1, "date", "format")
          : named(op, arg, 1, "dateString", "format");
      // A literal format is handed over as text, any other as an expression.
      boolean text = date[1] != null && date[1].isString();
      // A missing format gives both a null second child and a null format string.
      return new MongoDatePartsOp(op, opType, args(Arrays.asList(date[0], text ? null : date[1])),
          text ? date[1].asString().getValue() : null);
    case LET_OP:
      // Both vars and in are required, and vars must be a document.
      BsonValue[] let = named(op, arg, 2, "vars", "in");
      if (!let[0].isDocument()) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      // The children are the variable values in document order, with the in expression last. The
      // names come from the same document in the same order, so child i defines name i: {vars: {a:
      // 1, b: 2}, in: e} gives the children 1, 2, e.
      List<BsonValue> defs = new ArrayList<>(let[0].asDocument().values());
      defs.add(let[1]);
      return new MongoLetOp(op, opType, args(defs),
          let[0].asDocument().keySet().toArray(new String[0]));
    case MERGE_OBJ:
      return new MongoMergeObjectOp(op, opType, args(values));
    case OBJ_TO_ARRAY:
      return new MongoObjectToArrayOp(op, opType, args(values));
    case RAND_OP:
      // With no names, only {$rand: {}} passes this check; the returned array is not used.
      named(op, arg, 0);
      return new MongoRandOp(op, opType, new MongoExpression[0]);
    case SET_OP:
      return new MongoSetOp(op, opType, args(values));
    case SORT_ARRAY_OP:
      BsonValue[] sort = named(op, arg, 2, "input", "sortBy");
      // sortBy must be a number or a document. It is kept as the raw value rather than parsed, so
      // input is the only child.
      if (!sort[1].isNumber() && !sort[1].isDocument()) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoSortArrayOp(op, opType, args(List.of(sort[0])), sort[1]);
    // Only SWITCH_OP reaches here, since every other class in the tables has its own case.
    default:
      // The children are each branch's case and then, followed by the default (null when none
      // is given).
      BsonValue[] sw = named(op, arg, 1, "branches", "default");
      // At least one branch is required, and each branch must hold both case and then.
      if (!sw[0].isArray() || sw[0].asArray().isEmpty()) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      List<BsonValue> parts = new ArrayList<>();
      for (BsonValue branch : sw[0].asArray()) {
        BsonValue[] b = named(op, branch, 2, "case", "then");
        parts.addAll(List.of(b));
      }
      // A missing default becomes a null literal child, so n branches always give 2n+1 children;
      // two branches give five.
      parts.add(sw[1] == null ? BsonNull.VALUE : sw[1]);
      return new MongoSwitchOp(op, opType, args(parts));
    }
  }

  /** An array operator: $filter, $map, $reduce, $zip, $firstN and $lastN take named arguments. */
  private static MongoExpression createArrayOp(String op, int opType, BsonValue arg,
      List<BsonValue> values) throws MongoSodaException {
    // The name picks the argument shape; every other array operator takes positional arguments.
    switch (op) {
    case "$filter":
      // input and cond are required. limit must be a number if given and is truncated to an int,
      // and a missing limit is stored as 0.
      BsonValue[] f = named(op, arg, 2, "input", "cond", "as", "limit");
      if (f[3] != null && !f[3].isNumber()) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      // A missing as gives the variable name this.
      return new MongoArrayOp(op, opType, args(List.of(f[0], f[1])), name(op, f[2], "this"),
          f[3] == null ? 0 : f[3].asNumber().intValue(), false, null);
    case "$map":
      BsonValue[] m = named(op, arg, 2, "input", "in", "as");
      return new MongoArrayOp(op, opType, args(List.of(m[0], m[1])), name(op, m[2], "this"), 0,
          false, null);
    case "$reduce":
      BsonValue[] r = named(op, arg, 3, "input", "initialValue", "in");
      // input, initialValue and in are all required and become the children in that order.
      return new MongoArrayOp(op, opType, args(List.of(r)), null, 0, false, null);
    case "$zip":
      BsonValue[] z = named(op, arg, 1, "inputs", "useLongestLength", "defaults");
      // inputs must be an array, and its elements become the children. useLongestLength must be a
      // boolean if given, and it defaults to false.
      if (!z[0].isArray() || (z[1] != null && !z[1].isBoolean())) {
        throw MongoCmd.buildException(MongoMessage.PSH_OP_INVALID_ARGS, op);
      }
      return new MongoArrayOp(op, opType, args(z[0].asArray().getValues()), null, 0,
          z[1] != null && z[1].asBoolean().getValue(), z[2] == null ? null : createExpression(z[2]));
    case "$firstN":
    case "$lastN":
      BsonValue[] n = named(op, arg, 2, "input", "n");
      // input and n are both required and become the children in that order.
      return new MongoArrayOp(op, opType, args(List.of(n)), null, 0, false, null);
    case "$in":
      // The array comes first, as for $indexOfArray.
      values = values.size() == 2 ? List.of(values.get(1), values.get(0)) : values;
      // fall through
    default:
      return new MongoArrayOp(op, opType, args(values), null, 0, false, null);
    }
  }

  /**
   * The expression of a value. Strings starting with "$" are paths ("$$" variables), documents
   * are objects of expressions or, when their one key starts with "$", operators ($literal and
   * those of the table above).
   */
  public static MongoExpression createExpression(BsonValue value) throws MongoSodaException {
    // Only strings starting with $ are paths, so "a.b" stays a literal string.
    if (value.isString() && value.asString().getValue().startsWith("$")) {
      return new MongoPathExpr(value.asString().getValue());
    }
    if (value.isDocument()) {
      BsonDocument doc = value.asDocument();
      // Only a one-key document whose key starts with $ is an operator; {$add: [1, 2], x: 1} has
      // two keys and becomes an object expression.
      if (doc.size() == 1 && doc.getFirstKey().startsWith("$")) {
        String op = doc.getFirstKey();
        // $literal is not in the tables. Its value is kept unparsed, so {$literal: "$x"} is the
        // string $x rather than a path.
        if (op.equals("$literal")) {
          return new MongoLiteralOp(doc.get(op), true);
        }
        return createOperator(op, doc.get(op));
      }
      return MongoObjectExpr.createExpr(value, false);
    }
    if (value.isArray()) {
      // Array literals have no operator name and opType 0; each element is parsed as an
      // expression.
      return new MongoArrayExpr(null, 0, args(value.asArray().getValues()));
    }
    return new MongoLiteralOp(value, false);
  }

  /** The steps of a dotted path; empty steps are kept for the caller to refuse. */
  public static String[] parsePath(String path) {
    // The -1 limit keeps trailing empty steps: "a..b." gives a, "", b, "". An empty path gives one
    // empty step.
    return path.split("\\.", -1);
  }
}
