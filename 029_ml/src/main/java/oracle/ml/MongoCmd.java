/*
 * Holds what every command shares: the request context, the SODA manager, a fresh response per
 * request, and helpers for the arguments. The helpers read and type-check command arguments, check
 * privileges and build write replies. A required key that is absent is reported as
 * RR_MISSING_ARGUMENT, and a value of the wrong BSON type as RR_INVALID_TYPE, both naming the
 * command.
 */
package oracle.ml;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

/**
 * Base of the commands. One registered instance per command name serves as the prototype; copy()
 * makes the instance that runs one request in a context, and reset() restores its defaults.
 */
public abstract class MongoCmd {

  static final Logger log = Logger.getLogger(MongoCmd.class.getName());

  /** Mongo's code for a command the session's user may not run. */
  static final int UNAUTHORIZED = 13;

  /**
   * ctx and mgr stay null on an instance made by a constructor that takes no context.
   */
  protected MongoContext ctx;
  protected MongoSodaManager mgr;
  protected MongoResponse response;
  protected MongoSodaHandler sodaHandler;
  protected final int subType;
  protected final String commandName;
  protected boolean explain;

  protected MongoCmd() {
    this(0);
  }

  protected MongoCmd(int subType) {
    this.subType = subType;
    // getCommandName runs inside the superclass constructor, before any subclass field
    // initialisers. An override must therefore not read the subclass's own fields.
    this.commandName = getCommandName(subType);
  }

  protected MongoCmd(MongoContext ctx) {
    this(ctx, 0);
  }

  protected MongoCmd(MongoContext ctx, int subType) {
    this(subType);
    this.ctx = ctx;
    this.mgr = ctx.getSodaManager();
    // reset() likewise runs before subclass field initialisers, so a subclass field initialiser
    // would overwrite what its reset override had set.
    reset();
  }

  /** Restores the defaults of a request. */
  void reset() {
    // A new response is created each time, so nothing from an earlier request on this instance
    // carries over.
    response = new MongoResponse();
    sodaHandler = null;
    explain = false;
  }

  protected abstract String getCommandName(int subType);

  public String getCommandName() {
    return commandName;
  }

  public abstract void getCommandInfo(MongoContext.HelpBuilder bldr);

  public abstract MongoCmd copy(MongoContext ctx);

  public abstract void executeCmd(String dbName, BsonDocument cmd, List<BsonDocument> data)
      throws MongoSodaException;

  public boolean isLogged() {
    return false;
  }

  public boolean supportTxn() {
    return true;
  }

  public BsonDocument getFilter() {
    return null;
  }

  public String getPlanText() {
    return null;
  }

  public MongoResponse getResponse() {
    return response;
  }

  public MongoContext getMongoContext() {
    return ctx;
  }

  /** Joins the command to the session's transaction when it carries one. */
  void setSessionFromMsg(String dbName, BsonDocument cmd) throws MongoSodaException {
    BsonValue lsid = cmd.get("lsid");
    // A new session starts only when lsid is a document with a binary id; otherwise the context
    // keeps its current session.
    if (lsid != null && lsid.isDocument() && lsid.asDocument().isBinary("id")) {
      ctx.setCurrentSession(new MongoSession(lsid.asDocument().getBinary("id").getData()));
    }
    // This runs on every call, with or without lsid, after any new session has been set on ctx.
    // Its result becomes the context's transaction flag.
    ctx.setInTransaction(mgr.setTransaction(cmd, dbName, ctx));
  }

  void initializeHandler(String dbName) throws MongoSodaException {
    sodaHandler = mgr.getHandler(dbName);
  }

  /** Checks the privilege bits for the collection against the session's privileges. */
  void checkPermission(String collName, long privilege) throws MongoSodaException {
    // Every requested bit must be held. Privileges 5 (binary 101) allow privilege 4 but not 6,
    // since 5 & 6 is 4.
    if ((ctx.getPrivileges() & privilege) != privilege) {
      throw new MongoSodaException("not authorized to execute command " + commandName
          + (collName == null ? "" : " on " + collName), UNAUTHORIZED);
    }
  }

  void checkPermission(long privilege) throws MongoSodaException {
    checkPermission(null, privilege);
  }

  /** Only the simple (binary) collation is served. */
  boolean checkCollation(BsonDocument collation) {
    BsonValue locale = collation.get("locale");
    // An empty collation, or locale "simple", passes. {locale: "en"} fails, and so does a
    // collation that has other keys but no locale.
    return collation.isEmpty()
        || (locale != null && locale.isString() && "simple".equals(locale.asString().getValue()));
  }

  public static MongoSodaException buildException(MongoMessage msg, Object... args) {
    return MongoSodaException.buildException(msg, args);
  }

