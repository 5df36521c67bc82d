package oracle.ml.oson;

import java.nio.ByteBuffer;

import oracle.json.common.DocumentCodec;
import oracle.json.common.DocumentCodecFactory;
import oracle.ml.BsonJsonUtils;

import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

/**
 * Makes the codecs between BSON documents and the binary JSON image the collections store.
 * The image is the binary JSON format of the database; with the stand-in database that format is
 * the BSON encoding itself, so the codec's work is the handling of the document key (_id).
 */
public class BsonOsonCodecFactory implements DocumentCodecFactory {

  @Override
  public DocumentCodec<BsonDocument> getCodec() {
    return new BsonOsonDocumentCodec();
  }

  /**
   * Converts one document at a time. A key given by setNewKey or setBsonKey becomes the _id of a
   * document that has none; with setRemoveKey(true) a key given by setNewKey also replaces an _id
   * that names another key.
   */
  public static class BsonOsonDocumentCodec implements DocumentCodec<BsonDocument> {
    private BsonDocument doc;
    private byte[] image;
    private boolean removeKey;
    private String newKey;
    private BsonValue bsonKey;

    @Override
    public void loadDocument(BsonDocument doc) {
      this.doc = doc;
      this.image = null;
      this.newKey = null;
      this.bsonKey = null;
    }

    @Override
    public void loadImage(byte[] image) {
      this.image = image;
      this.doc = null;
      this.newKey = null;
      this.bsonKey = null;
    }

    @Override
    public void setRemoveKey(boolean removeKey) {
      this.removeKey = removeKey;
    }

    /** The key as stored (hex for ObjectIds); isObjectId is the caller's guess from its length. */
    @Override
    public void setNewKey(String key, boolean isObjectId) {
      this.newKey = key;
      this.bsonKey = null;
    }

    public void setBsonKey(BsonValue key) {
      this.bsonKey = key;
      this.newKey = null;
    }

    private BsonDocument withKey(BsonDocument source) {
      BsonValue key = bsonKey;
      boolean replace = false;
      if (key == null && newKey != null) {
        BsonDocument k = new BsonDocument();
        BsonJsonUtils.insertKey(k, newKey);
        key = k.get(BsonJsonUtils.MONGO_ID_FIELD);
        // An _id of another key is replaced; one that is the same key keeps its own type.
        replace = removeKey && !newKey.equals(BsonJsonUtils.extractKey(source));
      }
      if (key == null || (!replace && source.containsKey(BsonJsonUtils.MONGO_ID_FIELD))) {
        return source;
      }
      BsonDocument out = new BsonDocument(BsonJsonUtils.MONGO_ID_FIELD, key);
      for (String name : source.keySet()) {
        if (!name.equals(BsonJsonUtils.MONGO_ID_FIELD)) {
          out.put(name, source.get(name));
        }
      }
      return out;
    }

    @Override
    public byte[] getImage() {
      BsonDocument d = withKey(doc);
      BasicOutputBuffer buf = new BasicOutputBuffer();
      try (BsonBinaryWriter w = new BsonBinaryWriter(buf)) {
        new BsonDocumentCodec().encode(w, d, EncoderContext.builder().build());
      }
      return buf.toByteArray();
    }

    @Override
    public BsonDocument getDocument() {
      BsonDocument d;
      try (BsonBinaryReader r = new BsonBinaryReader(ByteBuffer.wrap(image))) {
        d = new BsonDocumentCodec().decode(r, DecoderContext.builder().build());
      }
      return withKey(d);
    }

    @Override
    public void detachFactory() {
      doc = null;
      image = null;
    }
  }
}
