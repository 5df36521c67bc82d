/*
 * Parses JSON text into a raw BSON document with the BSON library's own parser; malformed text
 * makes that parser throw.
 */
package oracle.ml;

import oracle.json.common.JsonFactoryProvider;

import org.bson.RawBsonDocument;

/**
 * Turns JSON text (metadata, statistics descriptors) into BSON.
 */
public class BsonEncoder {

  public static RawBsonDocument toRawBsonDocument(String json, JsonFactoryProvider provider) {
    return RawBsonDocument.parse(json);
  }
}
