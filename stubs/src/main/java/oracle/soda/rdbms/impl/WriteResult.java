// Stand-in for oracle.soda.rdbms.impl.WriteResult: the outcome of a write over several documents.
package oracle.soda.rdbms.impl;

public class WriteResult {
  private final long successfulCount;

  WriteResult(long successfulCount) {
    this.successfulCount = successfulCount;
  }

  public long getSuccessfulCount() {
    return successfulCount;
  }
}
