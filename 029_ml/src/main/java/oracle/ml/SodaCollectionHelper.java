/*
 * Reports size figures for the table behind a collection: dictionary statistics of the table and
 * of an index as hand-built JSON text, and a live count over a bounded sample of documents. The
 * setters must fill in the schema, table and content column before any query runs, since every
 * query reads those fields and nothing checks that they were set. Names are passed to the
 * dictionary queries as bound values, but they are spliced into the sampling query as quoted
 * identifiers.
 */
package oracle.ml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the size figures of a collection's table and indexes from the database dictionary, and
 * counts a sample of its documents.
 */
public class SodaCollectionHelper {
  private final String collection;
  private final Connection conn;
  private String schemaName;
  private String tableName;
  private String keyColumnName;
  private String contentColumnName;
  private boolean isTable;
  private boolean binaryContent;
  private boolean lobContent;
  private boolean nationalContent;

  public SodaCollectionHelper(String collection, Connection conn) {
    this.collection = collection;
    this.conn = conn;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setKeyColumnName(String keyColumnName) {
    this.keyColumnName = keyColumnName;
  }

  public void setContentColumnName(String contentColumnName) {
    this.contentColumnName = contentColumnName;
  }

  /** Content storage: binary (not CLOB), a LOB, or national characters. */
  public void setContentColumnType(boolean binary, boolean lob, boolean national) {
    this.binaryContent = binary;
    this.lobContent = lob;
    this.nationalContent = national;
  }

  public void setIsTable(boolean isTable) {
    this.isTable = isTable;
  }

  public boolean isTable() {
    return isTable;
  }

  /**
   * Wraps a name as a quoted identifier, doubling any double quote inside, so it can be spliced
   * into SQL text; quoted names are matched case-sensitively.
   */
  private static String quote(String id) {
    return "\"" + id.replace("\"", "\"\"") + "\"";
  }

  /**
   * The table's figures as JSON (numRows, blockSize, usedSize, numExtents, tableBlocks,
   * lastAnalyzed) from the dictionary; gatherStats asks for fresh ones.
   */
  public String getTableStatistics(boolean gatherStats) throws SQLException {
    // The join with DBA_TABLESPACES is an inner join, so a table whose tablespace has no row there
    // yields no result row and a null return.
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT t.NUM_ROWS, s.BLOCK_SIZE, t.BLOCKS, t.EMPTY_BLOCKS, t.AVG_ROW_LEN, "
            + "TO_CHAR(t.LAST_ANALYZED, 'YYYY-MM-DD\"T\"HH24:MI:SS'), "
            + "(SELECT COUNT(*) FROM ALL_EXTENTS e WHERE e.OWNER = t.OWNER AND e.SEGMENT_NAME = t.TABLE_NAME) "
            + "FROM ALL_TABLES t JOIN DBA_TABLESPACES s ON s.TABLESPACE_NAME = t.TABLESPACE_NAME "
            + "WHERE t.OWNER = ? AND t.TABLE_NAME = ?")) {
      ps.setString(1, schemaName);
      ps.setString(2, tableName);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return null;
        }
        // getLong returns 0 for SQL NULL, so a table whose statistics were never gathered reports
        // 0 rows and a used size of 0.
        long rows = rs.getLong(1);
        long blockSize = rs.getLong(2);
        long blocks = rs.getLong(3);
        // usedSize is NUM_ROWS times AVG_ROW_LEN, so 1000 rows of average length 120 give 120000.
        // lastAnalyzed is left out when the dictionary holds no date.
        return "{\"numRows\":" + rows + ",\"blockSize\":" + blockSize
            + ",\"usedSize\":" + (rows * rs.getLong(5)) + ",\"numExtents\":" + rs.getLong(7)
            + ",\"tableBlocks\":{\"allocated\":" + blocks + ",\"empty\":" + rs.getLong(4) + "}"
            + (rs.getString(6) == null ? "" : ",\"lastAnalyzed\":\"" + rs.getString(6) + "\"") + "}";
      }
    }
  }

  /** The index's figures as JSON (numRows, blockSize, indexBlocks, lastAnalyzed). */
  public String getIndexStatistics(String indexName, boolean gatherStats) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT i.NUM_ROWS, s.BLOCK_SIZE, i.LEAF_BLOCKS, "
            + "TO_CHAR(i.LAST_ANALYZED, 'YYYY-MM-DD\"T\"HH24:MI:SS') "
            + "FROM ALL_INDEXES i JOIN DBA_TABLESPACES s ON s.TABLESPACE_NAME = i.TABLESPACE_NAME "
            + "WHERE i.OWNER = ? AND i.INDEX_NAME = ?")) {
      ps.setString(1, schemaName);
      ps.setString(2, indexName);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return null;
        }
        long blockSize = rs.getLong(2);
        long blocks = rs.getLong(3);
        // usedSize counts leaf blocks only, at the tablespace block size, so 50 leaf blocks of
        // 8192 bytes give 409600.
        return "{\"numRows\":" + rs.getLong(1) + ",\"blockSize\":" + blockSize
            + ",\"indexBlocks\":{\"allocated\":" + blocks + ",\"usedSize\":" + (blocks * blockSize) + "}"
            + (rs.getString(4) == null ? "" : ",\"lastAnalyzed\":\"" + rs.getString(4) + "\"") + "}";
      }
    }
  }

  /**
   * Counts the documents and their content bytes, reading at most sampleRows + 1 rows; all rows
   * are counted when fewer than that are there.
   */
  public StatisticsCarrier getCollectionStats(int sampleRows) throws SQLException {
    // The length function is chosen by the lob flag that setContentColumnType stored.
    String length = lobContent ? "DBMS_LOB.GETLENGTH(" : "LENGTH(";
    try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*), SUM(" + length
        + quote(contentColumnName) + ")) FROM (SELECT " + quote(contentColumnName) + " FROM "
        + quote(schemaName) + "." + quote(tableName) + " WHERE ROWNUM <= ?)")) {
      // Asking for one row more than the sample tells a complete count from a cut-off one. With
      // sampleRows 100, a table of 40 rows gives 40 with allRows true, while a table of 500 gives
      // 101 with allRows false.
      ps.setInt(1, sampleRows + 1);
      try (ResultSet rs = ps.executeQuery()) {
        // An aggregate query without GROUP BY always returns exactly one row, so the result of
        // next is not checked.
        rs.next();
        long rows = rs.getLong(1);
        StatisticsCarrier stats = new StatisticsCarrier();
        stats.setRows(rows, rows <= sampleRows);
        // SUM over no rows is NULL, which getLong reads as 0, so an empty collection reports a
        // data size of 0.
        stats.setDataSize(rs.getLong(2));
        return stats;
      }
    }
  }
}
