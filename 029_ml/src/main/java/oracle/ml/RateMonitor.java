package oracle.ml;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the requests served, for the server status.
 */
public class RateMonitor {
  private final AtomicLong requests = new AtomicLong();

  public long count() {
    return requests.incrementAndGet();
  }

  public long getCount() {
    return requests.get();
  }
}
