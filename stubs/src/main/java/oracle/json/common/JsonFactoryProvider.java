// Stand-in for oracle.json.common.JsonFactoryProvider: hands out the JSON-P factories (Parsson).
package oracle.json.common;

import jakarta.json.Json;
import jakarta.json.stream.JsonParserFactory;

public class JsonFactoryProvider {
  private final JsonParserFactory parserFactory = Json.createParserFactory(null);

  public JsonParserFactory getParserFactory() {
    return parserFactory;
  }
}
