// Stand-in for oracle.json.common.MetricsCollector: counts the operations run through SODA.
package oracle.json.common;

import java.util.concurrent.atomic.AtomicLong;

public class MetricsCollector {
  private final AtomicLong operations = new AtomicLong();

  public void recordOperation() {
    operations.incrementAndGet();
  }

  public long getOperations() {
    return operations.get();
  }
}
