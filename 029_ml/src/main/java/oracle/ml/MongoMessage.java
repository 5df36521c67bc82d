/*
 * Maps each message name to a numeric code and a MessageFormat pattern. get fills the pattern's
 * {n} places from its arguments, by index. Names fall into groups by the part before the first
 * underscore, and getExpectedPrefix returns that part. Many entries share a code, so a code alone
 * does not identify a message. The HLP_ entries have code 0 and no placeholders.
 */
package oracle.ml;

import java.text.MessageFormat;

import oracle.json.common.Message;

/**
 * The catalog of messages of the Mongo API. Each message carries the error code sent back to the
 * client (Mongo's own code where one fits) and a text with {n} places for its arguments.
 */
public enum MongoMessage implements Message {
  /**
   * Arguments fill {0}, {1} and so on by index; for example, EX_BAD_CONFIG.get("mongo.port", "x")
   * gives "Invalid value for setting mongo.port: x".
   */
  EX_BAD_CONFIG(2, "Invalid value for setting {0}: {1}"),
  EX_BAD_DB_VERSION(2, "Database version {0} is not supported, version {1} or later is required"),
  EX_INTERNAL(1, "Internal error"),
  EX_NO_COLLECTION(26, "No collection for {0}"),
  EX_NO_CONNECTION(6, "No database connection for {0}"),
  EX_NO_DATABASE(26, "No database for {0}"),
  /**
   * HLP_ entries have code 0 and take no arguments, so get returns their text unchanged.
   */
  HLP_CREATEINDEXES(0, "Builds one or more indexes on a collection."),
  HLP_DELETE(0, "Removes documents from a collection."),
  HLP_FIND(0, "Selects documents in a collection and returns a cursor to them."),
  HLP_FINDANDMODIFY(0, "Modifies and returns a single document."),
  HLP_LISTINDEXES(0, "Returns the indexes of a collection."),
  JSCHEMA_INVALID_ARRAY_TYPE(2, "Invalid array type in the JSON schema"),
  JSCHEMA_UNSUPPORTED_TYPE(2, "Unsupported type in the JSON schema"),
  PSH_ACCUM_NOT_SUPPORT2(238, "Accumulator {0} is not supported here"),
  PSH_BAD_OUT2(2, "$out may not write to database {0}"),
  PSH_BAD_OUT3(2, "$out must name a collection"),
  PSH_BAD_OUT4(2, "$out must be the last stage"),
  PSH_BAD_QUOT_ID(2, "Invalid quoted identifier"),
  PSH_EXPR_NOT_SUPPORT(238, "Expression {0} is not supported"),
  PSH_NON_OBJECT_INPUT(2, "Input must be an object"),
  PSH_OP_INVALID_ARGS(2, "Invalid arguments for operator {0}"),
  PSH_OP_NON_ARRAY_INPUT(2, "Operator {0} requires an array"),
  PSH_OP_NON_STRING_INPUT(2, "Operator {0} requires a string"),
  PSH_OP_NOT_SUPPORT(238, "Operator {0} is not supported"),
  PSH_STAGE_NOT_SUPPORT(238, "Stage {0} is not supported"),
  RR_ARG_COMBINATION(2, "Arguments {0} and {1} cannot be combined"),
  RR_BAD_COLL_NAME(73, "Invalid collection name"),
  RR_BAD_NESTED_PROJECT(2, "Invalid nested projection"),
  /**
   * This entry uses its arguments out of order: {2} is the field and {1} the type, so callers pass
   * (command, type, field). For example, get("find", "string", "a") gives "find: field a must be
   * of type string".
   */
  RR_BAD_TYPE1(14, "{0}: field {2} must be of type {1}"),
  RR_BAD_TYPE2(14, "{0}: value must be of type {1}"),
  RR_BAD_TYPE4(14, "{0}: value must be a document"),
  RR_COLL_NOT_EXIST(26, "Collection {0} does not exist"),
  RR_COLL_NOT_FOUND(26, "Collection {0} not found"),
  RR_DATABASE_CHANGED(2, "The database behind the connection has changed"),
  RR_EMPTY_ARGUMENT(2, "Argument {0} of {1} is empty"),
  RR_EMPTY_COLL_NAME(73, "Collection name is empty"),
  RR_EMPTY_PROJECT(2, "Projection is empty"),
  RR_IDX_TTL_COMPOSITE(67, "A TTL index must have one field"),
  RR_IDX_TTL_ID_FIELD(67, "A TTL index on _id is not allowed"),
  RR_IDX_TTL_PRIVILEGE(13, "Not privileged to create a TTL index"),
  RR_INDEX_ALL_FAILED(67, "No index was created: {0}"),
  /**
   * Takes two counts; for example, get(2, 1) gives "Indexes 2 were created, 1 failed".
   */
  RR_INDEX_CREATE_FAILED(67, "Indexes {0} were created, {1} failed"),
  RR_INVALID_ARGUMENT(2, "Invalid argument {0} for {1}"),
  RR_INVALID_ARR_OPERATOR(2, "Invalid array operator"),
  RR_INVALID_FIELD_NAME_END(2, "Field name may not end with a dot"),
  RR_INVALID_FIELD_NAME_START(2, "Field name may not start with a dot"),
  RR_INVALID_HINT_IN_DB(2, "Hint {0} is not valid for this database"),
  RR_INVALID_IDENTIFIER(2, "Invalid identifier {0}"),
  RR_INVALID_PROBABILITY(2, "Invalid probability for {0}"),
  RR_INVALID_REQUEST(2, "Invalid request {0}"),
  RR_INVALID_SORT_DIR(2, "Invalid sort direction"),
  /**
   * This entry and RR_STAGE_NOT_OBJECT share code 40323, as other pairs here share codes; only the
   * name tells them apart.
   */
  RR_INVALID_STAGE(40323, "A pipeline stage must have exactly one field"),
  RR_INVALID_STG_LOOKUP(2, "Invalid $lookup stage"),
  RR_INVALID_TYPE(14, "{0}: invalid type {1}"),
  RR_INVALID_UPDATE(9, "Invalid update: {0}"),
  RR_INVALID_VALUE(2, "Invalid value {0} for {1}"),
  RR_INVALID_VAR_NAME(2, "Invalid variable name"),
  RR_INVALID_VERSION(2, "Invalid metadata version"),
  RR_KEY_NOT_FOUND(2, "Document key not found"),
  RR_MISSING_ARGUMENT(9, "Missing argument {0} for {1}"),
  RR_MISSING_ARR_FILT_IN_PATH(2, "Array filter missing in path"),
  RR_MIXED_PROJECT(31254, "Cannot mix inclusion and exclusion in a projection"),
  RR_NESTED_DOLLAR_ARR_OP(2, "Nested $ array operators are not allowed"),
  RR_NON_ASCII(2, "Non-ASCII input: {0}"),
  RR_NOT_IMPLEMENTED(238, "Not implemented: {0}"),
  RR_NOT_SUPPORT_OPTION(2, "{0}: option {1} is not supported"),
  RR_NO_BINARY_FORMAT(2, "No {0} binary format available"),
  RR_OPERATION_FAILED(1, "Operation {0} failed"),
  RR_OPERATION_TIMEOUT(50, "Operation exceeded time limit"),
  RR_PROJECT_CONFLICT(31250, "Projection conflict at {0}"),
  RR_PROJ_PATH_EMPTY(2, "Projection path is empty"),
  RR_READ_ONLY(2, "Collection {0} is read-only"),
  RR_SAMPLE_INVALID_DOC(2, "$sample requires a document"),
  RR_SAMPLE_INVALID_NUM(2, "$sample: invalid {0}"),
  RR_STAGE_NOT_OBJECT(40323, "A pipeline stage must be a non-empty object"),
  RR_TRANSACTION_ERROR(251, "Transaction error: {0}"),
  RR_UNSUPPORTED_COLLECTION_TYPE(2, "Unsupported collection type"),
  RR_UNSUPPORTED_GROUP(2, "Unsupported consumer group {0}"),
  RR_UNSUPPORTED_IDX_ARRAY_STEP(67, "Array steps are not supported in index paths"),
  RR_UNSUPPORTED_IDX_OPT(67, "Unsupported index option {0}"),
  RR_UNSUPPORTED_IDX_TYPE(67, "Unsupported index type"),
  RR_UNSUPPORTED_OPTION(2, "Unsupported option {0}"),
  RR_UNSUPPORTED_TEXT_IDX_TYPE(67, "Unsupported text index"),
  RR_UNSUPPORTED_TEXT_MV_IDX_TYPE(67, "Unsupported multi-value text index"),
  RR_UNSUPPORTED_WILDCARD_IDX(67, "Wildcard indexes are not supported"),
  RR_VAR_NOT_SUPPORTED(2, "Variable {0} is not supported"),
  RR_WRONG_IDX_SPEC_VALUE(67, "Index specification values must be numbers");

  /**
   * The code handed back by getKey; the same value may appear on many entries.
   */
  private final int key;
  private final String text;

  MongoMessage(int key, String text) {
    this.key = key;
    this.text = text;
  }

  /** The error code sent to the client. */
  public int getKey() {
    return key;
  }

  /** The message group, the part of the name before the first underscore (EX, RR, PSH, ...). */
  public String getExpectedPrefix() {
    // Every name here contains an underscore; a name without one would make indexOf return -1 and
    // substring throw. For example, PSH_BAD_OUT2 gives "PSH".
    return name().substring(0, name().indexOf('_'));
  }

  @Override
  public String get(Object... args) {
    // Single quotes are doubled first because MessageFormat treats a lone ' as the start of quoted
    // text, which would hide any {n} after it. With the doubling, "can't {0}" keeps both its
    // apostrophe and its argument. A missing argument leaves its {n} in the text as is.
    return MessageFormat.format(text.replace("'", "''"), args);
  }
}
