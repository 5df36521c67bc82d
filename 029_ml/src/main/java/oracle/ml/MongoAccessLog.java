/*
 * Writes one INFO line per request to the oracle.ml.access logger. A RequestLog starts the line
 * with op=, and write appends name=value pairs in call order. end adds the elapsed time and the
 * last error that was set.
 */
package oracle.ml;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The access log: one line per request with the attributes the commands write (db, coll, n, ...).
 */
public class MongoAccessLog {
  private static final Logger LOG = Logger.getLogger("oracle.ml.access");

  public RequestLog newRequest(String op) {
    return new RequestLog(op);
  }

  /** The attributes of one request, logged by end(). */
  public static class RequestLog {
    private final StringBuilder line = new StringBuilder();
    private String error;

    RequestLog(String op) {
      line.append("op=").append(op);
    }

    public void write(String name, String value) {
      line.append(' ').append(name).append('=').append(value);
    }

    public void write(String name, boolean value) {
      write(name, String.valueOf(value));
    }

    public void write(String name, long value) {
      write(name, String.valueOf(value));
    }

    public void setError(String error) {
      this.error = error;
    }

    void clearError() {
      error = null;
    }

    public void end(long elapsedMs) {
      if (LOG.isLoggable(Level.INFO)) {
        // For example, op find followed by write("db", "test"), write("n", 3) and end(12) logs
        // op=find db=test n=3 ms=12. A set error appends error= and its text.
        LOG.info(line + " ms=" + elapsedMs + (error == null ? "" : " error=" + error));
      }
    }
  }
}
