/*
 * Converts a MongoDB-style JSON schema held as BSON into schema text that uses "type",
 * "extendedType" and "anyOf" keywords, then creates a collection with that schema through a PL/SQL
 * block. setSchema must run before create, because create reads the handler and schema text that
 * setSchema stores. transferOf walks the input document recursively and rewrites each non-document
 * "bsonType" value. getExtendedTypeValue handles the array form of "bsonType". addDate and
 * addNumber expand one Mongo type name into several target types.
 */
package oracle.ml;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonType;
import org.bson.BsonValue;

/**
 *  class MongoSchema
 * 
 *  Transform the jSONSchema when created collection and check if the 
 *  document is a vaild jSONSchema Document.
 * 
 **/

public class MongoSchema {
  /**
   * Three binds: the collection name, a null second value, and the converted schema text, which is
   * passed through json() before the call.
   */
  private static final String CREATE_COLLECTION_SCH =
        "DECLARE\n" +
        "CTIME varchar2(255);\n" +
        "BEGIN\n" +
        "dbms_soda_admin.create_Collection(?, 'DDL', ?, CTIME,false, true, json(?));\n" +
        "END;\n";
  private static final Logger LOG = Logger.getLogger(MongoSchema.class.getName());
  private static final String BSONTYPE = "bsonType";
  private static final String ADDITIONALITEMS = "additionalItems";
  private static final String DEPENDENCIES = "dependencies";

  /**
   * Both fields stay null until setSchema succeeds, so calling create first fails at
   * sodaHandler.getConnection().
   */
  private MongoSodaHandler sodaHandler;
  private String jschema;

  public void MongoSchema() {
    sodaHandler = null;
    jschema = null;
  }

  /**
   * Prepares and runs the create block on the stored handler's connection, binding the collection
   * name and the stored schema text; any SQLException is wrapped in a MongoSodaException.
   */
  public void create(String coll) throws MongoSodaException {
    CallableStatement stmt = null;
    Connection con = sodaHandler.getConnection();
    if (LOG.isLoggable(Level.FINE))
      LOG.fine("CREATE COLLECTION with JSON SCHEMA: " + "\n");
    try {
      stmt = con.prepareCall(CREATE_COLLECTION_SCH);
      stmt.setNString(1, coll);
      stmt.setString(2, null);
      stmt.setString(3, jschema);
      stmt.execute();
      stmt.close();
      // Clearing the reference after a successful close stops the finally block from closing the
      // statement a second time.
      stmt = null;
    } catch (SQLException e) {
      throw new MongoSodaException(e);
    } finally {
      // This runs only when execute or the first close failed; a failure while closing here is
      // logged and does not hide the exception being thrown.
      try {
        if (stmt != null)
          stmt.close();
      } catch (SQLException e) {
        LOG.warning(e.getMessage());
      }
    }
  }

  /**
   * A null schema returns early and keeps any earlier handler and schema. transferOf runs before
   * either field is set, so an unsupported type throws and leaves both fields unchanged.
   */
  public void setSchema(MongoSodaHandler handler, BsonDocument sch) throws MongoSodaException {
    BsonDocument doc = new BsonDocument();

    if (sch == null)
      return;

    transferOf(sch, doc);
    sodaHandler = handler;
    jschema = doc.toString();
  }

  /**
   * With extType true it always appends three {"extendedType": name} documents, for a fresh anyOf
   * list. With false it appends the bare names date, timestamp and timestampTz, skipping any
   * already present, so a repeated "date" in a type array adds them only once.
   */
  private void addDate(BsonArray anyOf, boolean extType) {
    BsonDocument item;
    BsonString bs;

    if (extType) {
      item = new BsonDocument();
      item.put("extendedType", new BsonString("date"));
      anyOf.add(item);

      item = new BsonDocument();
      item.put("extendedType", new BsonString("timestamp"));
      anyOf.add(item);

      item = new BsonDocument();
      item.put("extendedType", new BsonString("timestampTz"));
      anyOf.add(item);
    }
    else {
      bs = new BsonString("date");
      if (!anyOf.contains(bs))
        anyOf.add(bs);

      bs = new BsonString("timestamp");
      if (!anyOf.contains(bs))
        anyOf.add(bs);

      bs = new BsonString("timestampTz");
      if (!anyOf.contains(bs))
        anyOf.add(bs);
    }
  }

  /**
   * Same pattern as addDate for the four numeric names number, decimal, double and float, either
   * as {"extendedType": name} documents or as de-duplicated plain strings.
   */
  private void addNumber(BsonArray anyOf, boolean extType) {
    BsonDocument item;
    BsonString bs;

    if (extType) {
      item = new BsonDocument();
      item.put("extendedType", new BsonString("number"));
      anyOf.add(item);

      item = new BsonDocument();
      item.put("extendedType", new BsonString("decimal"));
      anyOf.add(item);

      item = new BsonDocument();
      item.put("extendedType", new BsonString("double"));
      anyOf.add(item);

      item = new BsonDocument();
      item.put("extendedType", new BsonString("float"));
      anyOf.add(item);
    }
    else {
      bs = new BsonString("number");
      if (!anyOf.contains(bs))
        anyOf.add(bs);

      bs = new BsonString("decimal");
      if (!anyOf.contains(bs))
        anyOf.add(bs);

      bs = new BsonString("double");
      if (!anyOf.contains(bs))
        anyOf.add(bs);

      bs = new BsonString("float");
      if (!anyOf.contains(bs))
        anyOf.add(bs);
    }
  }

