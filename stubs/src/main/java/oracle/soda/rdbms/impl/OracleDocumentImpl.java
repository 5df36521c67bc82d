// Stand-in for oracle.soda.rdbms.impl.OracleDocumentImpl: a document with its key, content (JSON
// text, or binary JSON: the BSON encoding in this stand-in) and row facts.
package oracle.soda.rdbms.impl;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import oracle.json.common.DocumentCodec;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonValue;

public class OracleDocumentImpl implements OracleDocument {
  private String key;
  private final byte[] content;
  private boolean binary;
  private DocumentCodec<?> codec;
  String version;
  String lastModified;
  String createdOn;

  OracleDocumentImpl(String key, byte[] content, boolean binary) {
    this.key = key;
    this.content = content;
    this.binary = binary;
  }

  @Override
  public String getKey() {
    return key;
  }

  public void setBinary() {
    binary = true;
  }

  public boolean isBinary() {
    return binary;
  }

  public void setCodec(DocumentCodec<?> codec) {
    this.codec = codec;
  }

  public byte[] getBinaryContentAsByteArray() {
    return binary ? content : null;
  }

  byte[] getContent() {
    return content;
  }

  @Override
  public String getContentAsString() throws OracleException {
    if (content == null) {
      return null;
    }
    return binary ? Bson.toJson(content) : new String(content, StandardCharsets.UTF_8);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getContentAs(Class<T> type) throws OracleException {
    if (content == null) {
      return null;
    }
    if (type == byte[].class) {
      return (T) content;
    }
    String text = getContentAsString();
    if (type == String.class) {
      return (T) text;
    }
    if (type == InputStream.class) {
      return (T) new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
    if (type == JsonObject.class) {
      return (T) Json.createReader(new StringReader(text)).readObject();
    }
    if (OracleJsonValue.class.isAssignableFrom(type)) {
      return (T) new OracleJsonFactory().createJsonTextValue(new StringReader(text));
    }
    throw new OracleException("Unsupported content type " + type.getName(), 0);
  }
}
