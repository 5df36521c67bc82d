// Stand-in for oracle.json.common.DistinctValue: one distinct value of a path.
package oracle.json.common;

public class DistinctValue {
  private final Object value;

  public DistinctValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