  /**
   * A value that is a document is converted recursively whatever its key. That includes an
   * additionalItems or dependencies value that is a document, which is not rejected. Other values
   * are copied as they are, except under bsonType, additionalItems and dependencies. put replaces
   * an existing key, so if the input also has its own "type", "extendedType" or "anyOf", whichever
   * is visited later wins.
   */
  private void transferOf(BsonDocument in, BsonDocument out) throws MongoSodaException {
    BsonValue value;
    BsonType bt;
    BsonArray res, anyOf = null;
    BsonDocument newvalue;
    String val;

    for (Map.Entry<String, BsonValue> entry : in.entrySet()) {
      String key = entry.getKey();

      value = entry.getValue();
      bt = value.getBsonType();
      switch (bt) {
      case DOCUMENT:
        newvalue = new BsonDocument();
        transferOf(value.asDocument(), newvalue);
        out.put(key, newvalue);
        break;
      default:
        switch (key) {
        case BSONTYPE:
          switch (bt) {
          case STRING:
            val = value.asString().getValue();
            // Examples: "int" becomes {"extendedType":"integer32"}; "objectId" becomes binary with
            // minLength and maxLength 12; "date" becomes anyOf with three extendedType documents;
            // any name not listed throws.
            switch (val) {
            case "string":
            case "object":
            case "array":
            case "null":
              out.put("type", value);
              break;
            case "double":
              out.put("extendedType", new BsonString("double"));
              break;
            case "binData":
              out.put("extendedType", new BsonString("binary"));
              break;
            case "objectId":
              out.put("extendedType", new BsonString("binary"));
              out.put("maxLength", new BsonInt32(12));
              out.put("minLength", new BsonInt32(12));
              break;
            case "bool":
              out.put("type", new BsonString("boolean"));
              break;
            case "date":
              anyOf = new BsonArray();
              addDate(anyOf, true);
              out.put("anyOf", anyOf);
              break;
            case "int":
              out.put("extendedType", new BsonString("integer32"));
              break;
            case "long":
              out.put("extendedType", new BsonString("integer64"));
              break;
            case "decimal":
              out.put("extendedType", new BsonString("decimal"));
              break;
            case "number":
              anyOf = new BsonArray();
              addNumber(anyOf, true);
              out.put("anyOf", anyOf);
              break;
            default:
              throw new MongoSodaException(MongoMessage.JSCHEMA_UNSUPPORTED_TYPE.get());
            }
            break;
          // An array such as ["int","long"] becomes {"extendedType":["integer32","integer64"]}.
          case ARRAY:
            res = new BsonArray();
            getExtendedTypeValue(value.asArray(), res);
            out.put("extendedType", res);
            break;
          // A bsonType that is neither a string nor an array, for example a number, is rejected.
          default:
            throw new MongoSodaException(MongoMessage.JSCHEMA_UNSUPPORTED_TYPE.get());
          }
          break;
        case ADDITIONALITEMS:
        case DEPENDENCIES:
          throw new MongoSodaException(MongoMessage.JSCHEMA_UNSUPPORTED_TYPE.get());
        default:
          out.put(key, value);
          break;
        }
        break;
      }
    }
  }

  /**
   * Each element must be a string with a known name, or the whole schema is rejected. Unlike the
   * single-string case, "string" and "null" go into extendedType rather than type, and objectId
   * gets no length limits. Duplicates are skipped, so ["binData","objectId"] yields just
   * ["binary"]. ["int","number"] yields ["integer32","number","decimal","double","float"]. An
   * empty array yields an empty list.
   */
  private void getExtendedTypeValue(BsonArray value, BsonArray res)
      throws MongoSodaException {
    BsonArray array = value.asArray();
    int size = array.size();

    BsonValue item;
    BsonString bs = null;
    String val;

    for (int i = 0; i < size; i++) {
      item = array.get(i);
      if (!(item.isString()))
        throw new MongoSodaException(MongoMessage.JSCHEMA_INVALID_ARRAY_TYPE.get());
      val = item.asString().getValue();
      switch (val) {
      case "string":
      case "object":
      case "array":
      case "decimal":
      case "double":
      case "null":
        bs = new BsonString(val);
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "binData":
        bs = new BsonString("binary");
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "objectId":
        bs = new BsonString("binary");
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "bool":
        bs = new BsonString("boolean");
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "date":
        addDate(res, false);
        break;
      case "int":
        bs = new BsonString("integer32");
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "long":
        bs = new BsonString("integer64");
        if (!res.contains(bs))
          res.add(bs);
        break;
      case "number":
        addNumber(res, false);
        break;
      default:
        throw new MongoSodaException(MongoMessage.JSCHEMA_INVALID_ARRAY_TYPE.get());
      }
    }
  }
}
