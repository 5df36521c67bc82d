/*
 * Carries the size figures of a collection or index from where they are read to where they are
 * reported. Every figure stays 0, and allRows stays false, until its setter runs. setRows and
 * setDataSize return the carrier itself so their calls can be chained.
 */
package oracle.ml;

/**
 * Size figures of a collection or index (rows, data and storage size, extents).
 */
public class StatisticsCarrier {
  private long numRows;
  private boolean allRows;
  private long dataSize;
  private long storageSize;
  private long numExtents;
  private int blockSize;

  /** Sets the row count; allRows tells whether it counts every row or is an estimate. */
  public StatisticsCarrier setRows(long numRows, boolean allRows) {
    this.numRows = numRows;
    this.allRows = allRows;
    return this;
  }

  /**
   * Widens an int count to long, so both overloads store the count the same way.
   */
  public StatisticsCarrier setRows(int numRows, boolean allRows) {
    return setRows((long) numRows, allRows);
  }

  public long getNumRows() {
    return numRows;
  }

  public boolean isAllRows() {
    return allRows;
  }

  public StatisticsCarrier setDataSize(long dataSize) {
    this.dataSize = dataSize;
    return this;
  }

  public long getDataSize() {
    return dataSize;
  }

  public void setStorageSize(long storageSize) {
    this.storageSize = storageSize;
  }

  public long getStorageSize() {
    return storageSize;
  }

  public void setNumExtents(long numExtents) {
    this.numExtents = numExtents;
  }

  public long getNumExtents() {
    return numExtents;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }
}
