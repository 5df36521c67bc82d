// Stand-in for oracle.sql.json.OracleJsonFactory: builds JSON values and reads JSON text (through JSON-P).
package oracle.sql.json;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleJsonFactory {

  public OracleJsonObject createObject() {
    return new ObjectImpl();
  }

  public OracleJsonValue createJsonTextValue(InputStream in) {
    try (JsonReader r = Json.createReader(in)) {
      return from(r.readValue());
    } catch (JsonException e) {
      throw new OracleJsonException(e.getMessage(), e);
    }
  }

  public OracleJsonValue createJsonTextValue(Reader in) {
    try (JsonReader r = Json.createReader(in)) {
      return from(r.readValue());
    } catch (JsonException e) {
      throw new OracleJsonException(e.getMessage(), e);
    }
  }

  /** The value of a JSON-P value. */
  private OracleJsonValue from(JsonValue v) {
    switch (v.getValueType()) {
    case OBJECT:
      ObjectImpl o = new ObjectImpl();
      for (Map.Entry<String, JsonValue> e : ((JsonObject) v).entrySet()) {
        o.put(e.getKey(), from(e.getValue()));
      }
      return o;
    case ARRAY:
      ArrayImpl a = new ArrayImpl();
      for (JsonValue e : (JsonArray) v) {
        a.add(from(e));
      }
      return a;
    case STRING:
      return new StringImpl(((JsonString) v).getString());
    case NUMBER:
      return new NumberImpl(((JsonNumber) v).bigDecimalValue());
    case TRUE:
      return Scalar.TRUE;
    case FALSE:
      return Scalar.FALSE;
    default:
      return Scalar.NULL;
    }
  }

  static String quote(String s) {
    return Json.createValue(s).toString();
  }

  enum Scalar implements OracleJsonValue {
    NULL, TRUE, FALSE;

    @Override
    public OracleJsonType getOracleJsonType() {
      return OracleJsonType.valueOf(name());
    }

    @Override
    public String toString() {
      return name().toLowerCase();
    }
  }

  static final class StringImpl implements OracleJsonString {
    private final String s;

    StringImpl(String s) {
      this.s = s;
    }

    @Override
    public String getString() {
      return s;
    }

    @Override
    public OracleJsonType getOracleJsonType() {
      return OracleJsonType.STRING;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof StringImpl && ((StringImpl) o).s.equals(s);
    }

    @Override
    public int hashCode() {
      return s.hashCode();
    }

    @Override
    public String toString() {
      return quote(s);
    }
  }

  static final class NumberImpl implements OracleJsonNumber {
    private final BigDecimal n;

    NumberImpl(BigDecimal n) {
      this.n = n;
    }

    @Override
    public BigDecimal bigDecimalValue() {
      return n;
    }

    @Override
    public OracleJsonType getOracleJsonType() {
      return OracleJsonType.DECIMAL;
    }

    @Override
    public String toString() {
      return n.toString();
    }
  }

  static final class ObjectImpl extends LinkedHashMap<String, OracleJsonValue>
      implements OracleJsonObject {
    private static final long serialVersionUID = 1L;

    @Override
    public OracleJsonType getOracleJsonType() {
      return OracleJsonType.OBJECT;
    }

    @Override
    public OracleJsonValue put(String key, String value) {
      return put(key, (OracleJsonValue) new StringImpl(value));
    }

    @Override
    public OracleJsonValue put(String key, int value) {
      return put(key, (OracleJsonValue) new NumberImpl(BigDecimal.valueOf(value)));
    }

    @Override
    public OracleJsonValue put(String key, boolean value) {
      return put(key, (OracleJsonValue) (value ? Scalar.TRUE : Scalar.FALSE));
    }

    @Override
    public String getString(String key) {
      OracleJsonValue v = get(key);
      if (!(v instanceof OracleJsonString)) {
        throw new OracleJsonException("Value of " + key + " is not a string");
      }
      return ((OracleJsonString) v).getString();
    }

    @Override
    public String getString(String key, String def) {
      OracleJsonValue v = get(key);
      return v instanceof OracleJsonString ? ((OracleJsonString) v).getString() : def;
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
      OracleJsonValue v = get(key);
      return v == Scalar.TRUE ? true : v == Scalar.FALSE ? false : def;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("{");
      for (Map.Entry<String, OracleJsonValue> e : entrySet()) {
        if (sb.length() > 1) {
          sb.append(',');
        }
        sb.append(quote(e.getKey())).append(':').append(e.getValue());
      }
      return sb.append('}').toString();
    }
  }

  static final class ArrayImpl extends ArrayList<OracleJsonValue> implements OracleJsonArray {
    private static final long serialVersionUID = 1L;

    @Override
    public OracleJsonType getOracleJsonType() {
      return OracleJsonType.ARRAY;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("[");
      for (OracleJsonValue v : this) {
        if (sb.length() > 1) {
          sb.append(',');
        }
        sb.append(v);
      }
      return sb.append(']').toString();
    }
  }
}