  String getStringValue(BsonDocument doc, String key, boolean required) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null || v.isNull()) {
      if (required) {
        throw buildException(MongoMessage.RR_MISSING_ARGUMENT, key, commandName);
      }
      return null;
    }
    if (!v.isString()) {
      throw buildException(MongoMessage.RR_INVALID_TYPE, key, v.getBsonType().toString());
    }
    return v.asString().getValue();
  }

  /** The string value of the first key that equals key ignoring case. */
  String getStringIgnoreCase(BsonDocument doc, String key) throws MongoSodaException {
    // Keys are tried in document order, and the first match is read as required, so a matching key
    // that holds null is reported as missing.
    for (String k : doc.keySet()) {
      if (k.equalsIgnoreCase(key)) {
        return getStringValue(doc, k, true);
      }
    }
    throw buildException(MongoMessage.RR_MISSING_ARGUMENT, key, commandName);
  }

  boolean getBooleanDefaulted(BsonDocument doc, String key, boolean def) throws MongoSodaException {
    BsonValue v = doc.get(key);
    if (v == null || v.isNull()) {
      return def;
    }
    if (v.isBoolean()) {
      return v.asBoolean().getValue();
    }
    if (v.isNumber()) {
      // A number counts as true unless it is zero: 1 and -0.5 give true, while 0 and 0.0 give
      // false.
      return v.asNumber().doubleValue() != 0;
    }
    throw buildException(MongoMessage.RR_INVALID_TYPE, key, v.getBsonType().toString());
  }

  BsonDocument getDocumentField(BsonDocument doc, String key, boolean required)
      throws MongoSodaException {
    return getDocumentField(doc, key, required, false);
  }

  /** A document field; with allowNull an explicit null counts as absent. */
  BsonDocument getDocumentField(BsonDocument doc, String key, boolean required, boolean allowNull)
      throws MongoSodaException {
    BsonValue v = doc.get(key);
    // Without allowNull, an explicit null is not treated as absent. It then fails the document
    // test below and is reported as an invalid type.
    if (v == null || (allowNull && v.isNull())) {
      if (required) {
        throw buildException(MongoMessage.RR_MISSING_ARGUMENT, key, commandName);
      }
      return null;
    }
    if (!v.isDocument()) {
      throw buildException(MongoMessage.RR_INVALID_TYPE, key, v.getBsonType().toString());
    }
    return v.asDocument();
  }

  BsonArray getArrayField(BsonDocument doc, String key, boolean required) throws MongoSodaException {
    return getArrayField(doc, key, required, false);
  }

  BsonArray getArrayField(BsonDocument doc, String key, boolean required, boolean allowNull)
      throws MongoSodaException {
    BsonValue v = doc.get(key);
    // Nulls are handled as in getDocumentField: only allowNull turns an explicit null into an
    // absent value.
    if (v == null || (allowNull && v.isNull())) {
      if (required) {
        throw buildException(MongoMessage.RR_MISSING_ARGUMENT, key, commandName);
      }
      return null;
    }
    if (!v.isArray()) {
      throw buildException(MongoMessage.RR_INVALID_TYPE, key, v.getBsonType().toString());
    }
    return v.asArray();
  }

  /** Every element of the array must be a document; an empty array only where allowed. */
  void checkDocArray(String key, BsonArray arr, boolean allowEmpty) throws MongoSodaException {
    // An empty array would pass the element loop with nothing to check, so it is rejected here
    // unless allowEmpty is set.
    if (arr.isEmpty() && !allowEmpty) {
      throw buildException(MongoMessage.RR_EMPTY_ARGUMENT, key, commandName);
    }
    for (BsonValue v : arr) {
      if (!v.isDocument()) {
        throw buildException(MongoMessage.RR_INVALID_TYPE, key, v.getBsonType().toString());
      }
    }
  }

  List<BsonDocument> getDocuments(BsonDocument doc, String key, boolean allowEmpty)
      throws MongoSodaException {
    BsonArray arr = getArrayField(doc, key, false);
    // An absent key gives null rather than an empty list, so callers can tell it apart from []. An
    // explicit null is a type error, because allowNull is false.
    if (arr == null) {
      return null;
    }
    checkDocArray(key, arr, allowEmpty);
    List<BsonDocument> docs = new ArrayList<>(arr.size());
    for (BsonValue v : arr) {
      docs.add(v.asDocument());
    }
    return docs;
  }

  /** Adds the error of statement index to the writeErrors of the reply body. */
  void addError(BsonDocument body, int index, MongoSodaException e) {
    // Appends to the body's existing writeErrors array when there is one. Putting the array back
    // is what adds a newly made array to the body.
    BsonArray errors = body.isArray("writeErrors") ? body.getArray("writeErrors") : new BsonArray();
    BsonDocument err = new BsonDocument();
    err.put("index", new BsonInt32(index));
    err.put("code", new BsonInt32(e.getErrorCode()));
    err.put("errmsg", new BsonString(String.valueOf(e.getErrorMessage())));
    errors.add(err);
    body.put("writeErrors", errors);
  }

  void returnCount(BsonDocument body, int n) {
    body.put("n", new BsonInt32(n));
    // For example, returnCount(body, 3) leaves n: 3 and ok set to MongoContext.BSON_DOUBLE_ONE.
    body.put("ok", MongoContext.BSON_DOUBLE_ONE);
  }
}
