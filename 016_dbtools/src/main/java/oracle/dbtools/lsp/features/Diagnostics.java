/*
 * Holds one diagnostic, made of a range, a message, an optional severity and optional data, and
 * renders it as a JSON object by string concatenation. Hashing, equality and toString all go
 * through that JSON text, so comparisons depend only on the rendered output.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

public class Diagnostics implements Jsonable {
  
  Range range;
  /**
   * A null severity leaves the key out of the JSON entirely. The two-argument constructor sets
   * ERROR (1).
   */
  Integer severity = null;
  public static final int ERROR = 1;
  public static final int WARNING = 2;

  String message;
  String data;

  public Diagnostics(Range range, String message) {
    super();
    this.range = range;
    this.message = message;
    this.severity = ERROR;
  }
  public Diagnostics(Range range, String message, Integer severity) {
    super();
    this.range = range;
    this.message = message;
    this.severity = severity;
  }
  public Diagnostics(Range range, String message, Integer severity, String data) {
    super();
    this.range = range;
    this.message = message;
    this.severity = severity;
    this.data = data;
  }

  @Override
  public String toJson() {
    return "{" +
        " \"range\": " +range.toJson() +
        ", \"message\": \"" +Util.sugarcoatText(message) +"\"" +
        (severity==null?"":", \"severity\": " + severity) +
        (data==null?"":", \"data\": \"" +data+"\"") +
        " }";
  }
    
  @Override
  public int hashCode() {
    return toJson().hashCode();
  }
    
  public boolean equals(Object obj) {
    return toString().equals(obj.toString());
  }

  @Override
  public String toString() {
    return toJson();
  }
}
