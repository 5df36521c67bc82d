// Stand-in for oracle.json.common.Message: a message of a catalog, formatted with its arguments.
package oracle.json.common;

public interface Message {
  String get(Object... args);
}
