/*
 * Maps variable names to values for expression evaluation. Setting a name again replaces its
 * value, and a name never set reads as null.
 */
package oracle.ml.agg.expr;

import java.util.HashMap;
import java.util.Map;

import org.bson.BsonValue;

/**
 * The variables ($$name) an expression of a stage can read.
 */
public class MongoExprContext {
  private final Map<String, BsonValue> variables = new HashMap<>();

  public void setVariable(String name, BsonValue value) {
    variables.put(name, value);
  }

  public BsonValue getVariable(String name) {
    return variables.get(name);
  }
}
