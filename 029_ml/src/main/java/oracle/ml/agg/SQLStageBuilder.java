/*
 * Builds one SQL statement for an aggregation pipeline as a chain of WITH subqueries named Q1, Q2
 * and so on. Each stage method opens a new subquery that reads the DATA column of an earlier one
 * by number, and build ends with a select from the last one. All SQL goes into one shared buffer,
 * and every placeholder adds a StatementBinder at the moment it is written, so the binders must be
 * replayed in list order with a running parameter index. The inner translator turns stage
 * expressions into json_transform operations, using its own stack of contexts, temporary path
 * variables and passing binds. addStage snapshots the buffer, the subquery counter and the binder
 * list, and restores them when a stage reports failure. For an out stage, the statement inserts
 * into a randomly named temporary collection, and hooks on the returned stage create, rename or
 * drop collections around execution.
 */
package oracle.ml.agg;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.json.JsonObject;
import oracle.jdbc.OraclePreparedStatement;
import oracle.json.parser.AndORTree;
import oracle.json.parser.QueryException;
import oracle.json.util.ByteArray;
import oracle.json.util.HashFuncs;
import oracle.ml.MongoCmd;
import oracle.ml.MongoCmdAggregate;
import oracle.ml.MongoCmdDml;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaFilter;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoAccumulateOp;
import oracle.ml.agg.expr.MongoArrayExpr;
import oracle.ml.agg.expr.MongoArrayOp;
import oracle.ml.agg.expr.MongoBooleanOp;
import oracle.ml.agg.expr.MongoCompOp;
import oracle.ml.agg.expr.MongoCondOp;
import oracle.ml.agg.expr.MongoConvertOp;
import oracle.ml.agg.expr.MongoDatePartsOp;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoIfNullOp;
import oracle.ml.agg.expr.MongoLetOp;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoMergeObjectOp;
import oracle.ml.agg.expr.MongoNumeric1Op;
import oracle.ml.agg.expr.MongoNumericOp;
import oracle.ml.agg.expr.MongoObjectExpr;
import oracle.ml.agg.expr.MongoObjectToArrayOp;
import oracle.ml.agg.expr.MongoPathExpr;
import oracle.ml.agg.expr.MongoRandOp;
import oracle.ml.agg.expr.MongoSetOp;
import oracle.ml.agg.expr.MongoSortArrayOp;
import oracle.ml.agg.expr.MongoStringOp;
import oracle.ml.agg.expr.MongoSwitchOp;
import oracle.ml.agg.expr.MongoTrimStrOp;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonString;
import oracle.sql.json.OracleJsonValue;
import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonString;
import org.bson.BsonType;
import org.bson.BsonValue;

/**
 * Assembles the SQL text for the stages of an aggregation pipeline.
 */
public class SQLStageBuilder {
  /**
   * Supplies the database version, collection metadata, hint text and BSON-to-OSON conversion.
   * Each setCollection call changes which collection it describes, so the lookup and unionWith
   * stages point it back at the original collection once they have read what they need.
   */
  private MongoSodaHandler handler;

  /**
   * Kind of bind variables to use in generated SQL
   */
  enum BindType {
    /**
     * Placeholder written as a bare ?. At bind time a string value is set with setString and any
     * other value is set as an OSON object.
     */
    SQL,
    /**
     * Placeholder wrapped as treat(? as json(<type>)) when isTreatAvailable allows it, so the
     * bound value keeps its JSON type inside the SQL.
     */
    JSON,
  }

  /**
   * Binds the values for one or more placeholders. index is the last parameter position already
   * used. An implementation binds from index + 1 on and returns the last position it used, which
   * lets the binders be chained over the whole statement. Example: a binder called with 3 binds
   * parameter 4 and returns 4.
   */
  public interface StatementBinder {
    int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
        throws SQLException, MongoSodaException;
  }

  /**
   * Outcome of adding a stage or translating an expression: success, or failure with a message.
   * When a stage returns a failure, addStage removes the text and binds written for that stage.
   */
  public static class AddStageResult {
    private boolean success;
    private String reason;

    public AddStageResult(boolean success, String reason) {
      this.success = success;
      this.reason = reason;
    }

    public boolean success() {
      return this.success;
    }

    public String getFailureReason() {
      return this.reason;
    }
  }

  /**
   * One HashFuncs per thread. It is used only to draw random bytes for the temporary output table
   * name, so builders on different threads never share an instance.
   */
  private static ThreadLocal<HashFuncs> HASHER = new ThreadLocal<HashFuncs>() {
    @Override
    public HashFuncs initialValue() {
      return new HashFuncs();
    }
  };

  /**
   * Shared success result. It carries no per-call data, so every success path can return the same
   * object.
   */
  private static final AddStageResult SUCCESS = new AddStageResult(true, null);

  private static final String TAB = "  ";

    //Prefix of the names of the with-clause queries
    // prefix of the names of the WITH subqueries
  private static String WITHPREFIX = "Q";
  /**
   * Alias given to the referenced subquery in each from clause written by appendFromClause, so
   * stage SQL can write q.DATA.
   */
  private static String SUBQUERY_ALIAS = "q";
    //Name of the column that holds the JSON document
  private static String JSON_COLUMN_NAME = "DATA";
  /**
   * Key column that only the collection-scan subquery from selectFromCollection exposes. The ID in
   * (...) list that bindIdValues writes refers to it.
   */
  private static String ID_COLUMN_NAME = "ID";

  /**
   * Shared output buffer; every translate method appends to it in order, so the sequence of
   * appends is the emitted text.
   */
  // Accumulates parts of SQL query built so far
  private StringBuilder sql;

  /**
   * Single translator reused for every expression. init must run before each json_transform whose
   * passing clause is written, so that the bind list and counters start fresh.
   */
  private MongoExpressionSqlTranslator expressionTranslator;

  /**
   * Number of WITH subqueries opened so far; the newest is Q<queryCount>. appendBeginQueryName and
   * appendGroupByColumnNames increment it. A queryRef argument names an earlier subquery by this
   * number.
   */
  private int queryCount;

  /**
   * Binders in placeholder order. Every method that writes a ? adds its binder at the same moment,
   * so list order follows text order.
   */
  private List<StatementBinder> bindValues;

  private MongoCmdAggregate cmd;

  /**
   * Target collection name of the out stage. When it is non-null, build writes insert-mode output
   * and installs the collection-swapping hooks.
   */
  private String outputCollection;
  /**
   * TMP_ followed by the hex of random bytes. The insert writes into this table, and the success
   * hook moves it onto the target name.
   */
  private String temporaryOutputCollection;

  /**
   * Set by setCollStatsWithClause. build then closes the outer select DATA from ( that method
   * opened, and may add the statistics hook.
   */
  private boolean isCollStatsPipeline = false;
  /**
   * Copied from the collStats stage. When set, build adds a prepare hook that gathers table
   * statistics, using sampleSize as the estimate percent.
   */
  private boolean analyzeTable = false;
  private int sampleSize = 100;
  /**
   * Hint from the out stage. It is used only in the _id-filling subquery of addIdentifiers.
   */
  private BsonValue outHint = null;

  /**
   * Set by appendEndQuery: true only when selectFromCollection closes its scan, and false when any
   * other stage closes through appendEndQuery. doIdRewrites requires it to be true.
   */
  private boolean prevHasId = false;

  /**
   * Starts with no subqueries and no binds. Stages read Q<queryCount>, which exists only after a
   * source subquery has been added through setStartingCollection, setDocumentsCollection or
   * setCollStatsWithClause.
   */
  public SQLStageBuilder(MongoSodaHandler handler, MongoCmdAggregate cmd) {
    this.queryCount = 0;
    this.bindValues = new ArrayList<>();
    this.sql = new StringBuilder();
    this.expressionTranslator = new MongoExpressionSqlTranslator();
    this.handler = handler;
    this.cmd = cmd;
  }

  public List<StatementBinder> getBindValues() {
    return this.bindValues;
  }

  public int getQueryCount() {
    return this.queryCount;
  }

  public MongoStageSQL build() throws MongoSodaException {
    // Needs at least one subquery, because the final select reads Q<queryCount>.
    if (this.queryCount == 0) {
      throw new IllegalStateException();
    }

    // Without an out target, the statement ends with a plain select of DATA from the newest
    // subquery.
    if (this.outputCollection == null) {
      this.sql.append("\nselect ");
      this.appendHint(cmd.getHint());
      this.appendId(JSON_COLUMN_NAME);
      this.sql.append(" from ");
      this.appendQueryNameAsId();
      MongoStageSQL stage = new MongoStageSQL();
      // The collStats source wrapped the WITH chain in select DATA from (, and the extra
      // parenthesis here closes it.
      if (isCollStatsPipeline) {
        this.sql.append("\n)");
        if (analyzeTable) {
          addCollStatsHandlers(stage);
        }
      }
      // The statement text and the binder list are handed over together. Binders run in list
      // order, which matches placeholder order.
      stage.setSQL(this.sql.toString());
      stage.setBindValues(this.bindValues);
      return stage;
    }

    // On major version 23 with minor version 3 or below, an extra subquery gives each output
    // document an _id before insertion. The select below then reads that subquery.
    if (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() <= 3) {
      this.addIdentifiers();
    }

    this.sql.append("\nselect ");
    this.appendHint(this.cmd.getHint());
    this.appendNewline(1);

    // This column list mirrors the insert column list from setOutputCollection. It has the key
    // taken from $._id when the key column is not materialized, then the content, and on 23 with
    // minor 3 or below two UTC timestamps and a GUID for the created, modified and version
    // columns. Both lists use the same version tests.
    if (this.isNotMaterializedColumn(handler)) {
      this.sql.append("json_value(");
      this.appendId(JSON_COLUMN_NAME);
      this.sql.append(", '$._id'),");
      this.appendNewline(1);
    }

    this.appendId(JSON_COLUMN_NAME);

    if (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() <= 3) {
      this.sql.append( "," );
      this.appendNewline(1);
      this.sql.append("sys_extract_utc(SYSTIMESTAMP),");
      this.appendNewline(1);
      this.sql.append("sys_extract_utc(SYSTIMESTAMP),");
      this.appendNewline(1);
      this.sql.append("sys_guid()");
    }

    this.appendNewline(0);
    this.sql.append("from ");
    this.appendQueryNameAsId();
    
    MongoStageSQL stage = new MongoStageSQL();
    stage.setSQL(this.sql.toString());
    stage.setBindValues(this.bindValues);
    // The prepare hook creates the temporary collection before execution. The success and error
    // hooks move it onto the target or drop it afterwards.
    addOutputCollectionHandlers(stage);
    return stage;
  }

  /**
   * Valid only as the first source, so the scan becomes Q1.
   */
  public void setStartingCollection(String collection) throws MongoSodaException {
    if (this.queryCount != 0) {
      throw new IllegalStateException();
    }
    this.selectFromCollection(collection, this.cmd.getHint());
  }

  /**
   * Opens a subquery with ID and DATA columns over the collection's table. setCollection also
   * points the handler at this collection. addStageLookup relies on that for the foreign table
   * name and restores the local collection later.
   */
  private boolean selectFromCollection(String collection, BsonValue hint) throws MongoSodaException {
    this.appendBeginQuery(ID_COLUMN_NAME, JSON_COLUMN_NAME);

    // The return value tells whether the collection exists. Table, key and content column names
    // are read from the handler only in that case.
    boolean result = handler.setCollection(collection, null);

    if (result) {
      String table = handler.getDbObjectName();
      String column = handler.getContentColumnName();
      String idColumn = handler.getKeyColumnName();

      // Table and column names come from the handler and are double-quoted by appendId.
      this.sql.append("select ");
      this.appendHint(hint);
      this.appendId(idColumn);
      this.sql.append(", ");
      this.appendId(column);
      this.sql.append(" from ");
      this.appendId(table);
    } else {
      // If the collection doesn't exist, we want to "select" columns of the right
      // type but output no rows.
      this.sql.append("select 1, json{} from dual where 1=2");
    }
    // hasId is true because this is the subquery with an ID column. That lets a $match reading it
    // get _id rewrites.
    this.appendEndQuery(false, true);
    return result;
  }

  /**
   * Installs a prepare hook that runs gather_table_stats on the collection's table before the
   * query runs.
   */
  private void addCollStatsHandlers(MongoStageSQL stage) {
    stage.setOnPrepare(
        new MongoStageSQL.ExecutionHook() {
          @Override
          public void execute(MongoStageSQL stage) throws MongoSodaException {
            MongoSodaHandler handler = stage.getHandler();
            String collName = handler.getCollection();
            String schemaName = handler.getSchemaName();
            String tableName = handler.getDbObjectName();
            Connection con = handler.getConnection();

            analyzeTable(collName, schemaName, tableName, con);
          }

          private void analyzeTable(
              String collName, String schema, String tableName, Connection con)
              throws MongoSodaException {
            // Anonymous PL/SQL block. Schema, table name and sample percent are bound as
            // parameters 1 to 3, and the table name is wrapped in double quotes so
            // gather_table_stats receives the exact stored name.
            String gatherStats = "declare\n" +
                "  stats         clob;\n" +
                "  db_name       clob;\n" +
                "  table_name    clob;\n" +
                "  samp_num      number;\n" +
                "begin\n" +
                "  db_name := ?;\n" +
                "  table_name := ?;\n" +
                "  samp_num := ?;\n" +
                "  dbms_stats.gather_table_stats(ownname => db_name, "+
                "tabname => '\"' || table_name || '\"', estimate_percent => samp_num );\n" +
                "end;";
            CallableStatement stmt;
            try {
              stmt = con.prepareCall(gatherStats);
              stmt.setNString(1, schema);
              stmt.setNString(2, tableName);
              stmt.setInt(3, sampleSize);
              stmt.execute();
              stmt.close();
            } catch (SQLException e) {
                throw MongoSodaException.fromSqlException(e);
            }
          }
    });
  }

  /**
   * Starts a collStats pipeline: PL/SQL helper functions declared in a WITH clause, then a
   * one-document subquery built from them. The handler is first pointed at the named collection so
   * that its schema and table names are available. A missing collection raises the not-found
   * message.
   */
  public void setCollStatsWithClause(MongoStageCollStats stage, String collName) throws MongoSodaException {
    // Reset the db object from current collection to $collStats collection
    boolean result = handler.setCollection(collName, null);

    if (!result) {
      throw new MongoSodaException(MongoMessage.RR_COLL_NOT_FOUND, collName);
    }

    String dbName = handler.getSchemaName();
    String objectName = handler.getDbObjectName();
    this.isCollStatsPipeline = true;
    analyzeTable = stage.getAnalyzeTable();
    sampleSize = stage.getSample();

    // The function declarations are written before the subquery chain. This method then starts
    // that chain itself with appendBeginQuery.
    this.sql.append("with");
      this.appendNewline(1);
      // applyScale divides by the scale factor and floors the result. Example: 10000 with scale
      // 1024 gives floor(9.77) = 9.
      this.sql.append("function applyScale(value number, scale number) return number");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      this.sql.append("return floor(value/scale);");
      this.appendNewline(1);
      this.sql.append("end;");

      this.appendNewline(1);
      // getNumber returns 0 when get_number yields null, so the size sums below never become null
      // because of one missing entry.
      this.sql.append("function getNumber(obj json_object_t, key_name varchar2) return number");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      this.sql.append("if (obj.get_number(key_name) is null) then");
      this.appendNewline(3);
      this.sql.append("return 0;");
      this.appendNewline(2);
      this.sql.append("end if;");
      this.appendNewline(2);
      this.sql.append("return obj.get_number(key_name);");
      this.appendNewline(1);
      this.sql.append("end;");

      this.appendNewline(1);
      // getObject returns an empty object instead of null, so chained getNumber(getObject(...))
      // calls still work when a section such as lobBlocks is absent.
      this.sql.append("function getObject(obj json_object_t, key_name varchar2) return json_object_t");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      this.sql.append("if (obj.get_object(key_name) is null) then");
      this.appendNewline(3);
      this.sql.append("return new json_object_t;");
      this.appendNewline(2);
      this.sql.append("end if;");
      this.appendNewline(2);
      this.sql.append("return obj.get_object(key_name);");
      this.appendNewline(1);
      this.sql.append("end;");

      this.appendNewline(1);
      // getStorageStatistics builds the storageStats object. Collection statistics from
      // dbms_soda_admin give table and LOB used sizes, empty blocks, block size, row count and
      // average row length. Then each index of the table listed in ALL_INDEXES adds its used size
      // to indexSizes and to the total. Sizes pass through applyScale, so scale 1 leaves them
      // unchanged.
      this.sql.append("function getStorageStatistics(coll_name varchar2, schema_name varchar2, object_name varchar2, scale number) return varchar2");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(2);
      this.sql.append("stmt             varchar2(4000);");
      this.appendNewline(2);
      this.sql.append("idx_name         varchar2(4000);");
      this.appendNewline(2);
      this.sql.append("statistics       varchar2(4000);");
      this.appendNewline(2);
      this.sql.append("coll_stats       json_object_t;");
      this.appendNewline(2);
      this.sql.append("idx_stats        json_object_t;");
      this.appendNewline(2);
      this.sql.append("idx_sizes        json_object_t := new json_object_t;");
      this.appendNewline(2);
      this.sql.append("stats            json_object_t := new json_object_t;");
      this.appendNewline(2);
      this.sql.append("table_used_size  number;");
      this.appendNewline(2);
      this.sql.append("lob_used_size    number;");
      this.appendNewline(2);
      this.sql.append("table_empty      number;");
      this.appendNewline(2);
      this.sql.append("lob_empty        number;");
      this.appendNewline(2);
      this.sql.append("block_size       number;");
      this.appendNewline(2);
      this.sql.append("idx_size         number;");
      this.appendNewline(2);
      this.sql.append("idx_count        number := 0;");
      this.appendNewline(2);
      this.sql.append("idx_tot_size     number := 0;");
      this.appendNewline(2);
      this.sql.append("idx_cur          sys_refcursor;");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      this.sql.append("dbms_soda_admin.get_collection_statistics(coll_name, false, statistics);");
      this.appendNewline(2);
      this.sql.append("coll_stats := json_object_t.parse(statistics);");
      this.appendNewline(2);
      this.sql.append("table_used_size := getNumber(getObject(coll_stats,'tableBlocks'), 'usedSize');");
      this.appendNewline(2);
      this.sql.append("lob_used_size := getNumber(getObject(coll_stats,'lobBlocks'), 'usedSize');");
      this.appendNewline(2);
      this.sql.append("table_empty := getNumber(getObject(coll_stats,'tableBlocks'), 'empty');");
      this.appendNewline(2);
      this.sql.append("lob_empty := getNumber(getObject(coll_stats,'lobBlocks'), 'empty');");
      this.appendNewline(2);
      this.sql.append("block_size := getNumber(coll_stats, 'blockSize');");
      this.appendNewline(2);
      this.sql.append("stats.put('size',  applyScale(table_used_size + lob_used_size, scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('count', getNumber(coll_stats, 'numRows'));");
      this.appendNewline(2);
      this.sql.append("stats.put('avgObjSize', getNumber(coll_stats, 'avgRowLen'));");
      this.appendNewline(2);
      this.sql.append("stats.put('storageSize',  applyScale(table_used_size + lob_used_size, scale));");
      this.appendNewline(2);
      // Free storage is counted in blocks, so the empty-block counts are multiplied by the block
      // size before scaling.
      this.sql.append("stats.put('freeStorageSize',  applyScale((table_empty + lob_empty)*block_size,scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('capped', false);");
      this.appendNewline(2);
      // Index names come from a dynamic query that binds the schema and object name as :1 and :2.
      this.sql.append("stmt := 'select \"INDEX_NAME\" from \"ALL_INDEXES\" where \"TABLE_OWNER\" = :1 and \"TABLE_NAME\" = :2';");
      this.appendNewline(2);
      this.sql.append("open idx_cur for stmt using schema_name, object_name;");
      this.appendNewline(2);
      this.sql.append("loop");
      this.appendNewline(3);
      this.sql.append("fetch idx_cur into idx_name;");
      this.appendNewline(3);
      this.sql.append("exit when idx_cur%NOTFOUND;");
      this.appendNewline(3);
      this.sql.append("idx_count := idx_count + 1;");
      this.appendNewline(3);
      this.sql.append("dbms_soda_admin.get_index_statistics(coll_name, idx_name ,false, statistics);");
      this.appendNewline(3);
      this.sql.append("idx_stats := json_object_t.parse(statistics);");
      this.appendNewline(3);
      this.sql.append("idx_size := getNumber(idx_stats.get_object('indexBlocks'), 'usedSize');");
      this.appendNewline(3);
      this.sql.append("idx_sizes.put(idx_stats.get_string('name'), applyScale(idx_size, scale));");
      this.appendNewline(3);
      this.sql.append("idx_tot_size := idx_tot_size + idx_size;");
      this.appendNewline(2);
      this.sql.append("end loop;");
      this.appendNewline(2);
      this.sql.append("if (idx_cur%isopen) then");
      this.appendNewline(3);
      this.sql.append("close idx_cur;");
      this.appendNewline(2);
      this.sql.append("end if;");
      this.appendNewline(2);
      this.sql.append("stats.put('nindexes',  idx_count);");
      this.appendNewline(2);
      this.sql.append("stats.put('indexBuilds',  new json_array_t);");
      this.appendNewline(2);
      this.sql.append("stats.put('totalIndexSize',  applyScale(idx_tot_size, scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('indexSizes',  idx_sizes);");
      this.appendNewline(2);
      // totalSize adds the unscaled data and index sizes first and scales once. Because floor(a +
      // b) is at least floor(a) + floor(b), it can exceed the sum of the separately scaled parts.
      this.sql.append("stats.put('totalSize',  applyScale(table_used_size + lob_used_size + idx_tot_size,scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('scaleFactor', scale);");
      this.appendNewline(2);
      this.sql.append("return stats.to_string;");
      this.appendNewline(1);
      this.sql.append("end;");

      // appendNewline(-1) writes a bare newline. The select DATA from ( opened here is closed by
      // build when isCollStatsPipeline is set.
      this.appendNewline(-1);
      this.sql.append("select DATA from (\n");
      this.appendBeginQuery();
      this.appendNewline(1);
      this.sql.append("select json{");
      this.appendNewline(2);
      this.sql.append("'ns' value ");
      // The schema.collection namespace goes in as a plain string bind, not a JSON bind.
      appendStringBindVariable(dbName+"."+collName);
      this.sql.append(",");
      this.appendNewline(2);
      this.sql.append("'localTime' value SYSTIMESTAMP");
      // Collection, schema and object names are string binds. The scale is written into the SQL as
      // text.
      if (stage.isStorageStatsRequired()) {
        this.sql.append(",");
        this.appendNewline(2);
        this.sql.append("'storageStats' value json(getStorageStatistics(");
        this.appendStringBindVariable(collName);
        this.sql.append(",");
        this.appendStringBindVariable(dbName);
        this.sql.append(",");
        this.appendStringBindVariable(objectName);
        this.sql.append(","+stage.getScale()+"))");
      }
      this.appendNewline(1);
      this.sql.append("} from dual");
      this.appendEndQuery(true);
  }

  /**
   * Opens a subquery that reads JSON documents through an ORACLE_BIGDATA external table with one
   * json column named data. Credential and directory names go in as double-quoted identifiers,
   * which reject control, quote and non-ASCII characters. The path goes in as a single-quoted
   * literal with doubled quotes. With a directory, the location becomes a directory:'location'
   * literal; without one, it is a SQL-type bind.
   */
  public void setExternalCollection(MongoStageExternal stage) throws MongoSodaException {
    BsonString directory = stage.getDirectory();
    BsonString cred = stage.getCredential();
    BsonString path = stage.getPath();
    BsonString location = stage.getLocation();

    this.appendBeginQuery();
      this.appendNewline(1);
      this.sql.append("select DATA from external(");
        this.appendNewline(2);
        this.sql.append("(data json)");
        this.appendNewline(2);
        this.sql.append("type ORACLE_BIGDATA");
        this.appendNewline(2);
        this.sql.append("access parameters (");
          this.appendNewline(3);
          this.sql.append("com.oracle.bigdata.fileformat = jsondoc");
        if (cred != null) {
          this.appendNewline(3);
          this.sql.append("com.oracle.bigdata.credential.name = ");
          this.appendDoubleQuotedIdentifier(cred.getValue());
        }
        if (path != null) {
          this.appendNewline(3);
          this.sql.append("com.oracle.bigdata.json.path = ");
          this.appendSingleQuotedString(path.getValue());
        }
        this.appendNewline(2);
        this.sql.append(")");
        this.appendNewline(3);
        this.sql.append("location(");
        if ( directory != null ) {
          this.appendDoubleQuotedIdentifier(directory.getValue());
          this.sql.append(":");
          this.appendSingleQuotedString(location.getValue());
        }
        else {
          this.appendBindVariable(location, BindType.SQL);
        }
        this.sql.append(")");
        this.appendNewline(2);
        this.sql.append(")");
      this.appendNewline(1);
    // Closes the subquery directly instead of through appendEndQuery, so prevHasId keeps its
    // earlier value.
    this.sql.append(")");
  }

  public void setDocumentsCollection(MongoStageDocuments docsStage) throws MongoSodaException {
    setDocumentsCollection(docsStage, false);
  }

  /**
   * Opens a subquery whose rows are the elements of an array expression. The expression is treated
   * as a JSON array, and json_table over '$[*]' gives one DATA row per element, so [{a:1},{a:2}]
   * yields two rows. Outside $unionWith this must be the first source.
   */
  public void setDocumentsCollection(MongoStageDocuments docsStage, boolean isUnionWithPipeline) throws MongoSodaException {
    if (this.queryCount != 0 && !isUnionWithPipeline) {
      throw new IllegalStateException();
    }
    this.appendBeginQuery();
      this.appendNewline(1);
      this.sql.append("select DATA");
      this.appendNewline(1);
      this.sql.append("from json_table(");
        this.appendNewline(2);
        this.sql.append("treat(");

        MongoExpression expression = docsStage.expression;
        // isDocumentsExpr makes a computed expression start from json{} rather than from a DATA
        // column, because there is no input subquery here.
        AddStageResult result = this.appendExpression(expression, 3, true);
        if (!result.success()) {
          // Fail if the documents expression could not be translated.
          throw new MongoSodaException(result.getFailureReason());
        }

        this.appendNewline(2);
        this.sql.append(" as json(array)),");
        this.appendNewline(2);
        this.sql.append("'$[*]' columns(data json path '$'))");
      this.appendNewline(1);
    this.sql.append(")");
  }

  /**
   * Checks that the target database equals the account, that no transaction is open and that a
   * collection is named, then writes the insert prefix for the temporary table. The prefix is
   * appended at the current end of the buffer, so it precedes the WITH clause only when this runs
   * before any subquery is added.
   */
  public void setOutputCollection(MongoStageOut stage) throws MongoSodaException {
    String db = stage.getDatabase();
    if (db != null && !db.equals(handler.getAccountName())) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT2.get(handler.getAccountName()));
    }

    if (cmd.getMongoContext().isInTransaction()) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT3.get());
    }

    if ((outputCollection = stage.getCollection()) == null) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT4.get());
    }

    outHint = stage.getHint();

    // The name is TMP_ plus the hex of random bytes drawn from this thread's HashFuncs, so it
    // differs on every call.
    temporaryOutputCollection = "TMP_"+ByteArray.rawToHex(HASHER.get().getRandom());
    this.sql.append("insert into ");
    this.appendId(temporaryOutputCollection);
    // Native collections, used above 23.3, get no column list. Older collections list the key when
    // it is not materialized, the content and, on 23 with minor 3 or below, the created, modified
    // and version columns. These match the select list that build writes.
    if (!isDefaultNativeCollection()){
      this.sql.append(" (");
      if(isNotMaterializedColumn(handler)){
        this.appendId(MongoSodaHandler.DEFAULT_KEY_COLUMN);
        this.sql.append(", ");
      }
      this.appendId(MongoSodaHandler.DEFAULT_CONTENT_COLUMN);
      if (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() <= 3) {
          this.sql.append(", ");
          this.appendId(MongoSodaHandler.DEFAULT_CREATED_COLUMN);
          this.sql.append(", ");
          this.appendId(MongoSodaHandler.DEFAULT_MODIFIED_COLUMN);
          this.sql.append(", ");
          this.appendId(MongoSodaHandler.DEFAULT_VERSION_COLUMN);
      }
      this.sql.append(")");
    }
    this.sql.append("\n");
  }

  private boolean isDefaultNativeCollection() {
    // Native collections are the default after database version 23.3.
    return (handler.getDbMajorVersion() > 23 ||
            (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() > 3));
  }

    /**
     * Installs three hooks around execution: prepare creates the temporary collection, success
     * moves its table onto the output collection's name, and error drops it.
     */
    private void addOutputCollectionHandlers(MongoStageSQL stage) {
        stage.setOnPrepare(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();
                // The handler is pointed at the temporary collection before creating it, since
                // createCollection works on the handler's current target.
                handler.setCollection(temporaryOutputCollection, "$sql");
                handler.createCollection(temporaryOutputCollection, null);
            }
        });
        stage.setOnSuccess(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();

                // setCollection reports whether the output collection already exists, and only
                // then is it dropped.
                if (handler.setCollection(outputCollection, "$sql")) {
                    // If this is not here the rename statement below will fail.
                    handler.dropCollection(outputCollection);
                }

                Connection con = handler.getConnection();
                if (isDefaultNativeCollection()) {
                    // Create the collection to learn its table name, drop it
                    // again and rename the temporary table to that name.
                    handler.createCollection(outputCollection, null);
                    // The table name is read while the handler still describes the new collection,
                    // just before that collection is dropped again.
                    String targetTableName = handler.getDbObjectName();
                    handler.dropCollection(outputCollection);
                    renameTable(temporaryOutputCollection, targetTableName, con);
                } else {
                    // Create the collection, swap the names of its table and
                    // the temporary table, then drop the temporary collection.
                    handler.createCollection(outputCollection, null);
                    // Three renames swap the tables: target to TMP_x_, temporary to target, then
                    // TMP_x_ to temporary. Example with target T and temporary TMP_ab: T becomes
                    // TMP_ab_, TMP_ab becomes T, and TMP_ab_ becomes TMP_ab. The output name then
                    // holds the inserted rows, and the drop removes the empty table now under the
                    // temporary name.
                    String targetTableName = handler.getDbObjectName();
                    renameTable(targetTableName, temporaryOutputCollection + "_", con);
                    renameTable(temporaryOutputCollection, targetTableName, con);
                    renameTable(temporaryOutputCollection + "_", temporaryOutputCollection, con);
                    handler.setCollection(temporaryOutputCollection, "$sql");
                    handler.dropCollection(temporaryOutputCollection);
                }
            }
            
            // Runs rename from to to as its own statement, with both names double-quoted. An
            // invalid source name raises the validation message before anything runs.
            private void renameTable(String from, String to, Connection con) throws MongoSodaException {
                StringBuilder builder = new StringBuilder();
                builder.append("rename ");
                AddStageResult result = appendId(from, builder);
                if (!result.success()) {
                    throw new MongoSodaException(result.reason);
                }
                builder.append(" to ");
                result = appendId(to, builder);
                try {
                    Statement stmt = con.createStatement();
                    stmt.execute(builder.toString());
                    stmt.close();
                } catch (SQLException e) {
                    throw MongoSodaException.fromSqlException(e);
                }
            }
        });
        // On a failed execution only the temporary collection is dropped, and the existing output
        // collection is left as it was.
        stage.setOnError(new MongoStageSQL.ExecutionHook() {
            @Override
            public void execute(MongoStageSQL stage) throws MongoSodaException {
                MongoSodaHandler handler = stage.getHandler();
                handler.setCollection(temporaryOutputCollection, "$sql");
                handler.dropCollection(temporaryOutputCollection);
            }
        });
        
    }
    /**
     * Adds the stage reading from the newest subquery.
     */
    public AddStageResult addStage(PipelineStage stage) throws MongoSodaException {
        return addStage(stage, queryCount);
    }
    
    /**
     * Takes a snapshot of the buffer length, the subquery count and the binder count before the
     * stage, so that a returned failure can be rolled back. Exceptions thrown by the stage
     * propagate without this rollback.
     */
    public AddStageResult addStage(PipelineStage stage, int queryRef) throws MongoSodaException {
        int position = sql.length();
        int queryCount = this.queryCount;
        int bindValues = this.bindValues.size();
        AddStageResult result = addStageInternal(stage, queryRef);
        if (!result.success()) {
            // Undo the changes to the SQL, the query count and the bind values.
            sql.setLength(position);
            // Restoring queryCount makes the next subquery reuse the numbers the failed stage had
            // taken.
            this.queryCount = queryCount;
            // Binders are removed from the end until the list is back to its earlier size, which
            // drops exactly the ones this stage added.
            while (this.bindValues.size() > bindValues) {
                this.bindValues.remove(this.bindValues.size() - 1);
            }
        }
        return result;
    }

    // Sets an _id built from the current epoch seconds and sys_guid() on each
    // document that does not have one yet.
    private void addIdentifiers() throws MongoSodaException {
        // Builds a subquery that sets $._id from 8 hex digits of the UTC epoch seconds mod 2^32,
        // followed by 16 hex digits taken from three sys_guid() calls, all lower case. For
        // example, 1700000000 seconds becomes 6553f100. ignore on existing keeps any _id that is
        // already present.
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(outHint);
        sql.append("json_transform(");
        appendId(JSON_COLUMN_NAME);
        sql.append(", set '$._id' = ");
        appendNewline(2);
        sql.append("json_scalar(");
        appendNewline(3);
        sql.append("ltrim(");
        appendNewline(4);
        sql.append("to_char(");
        appendNewline(5);
        sql.append("mod(");
        appendNewline(6);
        sql.append("floor(");
        appendNewline(7);
        sql.append("(");
        // Converting the UTC timestamp to a date and subtracting the epoch date gives days.
        // Multiplying by 24*60*60 and flooring turns that into whole seconds.
        sql.append("to_date(to_char(sys_extract_utc(systimestamp), 'YYYY-MM-DD\"T\"HH24:MI:SS'),'YYYY-MM-DD\"T\"HH24:MI:SS') - to_date('1970-01-01','YYYY-MM-DD')");
        sql.append(")");
        sql.append("*24*60*60");
        appendNewline(6);
        sql.append(")");
        sql.append(",power(2,32)");
        appendNewline(5);
        sql.append(")");
        // to_char with the xxxxxxxx mask writes the value as lower-case hex, and the ltrim around
        // it strips leading blanks from that result.
        sql.append(",'xxxxxxxx'");
        appendNewline(4);
        sql.append(")");
        sql.append(",' '");
        appendNewline(3);
        sql.append(") || ");
        appendNewline(3);
        sql.append("lower(");
        appendNewline(4);
        // substr from position 27 takes the last 6 of the 32 hex characters, then 4 characters
        // from position 13 and 6 from position 7. Each substr makes its own sys_guid() call.
        sql.append("substr(rawtohex(sys_guid()),32-5) ||");
        appendNewline(4);
        sql.append("substr(rawtohex(sys_guid()),13,4) ||");
        appendNewline(4);
        sql.append("substr(rawtohex(sys_guid()),7,6)");
        appendNewline(3);
        sql.append(")");
        appendNewline(2);
        sql.append(" as id) ignore on existing");
        appendNewline(1);
        sql.append("type(strict))");
        // Reads the subquery before this one, which is the end of the pipeline.
        appendFromClause(1);
        appendEndQuery(true);
    }

    private AddStageResult success() { return SUCCESS; }

    private AddStageResult failure(String reason) {
        return new AddStageResult(false, reason);
    }
    
    /**
     * Dispatches on the stage type. PROJECT, ADD_FIELDS and UNSET share one translation, and FACET
     * takes the newest subquery as its input instead of queryRef.
     */
    private AddStageResult addStageInternal(PipelineStage stage, int queryRef) throws MongoSodaException {
        PipelineStage.StageType type = stage.getStageType();
        switch(stage.getStageType()) {
        case COUNT:
            return addStageCount((MongoStageCount) stage, queryRef);
        case LIMIT:
            return addStageLimit((MongoStageLimit) stage, queryRef);
        case GROUP:
            return addStageGroup((MongoStageGroup) stage, queryRef);
        case SKIP:
                return addStageSkip((MongoStageSkip) stage, queryRef);
        case MATCH:
            return addStageMatch((MongoStageMatch) stage, queryRef);
        case SORT:
            return addStageSort((MongoStageSort) stage, queryRef);
        case PROJECT:
        case ADD_FIELDS:
        case UNSET:
            return addStageProject((MongoStageProject) stage, queryRef);
        case LOOKUP:
            return addStageLookup((MongoStageLookup)stage, queryRef);
        case REPLACE_ROOT:
            return addStageReplaceRoot((MongoStageReplaceRoot)stage, queryRef);
        case UNWIND:
            return addStageUnwind ((MongoStageUnwind)stage, queryRef);
        case FACET:
            return addStageFacet((MongoStageFacet)stage);
        case UNIONWITH:
            return addStageUnionWith((MongoStageUnionWith)stage, queryRef);
        case BUCKET:
            return addStageBucket((MongoStageBucket)stage, queryRef);
        case SAMPLE:
            return addStageSample((MongoStageSample)stage, queryRef);
        case SQL:
            return addStageSql((MongoStageSQL)stage, queryRef);
        default:
            // Unsupported types become a failure result rather than an exception, so addStage
            // rolls them back.
            return failure(MongoMessage.PSH_STAGE_NOT_SUPPORT.get(type.getName()));
        }
    }

    /** Add PipelineStage with SQL */
    private AddStageResult addStageSql(
        MongoStageSQL stage, int queryRef
    ) throws MongoSodaException {
        // Batched SQL is refused, and only the first of the stage's bind lists is copied below.
        if (stage.isBatch()) {
            throw new MongoSodaException("Stage may not use batching");
        }
        // When earlier subqueries exist, an extra subquery named INPUT selects from the referenced
        // one, so the user SQL can read it by that name. INPUT still increments queryCount. With
        // queryCount 2, INPUT takes number 3, no Q3 exists, and the user SQL becomes Q4.
        if (queryCount > 0) {
            appendBeginQueryName("INPUT", JSON_COLUMN_NAME);
            appendSelectFrom(1, null, queryRef);
            appendEndQuery(true);
        }
        appendBeginQuery();
        // The stage's SQL is pasted verbatim as the body of a new subquery. Its placeholders are
        // bound by the copied binders, in order.
        sql.append(stage.getSql());
        appendEndQuery(true);
        List<List<StatementBinder>> binders = stage.getBindValues();
        if (binders != null) {
            bindValues.addAll(binders.get(0));
        }
        return success();
   }

    /**
     * True only for a document hint whose $preview value is a number.
     */
    private boolean isPreview(BsonValue hint) {
        if (hint != null && hint.isDocument()) {
            BsonValue preview = hint.asDocument().get("$preview");
            return preview != null && preview.isNumber();
        } else {
            return false;
        }
    }
    
    /**
     * Emits one document {field: n} that counts the rows of the referenced subquery, with the
     * field name as a string bind. Without group by, an aggregate returns one row even for empty
     * input, and the having clause removes that row.
     */
    private AddStageResult addStageCount(
        MongoStageCount stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json { ");
        appendStringBindVariable(stage.getField());
        sql.append(" value count(*) ");
        sql.append("}");
        sql.append(" ");
        appendFromClause(-1, queryRef);
        // An empty input has to give no results.
        sql.append(" having count(*) > 0");
        appendEndQuery(false);
        return success();
    }

    /**
     * getOracleHint decides whether the hint produces optimizer text. null means no hint comment
     * is written.
     */
    private void appendHint(BsonValue hint) throws MongoSodaException {
        String hintStr = handler.getOracleHint(hint);
        if (hintStr == null) {
            return;
        }
        sql.append(" /*+ ").append(hintStr).append(" */ ");
    }
    
    private AddStageResult addStageLimit(
        MongoStageLimit stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        long limit = stage.getLimit();
        // The limit is written into the SQL as a literal, not as a bind.
        sql.append(" fetch first " + Long.toString(limit) + " rows only");
        appendEndQuery(true);
        return success();
    }
    
    private AddStageResult addStageSkip(
        MongoStageSkip stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);

        long skip = stage.getSkip();
        // offset without a fetch clause skips the first N rows and returns the rest. Example: skip
        // 2 over 5 rows yields rows 3 to 5.
        sql.append(" offset " + Long.toString(skip) + " rows");
        appendEndQuery(true);
        return success();
    }

    private AddStageResult addStageSort(
        MongoStageSort stage, int queryRef
    ) throws BsonInvalidOperationException, MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        BsonValue sortSpec = stage.getSortSpec();
        // combineFilterSort builds a filter document from the sort spec alone, from which
        // appendWhereAndOrderBy derives the order by.
        BsonDocument filter = MongoCmdDml.combineFilterSort(null, (BsonDocument)sortSpec, null, true);
        appendWhereAndOrderBy(filter, 1);
        appendEndQuery(true);
        return success();
    }

    /**
     * With a probability, SQL SAMPLE(p) picks rows from the referenced subquery by percentage.
     * Otherwise rows are shuffled with dbms_random.value and the first size rows are kept by
     * rownum, unless the size is positive infinity. Both branches close with a bare newline and
     * parenthesis instead of appendEndQuery.
     */
    private AddStageResult addStageSample(
        MongoStageSample stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        BigDecimal probability = stage.getProbability();
        BsonValue size = stage.getSize();
        if (probability != null) {
            appendNewline(1); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            sql.append(" from ");
            appendQueryNameAsId(queryRef);
            sql.append(" sample(").append(probability).append(")");
            appendNewline(-1); sql.append(")");
        } else {
            appendNewline(1); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            sql.append(" from (");
            appendNewline(2); sql.append("select ");
            appendId(JSON_COLUMN_NAME);
            appendFromClause(2, queryRef);
            appendNewline(2); sql.append("order by dbms_random.value");
            appendNewline(1); sql.append(")");
            if (!stage.isPositiveInfinite()) {
                sql.append(" where rownum <= ");
                // The size goes in as a JSON bind, wrapped in treat when the database version
                // allows it.
                appendBindVariable(size);
            }
            appendNewline(-1); sql.append(")");
        }
        return success();
    }
    
    /**
     * The filter is first rewritten for this collection's key handling, duality-view status and
     * version. It is then turned into a where clause by appendWhereAndOrderBy.
     */
    private AddStageResult addStageMatch(
        MongoStageMatch stage, int queryRef
    ) throws MongoSodaException {
        appendBeginQuery();
        appendSelectFrom(1, stage.getHint(), queryRef);
        BsonDocument bFilter = MongoSodaFilter.rewrite(
            stage.getFilter(), doIdRewrites(handler),
            handler.isCollectionDualityViewBased(),
            handler.getDbMajorVersion(),
            handler.getCompatible()
        );
        appendWhereAndOrderBy(bFilter, 1);
        appendEndQuery(true);
        return success();
    }

    /**
     * _id rewrites apply only when the collection exists, the input subquery is the collection
     * scan (prevHasId), the key column is VARCHAR2 and keys are assigned as EMBEDDED_OID.
     */
    private boolean doIdRewrites(MongoSodaHandler handler) throws MongoSodaException {
        boolean doIdRewrites = handler.isCollectionExists()
            && prevHasId && "VARCHAR2".equals(handler.getKeyColumnType())
            && "EMBEDDED_OID".equals(handler.getKeyAssignmentMethod());
        return doIdRewrites;
    }
    
    /**
     * Returns the stage linked by getPreceding when it is a sort. $first and $last then order by
     * its keys; with no such stage they order by rownum.
     */
    private MongoStageSort getPreviousSortStage(PipelineStage stage) {
        return (stage.getPreceding() != null
            && stage.getPreceding().getStageType() == PipelineStage.StageType.SORT
        ) ? (MongoStageSort)stage.getPreceding() : null;
    }

    /**
     * Writes the column list of the pre-grouping subquery and numbers the sort keys of $top and
     * $bottom. Column order must match the select list from appendGroupByExpressions: KEY, then
     * ACC<i> for each non-$count accumulator by its index, then T1..Tn for distinct top/bottom
     * keys, then K columns for $first/$last. Example: [$sum, $count, $top by {a:1, b:-1}] gives
     * KEY, ACC0, ACC2, T1, T2.
     */
    private void appendGroupByColumnNames(
        MongoStageGroup.MongoAccumulator[] accumulators,
        MongoStageSort sort,
        Map<Integer, BsonDocument> sortByMap,
        Map<String, Integer> sortByReference
    ) {
        boolean isFirstLastUsed = false;
        int tbIdx = 1;
        // Opens the subquery itself rather than through appendBeginQuery. The caller has already
        // written with or the separating comma.
        sql.append('"').append(WITHPREFIX).append(++queryCount).append("\" (");
        appendId("KEY");
        for(int i = 0; i < accumulators.length; i++) {
            if(accumulators[i] != MongoStageGroup.MongoAccumulator.$count) {
                if(accumulators[i] == MongoStageGroup.MongoAccumulator.$first
                    || accumulators[i] == MongoStageGroup.MongoAccumulator.$last) {
                    isFirstLastUsed = true;
                }
                sql.append(", ");
                sql.append("\"ACC").append(i).append("\"");
                
                if (accumulators[i] == MongoStageGroup.MongoAccumulator.$top
                        || accumulators[i] == MongoStageGroup.MongoAccumulator.$bottom) {
                    BsonDocument sortBy = sortByMap.get(i);
                    for (Map.Entry<String, BsonValue> entry : sortBy.entrySet()) {
                        String keyVal = entry.getKey();
                        // Number each distinct sort key once.
                        if (!sortByReference.containsKey(keyVal)) {
                            // A key shared by several $top/$bottom accumulators keeps its first
                            // number, so its T column appears only once.
                            sortByReference.put(keyVal, tbIdx++);
                        }
                    }
                }
            }
        }
        
        if (tbIdx > 1) {
            int count = 1;
            while(count < tbIdx) {
                sql.append(", ");
                sql.append("\"T").append(count++).append("\"");
            }
        }

        // K1..Kn follow the preceding sort's keys. With no sort, a single K1 holds rownum.
        if (isFirstLastUsed) {
            if(sort != null) {
                int size = sort.getSpecSize();
                for (int i = 0; i < size; i++) {
                    sql.append(", \"").append("K").append(i + 1).append("\"");
                }
            } else {
                sql.append(", \"K1\"");
            }
        }
        sql.append(") as (");
        appendNewline(1);
    }

    /**
     * Finishes the pre-grouping subquery, then opens the grouping subquery. After the caller's KEY
     * expression it adds the ACC<i> expressions, T columns for top/bottom keys and K columns for
     * first/last, reads from Q<queryRef> and closes. The grouping subquery builds {_id: KEY,
     * field: accumulator, ...} over the pre-grouping subquery, and is left open for the caller's
     * group by.
     */
    private AddStageResult appendGroupByExpressions(
        String[] fields,
        MongoStageGroup.MongoAccumulator[] accumulators,
        MongoExpression[] expressions,
        PipelineStage stage,
        MongoStageSort sort, int queryRef,
        Map<Integer, BsonDocument> sortByMap,
        Map<String, Integer> sortByReference
    ) throws MongoSodaException {
        boolean isFirstLastUsed = false;
        for(int i = 0; i < fields.length; i++) {
            if(accumulators[i] != MongoStageGroup.MongoAccumulator.$count) {
                if(accumulators[i] == MongoStageGroup.MongoAccumulator.$first
                    || accumulators[i] == MongoStageGroup.MongoAccumulator.$last) {
                    isFirstLastUsed = true;
                }
                sql.append(", ");
                // forceNewline puts literal and path accumulator inputs on their own line, like
                // computed ones.
                AddStageResult result = appendExpression(expressions[i], 2, false, false, true);
                if (!result.success()) {
                    return result;
                }
                sql.append(" as ").append("ACC").append(i);
            }
        }

        // Writes one T column per distinct key, in sortByReference order. coalesce turns a missing
        // value into JSON null before json_value returns it for the keep ordering.
        if (sortByReference != null) {
            int count = 0;
            sql.append(",");
            for (Map.Entry<String, Integer> sortBy : sortByReference.entrySet()) {
                String sortKey = sortBy.getKey();
                int referenceNum = sortBy.getValue();
                MongoExpression expr = new MongoPathExpr("$" + sortKey);
                appendNewline(2);
                sql.append("json_value(");
                appendNewline(3);
                sql.append("coalesce(");
                appendNewline(4);
                // Indent -1 writes the path expression without a leading newline.
                appendExpression(expr, -1, false);
                sql.append(",");
                appendNewline(4);
                sql.append("json('null')");
                appendNewline(3);
                sql.append("),");
                appendNewline(3);
                sql.append("'$' returning any ora_rawcompare");
                appendNewline(2);
                sql.append(") T").append(referenceNum);
                count++;
                if (count != sortByReference.size()) {
                    sql.append(",");
                }
            }
        }

        // sortDirections records asc for 1 and desc for any other value, in sort-spec order, for
        // the keep clauses of $first and $last.
        String[] sortDirections = null;
        if (isFirstLastUsed) {
            sql.append(",");
            if (sort != null) {
                BsonDocument sortSpec = sort.getSortSpec();
                sortDirections = new String[sortSpec.size()];
                int i = 0;
                for (Map.Entry<String, BsonValue> entry : sortSpec.entrySet()) {
                    String sortKey = entry.getKey();
                    int sortDir = sortSpec.get(sortKey).asNumber().intValue();
                    MongoExpression expr = new MongoPathExpr("$" + sortKey);
                    if (sortDir == 1) {
                        sortDirections[i] = "asc";
                    } else {
                        sortDirections[i] = "desc";
                    }
                    appendNewline(2);
                    sql.append("json_value(");
                    appendNewline(3);
                    appendExpression(expr, -1, false);
                    sql.append(", '$' returning any ora_rawcompare");
                    appendNewline(2);
                    sql.append(") K").append(++i);
                    if (i != sortSpec.size()) {
                        sql.append(",");
                    }
                }
            } else {
                // Using doc order as the fallback.
                appendNewline(2);
                sql.append("rownum K1");
            }
        }
        // Reads Q<queryRef>, then closes the column-named subquery.
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        // Grouping query
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json {");
        
        // any_value is enough here because all rows of one group share the same grouping value.
        appendNewline(2); sql.append("'_id' : any_value(\"KEY\")");

        for(int i = 0; i < fields.length; i++) {
            sql.append(", ");
            appendNewline(2);
            // Output field names are string binds.
            appendStringBindVariable(fields[i]);
            sql.append(" value ");
            AddStageResult result = appendAccumulator(
                accumulators[i], i, sortDirections, sortByReference,
                sortByMap != null ? sortByMap.get(i) : null
            );
            if (!result.success()) {
                return result;
            }
        }
        
        appendNewline(1); sql.append("}");
        // Reads the pre-grouping subquery. appendBeginQuery has just incremented queryCount, so
        // queryCount - 1 is that subquery.
        appendFromClause(1);
        appendNewline(1);
        return success();
    }

    /**
     * One literal collected by the translator, kept with the bind type in force where it appeared.
     * appendPassingClause turns each one into a passing bind.
     */
    private static class ExpressionBind {
        BsonValue bindValue;
        BindType bindType;

        ExpressionBind(BsonValue bindValue, BindType bindType) {
            this.bindValue = bindValue;
            this.bindType = bindType;
        }
    }

    /**
     * Builds two subqueries. The first computes KEY from the bucket key expression next to DATA.
     * The second maps KEY to the lower boundary of its bucket and serves as the pre-grouping
     * subquery for the shared group code, which then groups by that boundary.
     */
    private AddStageResult addStageBucket(MongoStageBucket stage, int queryRef) throws MongoSodaException {
        MongoExpression key = stage.getKeyExpression();
        MongoExpression[] expressions = stage.getExpressions();
        BsonArray boundaries = stage.getBoundaries();
        BsonValue defaultVal = stage.getDefault();
        String[] fields = stage.getFields();
        MongoStageGroup.MongoAccumulator[] accumulators = stage.getAccumulators();
        Map<Integer, BsonDocument> sortByMap = stage.getTopBottomSortBy();
        Map<String, Integer> sortByReference = null;
        if (sortByMap != null) {
            sortByReference = new LinkedHashMap<>(sortByMap.size());
        }
        MongoStageSort sort = getPreviousSortStage(stage);
        if (queryCount == 0) {
            sql.append("with \n");
        } else {
            sql.append(", \n");
        }
        // first subquery computes the bucket key of each document
        sql.append('"').append(WITHPREFIX).append(++queryCount).append("\" (");
        appendId("KEY");
        sql.append(", ");
        appendId(JSON_COLUMN_NAME);
        sql.append(") as (");
        appendNewline(1);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        // The key expression is written before its result is checked. On failure, addStage rolls
        // back the partial text.
        AddStageResult result = appendExpression(key, 3, false);
        appendNewline(2);
        sql.append(" as \"KEY\", ");
        if (!result.success()) {
            return result;
        }
        appendId(JSON_COLUMN_NAME);
        appendFromClause(1, queryRef);
        appendNewline(-1);
        sql.append("),");
        appendNewline(-1);
        appendGroupByColumnNames(accumulators, sort, sortByMap, sortByReference);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        // map each key to the lower boundary of its bucket
        sql.append("case");
        // Writes one when per adjacent boundary pair, using the half-open range [b[i], b[i+1]).
        // Example with boundaries [0, 10, 20] and default 'other': key 5 maps to 0, 15 to 10, and
        // 20 or 25 to 'other'. Each bound is its own bind, so n boundaries add 3(n-1) binds, plus
        // one for the default. Without a default, unmatched keys get SQL null.
        for (int idx = 0; idx < boundaries.size() - 1; idx++) {
            appendNewline(3);
            sql.append("when \"KEY\" >= ");
            appendBindVariable(boundaries.get(idx));
            sql.append(" and \"KEY\" < ");
            appendBindVariable(boundaries.get(idx + 1));
            sql.append(" then ");
            appendBindVariable(boundaries.get(idx));
        }
        if (defaultVal != null) {
            appendNewline(3);
            sql.append("else ");
            appendBindVariable(defaultVal);
            sql.append(" ");
        }
        appendNewline(2);
        sql.append("end as \"KEY\"");
        // queryCount - 1 is the KEY-computing subquery, because appendGroupByColumnNames has
        // opened one more.
        result = appendGroupByExpressions(fields, accumulators, expressions, stage, sort, queryCount - 1, sortByMap,
                sortByReference);
        if (!result.success()) {
            return result;
        }
        // group by KEY gathers the rows of each bucket boundary value.
        sql.append("group by ");
        appendId("KEY");
        appendEndQuery(true);
        return success();
    }

    /**
     * Same shape as bucketing, but with one pre-grouping subquery. KEY is the group key
     * expression, with missing values turned into JSON null so that they form one group.
     */
    private AddStageResult addStageGroup(MongoStageGroup stage, int queryRef) throws MongoSodaException {
        MongoExpression key = stage.getKeyExpression();
        MongoExpression[] expressions = stage.getExpressions();
        String[] fields = stage.getFields();
        MongoStageGroup.MongoAccumulator[] accumulators = stage.getAccumulators();
        Map<Integer, BsonDocument> sortByMap = stage.getTopBottomSortBy();
        Map<String, Integer> sortByReference = null;
        if (sortByMap != null) {
            sortByReference = new LinkedHashMap<>(sortByMap.size());
        }
        MongoStageSort sort = getPreviousSortStage(stage);
        if (queryCount == 0) {
            sql.append("with \n");
        } else {
            sql.append(", \n");
        }
        appendGroupByColumnNames(accumulators, sort, sortByMap, sortByReference);
        sql.append("select");
        appendHint(stage.getHint());
        appendNewline(2);
        sql.append("coalesce(");
        appendNewline(3);
        AddStageResult result = appendExpression(key, 3, false);
        sql.append(",");
        appendNewline(3);
        sql.append("json('null')");
        appendNewline(2);
        sql.append(") as \"KEY\"");
        if (!result.success()) {
            return result;
        }
        result = appendGroupByExpressions(fields, accumulators, expressions, stage, sort, queryRef, sortByMap,
                sortByReference);
        if (!result.success()) {
            return result;
        }
        // Groups on the comparable raw form of KEY. error on error raises an error for a value
        // json_value cannot return, rather than grouping it as null.
        sql.append("group by json_value(\"KEY\", '$' returning any ora_rawcompare error on error)");
        appendEndQuery(true);
        return success();
    }

    /**
     * Writes the aggregate for one output field over column ACC<column> of the pre-grouping
     * subquery. sortDirections feeds $first/$last, and sortByReference together with sortSpec
     * feeds $top/$bottom.
     */
    private AddStageResult appendAccumulator(MongoStageGroup.MongoAccumulator acc, int column, String[] sortDirections,
            Map<String, Integer> sortByReference, BsonDocument sortSpec) throws MongoSodaException {
        switch (acc) {
            case $count: {
                sql.append("count(1)");
                break;
            }
            // $sum counts non-numeric values as 0, so the values 3, 'a' and 4 sum to 7.
            case $sum: {
                sql.append("sum(");
                appendZeroWhenNotNumber(column);
                sql.append(")");
                break;
            }
            // $avg turns non-numeric values into SQL null, which aggregates skip, so the avg of 3,
            // 'a' and 4 is 3.5. The standard deviations below do the same.
            case $avg: {
                sql.append("avg(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            case $max: {
                sql.append("max(");
                // JSON null becomes SQL null, so max and min ignore explicit nulls.
                appendJsonNullToSqlNull(column);
                sql.append(")");
                break;
            }
            case $min: {
                sql.append("min(");
                appendJsonNullToSqlNull(column);
                sql.append(")");
                break;
            }
            case $stdDevPop: {
                sql.append("stddev_pop(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            case $stdDevSamp: {
                sql.append("stddev_samp(");
                appendNullWhenNotNumber(column);
                sql.append(")");
                break;
            }
            // keep (dense_rank first|last order by K...) restricts the aggregate to the rows
            // ranked first or last by the K columns. Among tied rows, min is taken for $first and
            // max for $last. Without a preceding sort the order is K1 asc, which holds rownum.
            case $last:
            case $first: {
                sql.append("(");
                appendNewline(4);
                if (acc == MongoStageGroup.MongoAccumulator.$first) {
                    sql.append("min");
                } else {
                    sql.append("max");
                }
                sql.append("(\"ACC").append(column).append("\")");
                sql.append(" keep (dense_rank ");
                if (acc == MongoStageGroup.MongoAccumulator.$first) {
                    sql.append("first ");
                } else {
                    sql.append("last ");
                }
                sql.append("order by ");
                if (sortDirections == null) {
                    sql.append("K1 asc");
                } else {
                    for (int i = 0; i < sortDirections.length; i++) {
                        sql.append("K").append(i + 1).append(" ").append(sortDirections[i]);
                        if (i != sortDirections.length - 1) {
                            sql.append(", ");
                        }
                    }
                }
                sql.append(")");
                appendNewline(3);
                sql.append(")");
                break;
            }
            case $push: {
                // json_arrayagg collects the ACC values of the group into one JSON array.
                sql.append("json_arrayagg(");
                sql.append("\"ACC").append(column).append("\" returning json)");
                break;
            }
            // $top/$bottom use this accumulator's own sortBy spec and map each key to its numbered
            // T column; 1 means asc and anything else desc.
            case $top:
            case $bottom: {
                sql.append("(");
                appendNewline(4);
                if (acc == MongoStageGroup.MongoAccumulator.$top) {
                    sql.append("min");
                } else {
                    sql.append("max");
                }
                sql.append("(\"ACC").append(column).append("\")");
                sql.append(" keep (dense_rank ");
                if (acc == MongoStageGroup.MongoAccumulator.$top) {
                    sql.append("first ");
                } else {
                    sql.append("last ");
                }
                sql.append("order by ");
                int i = 0;
                for (Map.Entry<String, BsonValue> entry : sortSpec.entrySet()) {
                    String sortKey = entry.getKey();
                    String order = entry.getValue().asNumber().intValue() == 1 ? "asc" : "desc";
                    int reference = sortByReference.get(sortKey).intValue();
                    sql.append("T").append(reference).append(" ").append(order);
                    if (++i != sortSpec.size()) {
                        sql.append(", ");
                    }
                }
                sql.append(")");
                appendNewline(3);
                sql.append(")");
                break;
            }
            // Aggregates into an array, then json_transform sorts it and drops duplicates, so 2,
            // 1, 2 becomes [1, 2].
            case $addToSet: {
                sql.append("json_transform(json_arrayagg(");
                sql.append("\"ACC").append(column).append("\" returning json), sort '$' unique)");
                break;
            }
            default:
                return failure(MongoMessage.PSH_ACCUM_NOT_SUPPORT2.get(new Object[]{acc.toString()}));
        }
        return success();
    }

    private void appendJsonNullToSqlNull(int column) {
        sql.append("case when json_value(\"ACC").append(column).append("\",'$.type()') != 'null' then \"ACC")
                .append(column).append("\" else null end");
    }

    private void appendNullWhenNotNumber(int column) {
        sql.append("case when json_value(\"ACC").append(column)
                .append("\",'$.type()') in ('number','double','float') then \"ACC").append(column)
                .append("\" else null end");
    }

    private void appendZeroWhenNotNumber(int column) {
        sql.append("case when json_value(\"ACC").append(column)
                .append("\",'$.type()') in ('number','double','float') then \"ACC").append(column)
                .append("\" else json_scalar(0) end");
    }

    private AddStageResult appendExpression(MongoExpression expr, int indent, boolean isDocumentsExpr)
            throws MongoSodaException {
        return appendExpression(expr, indent, isDocumentsExpr, false, false);
    }

    /**
     * Appends one expression as a SQL value. Null and boolean literals become json literals, other
     * literals become JSON binds, and paths become a json_query over DATA. Everything else becomes
     * a json_transform whose operations leave the value in $, the whole result, starting from DATA
     * or, for $documents, from json{}. inputCheck requires that value to be an object.
     */
    private AddStageResult appendExpression(MongoExpression expr, int indent, boolean isDocumentsExpr,
            boolean inputCheck, boolean forceNewline) throws MongoSodaException {
        AddStageResult result = success();
        switch (expr.getExpressionType()) {
            case LITERAL: {
                if (forceNewline) {
                    appendNewline(indent);
                }
                MongoLiteralOp op = (MongoLiteralOp) expr;
                BsonValue value = op.getValue();
                if (value.isNull()) {
                    sql.append("json('null')");
                    break;
                }
                if (value.isBoolean()) {
                    BsonBoolean bool = (BsonBoolean) value;
                    if (bool.getValue()) {
                        sql.append("json('true')");
                        break;
                    }
                    sql.append("json('false')");
                    break;
                }
                appendBindVariable(value);
                break;
            }
            case PATH_EXPR: {
                if (forceNewline) {
                    appendNewline(indent);
                }
                sql.append("json_query(");
                appendId(JSON_COLUMN_NAME);
                sql.append(", '");
                MongoPathExpr pathExpr = (MongoPathExpr) expr;
                // init resets the translator's binds, and a path needs no passing clause. With a
                // null context only $$ROOT and $$CURRENT resolve; any other variable is refused.
                expressionTranslator.init(1);
                expressionTranslator.translatePathExpr(pathExpr, null);
                sql.append("'");
                // null on empty makes a missing path yield SQL null instead of raising an error.
                sql.append(" error on error null on empty)");
                break;
            }
            default: {
                appendNewline(indent);
                sql.append("json_transform(");
                appendNewline(indent + 1);
                if (isDocumentsExpr) {
                    sql.append("json{}");
                } else {
                    appendId(JSON_COLUMN_NAME);
                }
                sql.append(",");
                appendNewline(indent + 1);
                expressionTranslator.init(indent + 1);
                if (!inputCheck) {
                    // assign replaces the root with the expression result. With no lhs paths,
                    // appendPathAsLiteral writes '$'.
                    result = appendJsonTransformSet(expr, true);
                } else {
                    // With inputCheck, the result is built in $tmp, checked to be an object, and
                    // only then assigned to the root.
                    if (isSimpleExpression(expr)) {
                        sql.append("set '$tmp'  = PATH '");
                        result = expressionTranslator.translateExpr(expr);
                        sql.append("'");
                    } else {
                        result = expressionTranslator.translateExpr(expr);
                    }
                    // the evaluated input must be an object
                    sql.append(",");
                    appendNewline(indent + 1);
                    sql.append("check '$tmp.type() == \"object\"' else '");
                    sql.append(MongoMessage.PSH_NON_OBJECT_INPUT.get(new Object[0]));
                    sql.append("',");
                    appendNewline(indent + 1);
                    sql.append("assign '$'  = PATH '$tmp'");
                }
                // Binds gathered during translation, referenced as $b1, $b2 and so on, become
                // passing entries b1, b2 and so on, in the same order.
                appendPassingClause(expressionTranslator.getBindValues(), indent + 1);
                appendNewline(indent + 1);
                sql.append("type(strict)");
                appendNewline(indent);
                sql.append(")");
                break;
            }
        }
        return result;
    }

    /**
     * Type name used in treat(? as json(...)). Binary values flagged as ids become scalar id.
     */
    private String getVariableType(OracleJsonValue bind) {
        switch (bind.getOracleJsonType()) {
            case ARRAY:
                return "array";
            case BINARY:
                if (bind.asJsonBinary().isId()) {
                    return "scalar id";
                }
                return "scalar binary";
            case DATE:
                return "scalar date";
            case DECIMAL:
                return "scalar number";
            case DOUBLE:
                return "scalar binary_double";
            case FALSE:
                return "scalar boolean";
            case FLOAT:
                return "scalar binary_float";
            case INTERVALDS:
                return "scalar interval day to second";
            case INTERVALYM:
                return "scalar interval year to month";
            case NULL:
                return "scalar null";
            case OBJECT:
                return "object";
            case STRING:
                return "scalar string";
            case TIMESTAMP:
                return "scalar timestamp";
            case TIMESTAMPTZ:
                return "scalar timestamp with time zone";
            case TRUE:
                return "scalar boolean";
            default:
                return null;
        }
    }

    private void appendBindVariable(ExpressionBind exprBind) throws MongoSodaException {
        appendBindVariable(exprBind.bindValue, exprBind.bindType);
    }

    private void appendBindVariable(BsonValue value) throws MongoSodaException {
        appendBindVariable(value, BindType.JSON);
    }

    /**
     * The BSON value is converted once, here; the binder only sets it later. JSON placeholders use
     * treat with the value's type when available, so a string becomes treat(? as json(scalar
     * string)). SQL placeholders stay a bare ?.
     */
    private void appendBindVariable(BsonValue value, BindType bindType) throws MongoSodaException {
        OracleJsonValue bind = convertBsonValueToOsonValue(value, handler);
        if (isTreatAvailable(handler) && bindType != BindType.SQL) {
            String type = getVariableType(bind);
            sql.append("treat(? as json(").append(type).append("))");
        } else {
            sql.append("?");
        }
        bindValues.add(new StatementBinder() {
            @Override
            public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler) throws SQLException {
                index++;
                // A SQL-type string is bound with setString. Everything else is bound as the OSON
                // value itself.
                if (bindType == BindType.SQL && bind.getOracleJsonType() == OracleJsonValue.OracleJsonType.STRING) {
                    stmt.setString(index, ((OracleJsonString) bind).getString());
                } else {
                    stmt.setObject(index, bind, 2016);
                }
                return index;
            }
        });
    }

    /**
     * Plain ? bound with setString. It is used for key names in JSON constructors and for names
     * passed to the PL/SQL functions.
     */
    private void appendStringBindVariable(String value) throws MongoSodaException {
        sql.append("?");
        bindValues.add(new StatementBinder() {
            @Override
            public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler) throws SQLException {
                index++;
                stmt.setString(index, value);
                return index;
            }
        });
    }

    /**
     * Runs every sub-pipeline from the same input subquery, then builds one document that maps
     * each facet name to an array of its last subquery's rows. Example: with input Q3, facet a
     * with two stages makes Q4 and Q5, facet b with one stage makes Q6 from Q3, and Q7 is {a: rows
     * of Q5, b: rows of Q6}. A failing branch returns its failure, and the outer addStage for the
     * facet rolls back every branch.
     */
    private AddStageResult addStageFacet(MongoStageFacet stage) throws MongoSodaException {
        List<String> queryRefs = new ArrayList<>();
        List<PipelineStage> pipelines = stage.getPipelines();
        List<String> objectNames = stage.getObjectNames();
        int queryRef = queryCount;
        // each sub-pipeline starts from the same input query
        for (int i = 0; i < pipelines.size(); i++) {
            PipelineStage pipeline = pipelines.get(i);
            int j = 0;
            while (pipeline != null) {
                // Only the first stage of a branch reads the shared input. Later stages read the
                // newest subquery, which is the previous stage of the same branch.
                AddStageResult result = j == 0 ? addStage(pipeline, queryRef) : addStage(pipeline);
                if (!result.success()) {
                    return result;
                }
                pipeline = pipeline.getPreceding();
                j++;
            }
            // The name is written unquoted below. An upper-case unquoted identifier resolves to
            // the same name as the quoted "Q<n>".
            queryRefs.add(WITHPREFIX + queryCount);
        }
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        appendNewline(2);
        sql.append("json_object(");
        for (int i = 0; i < objectNames.size(); i++) {
            appendNewline(3);
            sql.append("key ");
            appendStringBindVariable(objectNames.get(i));
            sql.append(" value(");
            appendNewline(4);
            // json_arrayagg orders the branch rows by rownum.
            sql.append("select json_arrayagg(" + JSON_COLUMN_NAME + " order by rownum returning json) from "
                    + queryRefs.get(i));
            appendNewline(3);
            sql.append(")");
            if (i != objectNames.size() - 1) {
                sql.append(",");
            }
        }
        appendNewline(2);
        sql.append("returning json)");
        appendNewline(1);
        sql.append("from dual");
        appendEndQuery(true);
        return success();
    }

    /**
     * Builds the other side of the union, either a scan of the named collection or a $documents
     * source, runs the sub-pipeline after it, then unions those rows with the input subquery. If
     * the collection is missing and the pipeline does not start with $documents, the final
     * subquery just passes the input through.
     */
    private AddStageResult addStageUnionWith(MongoStageUnionWith stage, int queryRef) throws MongoSodaException {
        PipelineStage pipeline = stage.getPipeline();
        PipelineStage docStage = null;
        String collection = stage.getCollection();
        String currColl = handler.getCollection();
        String tableName = null;
        int queryRefUnion = queryRef;
        // temporarily switch to the other collection to look up its table
        boolean collectionExists = handler.setCollection(collection, null);
        boolean isDocStage = false;
        // A pipeline that starts with $documents uses that stage as its source. Stage traversal
        // then continues from the stage after it.
        if (pipeline != null && pipeline.getStageType() == PipelineStage.StageType.DOCUMENTS) {
            isDocStage = true;
            docStage = pipeline;
            pipeline = pipeline.getPreceding();
        }
        if (collectionExists) {
            tableName = handler.getDbObjectName();
        }
        handler.setCollection(currColl, null);
        if (collectionExists && !isDocStage) {
            appendBeginQuery();
            appendNewline(1);
            sql.append("select ");
            appendHint(stage.getHint());
            sql.append("\"").append(JSON_COLUMN_NAME).append("\"");
            sql.append(" from ");
            // The table name is quoted directly here, without the validation in appendId.
            sql.append("\"").append(tableName).append("\"");
            appendNewline(-1);
            appendEndQuery(false);
        } else if (isDocStage) {
            setDocumentsCollection((MongoStageDocuments) docStage, true);
        }
        if (collectionExists || isDocStage) {
            for (; pipeline != null; pipeline = pipeline.getPreceding()) {
                AddStageResult result = addStage(pipeline);
                if (!result.success()) {
                    return result;
                }
            }
        }
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("\"").append(JSON_COLUMN_NAME).append("\"");
        // appendFromClause(1) reads the newest finished subquery: the end of the sub-pipeline, or
        // the input itself when nothing was added.
        appendFromClause(1);
        if (collectionExists || isDocStage) {
            appendNewline(1);
            // union all keeps duplicates from both sides. The second branch reads the input
            // subquery, Q<queryRef>.
            sql.append("union all ");
            appendNewline(1);
            sql.append("select ").append("\"").append(JSON_COLUMN_NAME).append("\"").append(" from ");
            appendQueryNameAsId(queryRefUnion);
        }
        appendNewline(-1);
        appendEndQuery(false);
        return success();
    }

    /**
     * Opens a subquery that joins the referenced subquery with json_expand_array over the array at
     * the path, and selects the DATA column of each produced row. preserveNullAndEmptyArrays adds
     * ignore on missing, ignore on empty and null on null. With includeArrayIndex, a POSITION
     * column carries the ordinality minus 1, and a second subquery writes it into the named field.
     */
    private AddStageResult addStageUnwind(MongoStageUnwind stage, int queryRef) throws MongoSodaException {
        String[] path = stage.getPath();
        String includeArrayIndex = stage.getIncludeArrayIndex();
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            appendBeginQuery(JSON_COLUMN_NAME, "POSITION");
            appendNewline(1);
            sql.append("select jt.");
            appendId(JSON_COLUMN_NAME);
            // for ordinality starts at 1, so subtracting 1 gives a zero-based index in which the
            // first element gets 0.
            sql.append(", jt.position-1");
        } else {
            appendBeginQuery();
            appendNewline(1);
            sql.append("select jt.");
            appendId(JSON_COLUMN_NAME);
        }
        appendFromClause(1, queryRef);
        sql.append(", json_expand_array(q.");
        appendId(JSON_COLUMN_NAME);
        sql.append(", '");
        appendPathInLiteral(path);
        sql.append("[*]'");
        if (stage.getPreserveNullAndEmptyArrays()) {
            sql.append(" ignore on missing ignore on empty null on null");
        }
        sql.append(" columns(");
        appendId(JSON_COLUMN_NAME);
        sql.append(" json path '$'");
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            sql.append(", position for ordinality");
        }
        sql.append(")) jt");
        appendEndQuery(true);
        if (includeArrayIndex != null && !includeArrayIndex.isEmpty()) {
            // store the array index in the requested field
            appendBeginQuery();
            appendNewline(1);
            sql.append("select json_transform(");
            appendId(JSON_COLUMN_NAME);
            sql.append(", set '$.");
            // The field name is escaped for the single-quoted literal, and refused if it contains
            // non-ASCII characters.
            sql.append(escapeSqlStringLiteral(includeArrayIndex)).append("' = ");
            sql.append("\"POSITION\")");
            appendFromClause(1);
            appendEndQuery(true);
        }
        return success();
    }

    /**
     * The new root comes from appendExpression. On 23.4 or newer, the input check makes a
     * non-object result fail with the non-object message. A failed translation is returned after
     * the text is closed, so addStage rolls it back.
     */
    private AddStageResult addStageReplaceRoot(MongoStageReplaceRoot stage, int queryRef) throws MongoSodaException {
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        AddStageResult result = appendExpression(stage.getExpression(), 1, false, is23aiOrNewer(), false);
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        return result;
    }

    /**
     * Builds the foreign side as a collection scan plus the pushable front of the lookup's
     * pipeline, then one subquery over the local input that assigns the array of matching foreign
     * documents to the as path. Its columns are DATA, the updated document, and SOURCE, the
     * untouched local document, so an enclosing lookup can match on documents without the added
     * field. Without localField every foreign row is added.
     */
    private AddStageResult addStageLookup(MongoStageLookup stage, int queryRef) throws MongoSodaException {
        int lhs = queryRef;
        String from = stage.getFrom();
        String lhsCollection = handler.getCollection();
        selectFromCollection(from, stage.getHint());

        PipelineStage pipeline = stage.getPipeline();
        MongoStageLookup nestedLookup = null;
        // Stages are pushed while canPushBeforeLookup allows it. nestedLookup remembers whether
        // the last pushed stage was a lookup, whose subquery carries a SOURCE column.
        while (pipeline != null) {
            if (!canPushBeforeLookup(stage, pipeline)) {
                break;
            }
            if (pipeline.getStageType() == PipelineStage.StageType.LOOKUP) {
                nestedLookup = (MongoStageLookup) pipeline;
            } else {
                nestedLookup = null;
            }
            AddStageResult result = addStage(pipeline);
            if (!result.success()) {
                return result;
            }
            pipeline = pipeline.getPreceding();
        }
        // A remaining stage could not be pushed before the lookup.
        if (pipeline != null) {
            throw MongoCmd.buildException(MongoMessage.RR_INVALID_STG_LOOKUP);
        }

        // Restores the handler to the local collection that selectFromCollection replaced.
        handler.setCollection(lhsCollection, null);
        int rhs = queryCount;
        appendBeginQuery(JSON_COLUMN_NAME, "SOURCE");
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json_transform(").append(SUBQUERY_ALIAS).append(".");
        appendId(JSON_COLUMN_NAME);
        sql.append(",");
        appendNewline(2);
        sql.append("assign ");
        appendPathAsLiteral(stage.getAs());
        sql.append(" = json [");
        appendNewline(3);
        sql.append("select ");
        appendHint(stage.getJoinHint());
        sql.append("f.");
        appendId(JSON_COLUMN_NAME);
        appendNewline(3);
        sql.append("from ");
        appendQueryNameAsId(rhs);
        sql.append(" f ");
        appendNewline(3);

        String[] foreignField = stage.getForeignField();
        String[] localField = stage.getLocalField();

        if (localField != null) {
            sql.append("where ");
            appendNewline(4);
            sql.append("json_exists(f.");
            // After a nested lookup, foreign rows are matched on SOURCE, the document before that
            // lookup added its own field.
            if (nestedLookup != null) {
                appendId("SOURCE");
            } else {
                appendId(JSON_COLUMN_NAME);
            }
            sql.append(", '");
            // A foreign row matches when its value at foreignField equals $x, the value of the
            // local field. Example: local {a: 5} and foreign {b: 5} match for localField a and
            // foreignField b.
            sql.append("$?(@");
            appendPathIdentifiers(foreignField);
            sql.append(" == $x)' passing");
            appendNewline(5);
            sql.append("json_query(q.");
            appendId(JSON_COLUMN_NAME);
            sql.append(", '$");
            appendPathIdentifiers(localField);
            // error on error disallow array makes an array-valued local field raise an error, so
            // $x is a single value.
            sql.append("' error on error disallow array) as \"x\" type(strict)");
            appendNewline(4);
            sql.append(")");
        }
        appendNewline(2);
        sql.append("]");
        appendNewline(2);
        sql.append("type(strict)");
        appendNewline(1);
        sql.append(")");
        // q.DATA is carried as the SOURCE column.
        sql.append(",").append(SUBQUERY_ALIAS).append(".");
        appendId(JSON_COLUMN_NAME);
        appendFromClause(1, lhs);
        appendEndQuery(true);
        return success();
    }

    /**
     * Checks whether a stage of the lookup's pipeline can be pushed before the lookup.
     * Match and sort always can; project and lookup can when they do not conflict
     * with the lookup's foreign field.
     *
     * @return true if the pipeline stage is push-able.
     */
    private boolean canPushBeforeLookup(MongoStageLookup stage, PipelineStage pipeline) {
        switch (pipeline.getStageType()) {
            case MATCH:
            case SORT:
                return true;
            case PROJECT:
                return !conflicts(stage, (MongoStageProject) pipeline);
            case LOOKUP:
                return !conflicts(stage, (MongoStageLookup) pipeline);
            default:
                return false;
        }
    }

    /**
     * A project conflicts when it may change the first step of the foreign field. Example with
     * foreignField a: excluding a conflicts; {a: true} does not; {a: 1} does, because only a
     * boolean true literal counts; {b: true} does, because a is dropped. For _id only removeKey
     * matters.
     */
    private boolean conflicts(MongoStageLookup lookup, MongoStageProject project) {
        String foreignField = lookup.getForeignField()[0];
        switch (project.getMode()) {
            case EXCLUDE:
                if (foreignField.equals("_id")) {
                    return project.removeKey();
                } else {
                    MongoObjectExpr obj = project.getProjection();
                    for (String k : obj.getKeys()) {
                        if (k.equals(foreignField)) {
                            return true;
                        }
                    }
                    return false;
                }
            case INCLUDE:
                if (foreignField.equals("_id")) {
                    return project.removeKey();
                } else {
                    MongoObjectExpr obj = project.getProjection();
                    for (String k : obj.getKeys()) {
                        if (k.equals(foreignField)) {
                            MongoExpression v = obj.getExpression(k);
                            if (v.getExpressionType() == MongoExpression.ExpressionType.LITERAL) {
                                MongoLiteralOp literal = (MongoLiteralOp) v;
                                BsonValue value = literal.getValue();
                                if (value.getBsonType() == BsonType.BOOLEAN) {
                                    BsonBoolean bool = (BsonBoolean) value;
                                    if (bool.getValue()) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            default:
                // Other modes are always treated as conflicting.
                return true;
        }
    }

    /**
     * A nested lookup conflicts when its as path is missing or starts with the same step as the
     * enclosing lookup's foreign field, because its assign would replace that field before
     * matching.
     */
    private boolean conflicts(MongoStageLookup parent, MongoStageLookup child) {
        String as = child.getAs()[0];
        return as == null || as.equals(parent.getForeignField()[0]);
    }

    /**
     * Writes one json_transform over DATA. EXCLUDE removes the listed paths. INCLUDE and SET first
     * compute each value into $tmpP<k>, then assign those to their paths, so every expression
     * reads the input document before any assignment. INCLUDE then keeps only the listed paths,
     * plus _id unless it is removed.
     */
    private AddStageResult addStageProject(MongoStageProject stage, int queryRef) throws MongoSodaException {
        AddStageResult result = success();
        appendBeginQuery();
        appendNewline(1);
        sql.append("select ");
        appendHint(stage.getHint());
        sql.append("json_transform(");
        appendNewline(2);
        appendId(JSON_COLUMN_NAME);
        switch (stage.getMode()) {
            case EXCLUDE:
                if (stage.removeKey()) {
                    sql.append(", ");
                    appendJsonTransformRemove("_id");
                }
                // Exclusion paths are collected depth-first, so {a: {b: 0}} removes '$."a"."b"'.
                projectExclude(stage.getProjection(), new ArrayDeque<>(2));
                break;
            case INCLUDE: {
                ArrayDeque<String> path = new ArrayDeque<>(2);
                ArrayDeque<String> paths = new ArrayDeque<>(2);
                // init runs once for the whole stage, so the literals of all fields share one
                // passing clause numbered across fields.
                expressionTranslator.init(2);
                result = projectIncludeExpressions(stage.getProjection(), path, paths);
                appendProjectTempVariables(paths);
                if (!result.success()) {
                    return result;
                }

                path.clear();
                // path is reused for the keep pass. firstKeep reports whether a keep clause has
                // been opened yet.
                boolean firstKeep = projectIncludeKeep(stage.getProjection(), path, true);

                if (stage.removeKey()) {
                    sql.append(", ");
                    appendJsonTransformRemove("_id");
                } else {
                    // _id is added to the keep list, and opens that list if nothing else was kept.
                    addKeepPath(Collections.singleton("_id"), firstKeep);
                }
                appendPassingClause(expressionTranslator.getBindValues(), 2);
                break;
            }
            case SET: {
                expressionTranslator.init(2);
                ArrayDeque<String> path = new ArrayDeque<>(2);
                ArrayDeque<String> paths = new ArrayDeque<>(2);
                result = projectSetExpressions(stage.getProjection(), path, paths);
                appendProjectTempVariables(paths);
                if (!result.success()) {
                    return result;
                }
                appendPassingClause(expressionTranslator.getBindValues(), 2);
                break;
            }
            default:
                break;
        }

        appendNewline(2);
        sql.append("type(strict)");
        appendNewline(1);
        sql.append(")");
        appendFromClause(1, queryRef);
        appendEndQuery(true);
        return result;
    }

    /**
     * Walks the projection depth-first and adds every leaf path, computed or flag, to the keep
     * list, so computed fields survive the keep. Returns whether the keep clause is still
     * unopened.
     */
    private boolean projectIncludeKeep(MongoObjectExpr projection, ArrayDeque<String> path, boolean isFirst) {
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                isFirst = projectIncludeKeep((MongoObjectExpr) expr, path, isFirst) && isFirst;
            } else {
                isFirst = addKeepPath(path, isFirst);
            }
            path.removeLast();
        }
        return isFirst;
    }

    /**
     * The first path opens the clause with keep, and later paths follow after a comma. Paths [a]
     * then [b, c] give , keep '$."a"', '$."b"."c"'.
     */
    private boolean addKeepPath(Collection<String> path, boolean isFirst) {
        if (isFirst) {
            sql.append(",");
            appendNewline(2);
            sql.append("keep ");
            appendNewline(3);
            appendPathAsLiteral(path);
            isFirst = false;
        } else {
            sql.append(",");
            appendNewline(3);
            appendPathAsLiteral(path);
        }
        return isFirst;
    }

    /**
     * Computes each non-flag leaf into $tmpP<n>, where n is the number of assigns queued so far,
     * and queues the matching assign text. Example: {x: <expr>, y: <expr>} queues assign '$."x"' =
     * PATH '$tmpP0' and then '$tmpP1' for y.
     */
    private AddStageResult projectIncludeExpressions(MongoObjectExpr projection, ArrayDeque<String> path,
                                                     ArrayDeque<String> paths) {
        StringBuilder tmpSB = new StringBuilder();
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.LITERAL
                    && ((MongoLiteralOp) expr).getValue().isBoolean()
                    && !((MongoLiteralOp) expr).isDollarLiteral()) {
                // Boolean inclusion flags are handled by projectIncludeKeep.
            } else if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                projectIncludeExpressions((MongoObjectExpr) expr, path, paths);
            } else {
                sql.append(",");
                appendNewline(2);
                String tmpVar = "$tmpP" + paths.size();
                AddStageResult result = appendJsonTransformSet(expr, false, tmpVar);
                if (!result.success()) {
                    return result;
                }
                tmpSB.setLength(0);
                tmpSB.append("assign '");
                getPathInLiteral(path, tmpSB);
                tmpSB.append("' = ");
                tmpSB.append("PATH '").append(tmpVar).append("'");
                if (is23aiOrNewer()) {
                    if (expr.getExpressionType() != MongoExpression.ExpressionType.ARRAY_EXPR) {
                        // 23.4+: non-array values are skipped when empty.
                        sql.append(" ignore on empty");
                        tmpSB.append(" ignore on empty");
                    }
                }
                // Queued assigns are written only after every temporary has been computed, by
                // appendProjectTempVariables.
                paths.addLast(tmpSB.toString());
            }
            path.removeLast();
        }
        return success();
    }

    /**
     * Same as the include walk, but every leaf is computed, booleans included. An empty object is
     * rejected at every nesting level.
     */
    private AddStageResult projectSetExpressions(MongoObjectExpr projection, ArrayDeque<String> path,
                                                 ArrayDeque<String> paths) throws MongoSodaException {

        Set<String> keys = projection.getKeys();
        StringBuilder tmpSB = new StringBuilder();
        if (keys.size() == 0) {
            throw MongoCmd.buildException(MongoMessage.RR_EMPTY_PROJECT);
        }
        for (String key : keys) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                projectSetExpressions((MongoObjectExpr) expr, path, paths);
            } else {
                sql.append(",");
                appendNewline(2);
                String tmpVar = "$tmpP" + paths.size();
                AddStageResult result = appendJsonTransformSet(expr, false, tmpVar);
                if (!result.success()) {
                    return result;
                }
                tmpSB.setLength(0);
                tmpSB.append("assign '");
                getPathInLiteral(path, tmpSB);
                tmpSB.append("' = ");
                tmpSB.append("PATH '").append(tmpVar).append("'");
                if (is23aiOrNewer()) {
                    if (expr.getExpressionType() != MongoExpression.ExpressionType.ARRAY_EXPR) {
                        // 23.4+: non-array values are skipped when empty.
                        sql.append(" ignore on empty");
                        tmpSB.append(" ignore on empty");
                    }
                }
                paths.addLast(tmpSB.toString());
            }
            path.removeLast();
        }
        return success();
    }

    /**
     * Writes the queued assigns in order and empties the queue.
     */
    private void appendProjectTempVariables(ArrayDeque<String> paths) {
        while (!paths.isEmpty()) {
            sql.append(",");
            appendNewline(2);
            sql.append(paths.pollFirst());
        }
    }

    /**
     * Only literal leaves and nested objects are valid in an exclusion. Any other expression type
     * raises IllegalStateException.
     */
    private void projectExclude(MongoObjectExpr projection, ArrayDeque<String> path) {
        for (String key : projection.getKeys()) {
            path.addLast(key);
            MongoExpression expr = projection.getExpression(key);
            if (expr.getExpressionType() == MongoExpression.ExpressionType.LITERAL) {
                sql.append(", ");
                appendNewline(2);
                appendJsonTransformRemove(path);
            } else if (expr.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
                MongoObjectExpr obj = (MongoObjectExpr) expr;
                projectExclude(obj, path);
            } else {
                throw new IllegalStateException();
            }
            path.removeLast();
        }
    }

    /**
     * Writes one set or assign of rhs into lhs. A simple rhs fits into one PATH '...' text.
     * Otherwise the translator first writes its own operations, which end in $tmp, and $tmp is
     * then assigned. With an empty lhs the target is '$'.
     */
    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, String... lhs) {
        AddStageResult result = success();
        if (isSimpleExpression(rhs)) {
            sql.append(assign ? "assign " : "set ");
            appendPathAsLiteral(lhs);
            sql.append(" = PATH '");
            result = expressionTranslator.translateExpr(rhs);
            sql.append("'");
        } else {
            result = expressionTranslator.translateExpr(rhs);
            sql.append(",");
            appendNewline(2);
            sql.append(assign ? "assign " : "set ");
            appendPathAsLiteral(lhs);
            sql.append(" = PATH '$tmp'");
        }
        return result;
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, Collection<String> lhs) {
        return appendJsonTransformSet(rhs, assign, lhs, null);
    }

    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, String tmpVar) {
        return appendJsonTransformSet(rhs, assign, null, tmpVar);
    }

    /**
     * Like the varargs form, but the target is either a temporary variable name written as it is
     * or a path collection.
     */
    private AddStageResult appendJsonTransformSet(MongoExpression rhs, boolean assign, Collection<String> lhs,
                                                  String tmpVar) {
        AddStageResult result = success();
        if (isSimpleExpression(rhs)) {
            sql.append(assign ? "assign " : "set ");
            if (tmpVar != null) {
                sql.append("'").append(tmpVar).append("'");
            } else {
                appendPathAsLiteral(lhs);
            }
            sql.append(" = PATH '");
            result = expressionTranslator.translateExpr(rhs);
            sql.append("'");
        } else {
            result = expressionTranslator.translateExpr(rhs);
            sql.append(",");
            appendNewline(2);
            sql.append(assign ? "assign " : "set ");
            if (tmpVar != null) {
                sql.append("'").append(tmpVar).append("'");
            } else {
                appendPathAsLiteral(lhs);
            }
            sql.append(" = PATH '$tmp'");
        }
        return result;
    }

    private void appendJsonTransformRemove(Collection<String> path) {
        sql.append("remove ");
        appendPathAsLiteral(path);
    }

    private void appendJsonTransformRemove(String path) {
        sql.append("remove ");
        appendPathAsLiteral(path);
    }

    /**
     * Writes passing entries named b1 to bn in bind order. Each entry's placeholder adds its own
     * binder, so the values referenced as $b1 to $bn in the path text are bound in that order.
     */
    private void appendPassingClause(List<ExpressionBind> exprBindValues, int indent) throws MongoSodaException {
        if (exprBindValues == null || exprBindValues.isEmpty()) {
            return;
        }
        appendNewline(indent);
        sql.append("passing ");
        for (int i = 0; i < exprBindValues.size(); i++) {
            if (i > 0) {
                sql.append(",");
                appendNewline(indent + 1);
            }
            appendBindVariable(exprBindValues.get(i));
            sql.append(" as \"b" + (i + 1) + "\"");
        }
    }

    private static void appendEscapedChar(int cp, StringBuilder sql) {
        for (char c : Character.toChars(cp)) {
            String hex = Integer.toHexString(c).toUpperCase();
            sql.append("\\u");
            for (int i = 0; i < 4 - hex.length(); i++) {
                sql.append('0');
            }
            sql.append(hex);
        }
    }

    /**
     * Doubles each single quote, so it's becomes 'it''s'.
     */
    private void appendSingleQuotedString(String value) {
        sql.append("'");
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (cp == '\'') {
                sql.append("''");
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append("'");
    }

    /**
     * Refuses code points below 31, above 127 and double quotes, rather than escaping them.
     */
    public void appendDoubleQuotedIdentifier(String value) throws MongoSodaException {
        sql.append('"');
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (cp < 31 || cp == 34 || cp > 127) {
                throw new MongoSodaException(MongoMessage.RR_INVALID_IDENTIFIER, value);
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append('"');
    }

    // Control, quote, backslash, backquote and non-ASCII characters are written as \\uXXXX escapes.
    public static void appendQuotedPathIdentifier(String value, StringBuilder sql) {
        sql.append('"');
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (cp < 31 || cp == 34 || cp == 39 || cp == 92 || cp == 96 || cp > 127) {
                appendEscapedChar(cp, sql);
            } else {
                sql.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        sql.append('"');
    }

    private void appendQuotedPathIdentifier(String value) {
        appendQuotedPathIdentifier(value, sql);
    }

    /**
     * Path helpers write '$' plus one quoted step per element, so [a, b] gives '$."a"."b"'. The
     * InLiteral forms omit the outer quotes, and appendPathIdentifiers also omits the $.
     */
    private void appendPathAsLiteral(String... path) {
        sql.append("'");
        appendPathInLiteral(path);
        sql.append("'");
    }

    private void appendPathAsLiteral(Collection<String> path) {
        sql.append("'");
        appendPathInLiteral(path);
        sql.append("'");
    }

    private void appendPathInLiteral(String... path) {
        sql.append("$");
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    private void appendPathInLiteral(Collection<String> path) {
        sql.append("$");
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    private void appendPathIdentifiers(String... path) {
        for (String s : path) {
            sql.append(".");
            appendQuotedPathIdentifier(s);
        }
    }

    /**
     * Same as appendPathInLiteral but writes into a separate builder, which is used to queue
     * assign text.
     */
    private void getPathInLiteral(Collection<String> path, StringBuilder sb) {
        sb.append("$");
        for (String s : path) {
            sb.append(".");
            appendQuotedPathIdentifier(s, sb);
        }
    }

    /**
     * Doubles single quotes in SQL literals passed in by user.
     *
     * @param userInput user input with potentially invalid characters.
     * @return an escaped string.
     * @throws MongoSodaException if non-ASCII characters are present.
     */
    private String escapeSqlStringLiteral(String userInput) throws MongoSodaException {
        StringBuilder result = null;
        for (int i = 0; i < userInput.length(); ) {
            int cp = userInput.codePointAt(i);

            // A copy starts only at the first quote. From then on every code point is copied and a
            // quote is copied twice, so it's becomes it''s. Without quotes the input is returned
            // as it is.
            if (cp == '\'') {
                if (result == null) {
                    result = new StringBuilder(userInput.length() + 2);
                    result.append(userInput, 0, i);
                }
                result.appendCodePoint(cp);
            } else if (cp > 127) {
                throw new MongoSodaException(MongoMessage.RR_NON_ASCII.get(userInput));
            }

            if (result != null) {
                result.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return result != null ? result.toString() : userInput;
    }

    /**
     * An empty name passes. Only NUL and double quote are refused.
     */
    public static boolean isValidSqlQuotedIdentifier(String input) {
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            if (cp == 0 || cp == '"') { // Double quotes cannot be in the name
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    AddStageResult validateSqlQuotedIdentifier(String input) {
        return SQLStageBuilder.isValidSqlQuotedIdentifier(input)
                ? success()
                : failure(MongoMessage.PSH_BAD_QUOT_ID.get());
    }

    /**
     * Checks whether treat() is available for the connected database version.
     *
     * @return true if the treat() is supported; false otherwise.
     */
    public boolean isTreatAvailable(MongoSodaHandler handler) {
        // True for any major version above 23, and for 23 with any minor other than 2.
        int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();
        return majorVersion > 23 || (majorVersion == 23 && minorVersion != 2);
    }

    public boolean isNotMaterializedColumn(MongoSodaHandler handler) {
        int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();

        // True below major 23, and for 23.2.
        return majorVersion < 23 || (majorVersion == 23 && minorVersion == 2);
    }
    
    public boolean is23aiOrNewer() {
    	int majorVersion = handler.getDbMajorVersion();
        int minorVersion = handler.getDbMinorVersion();
        // True above major 23, or for 23 with minor 4 or more.
        return majorVersion > 23 || (majorVersion == 23 && minorVersion >= 4);
    }

  /**
   * Turns a filter document into a where clause and an order by over DATA. The BSON is converted
   * to OSON and parsed into an AndORTree, in strict mode for JSON-23 collections. Its binder is
   * added right after the where text, and keys from the tree become an ID in list. Returns this
   * for chaining.
   */
  public SQLStageBuilder appendWhereAndOrderBy(BsonDocument bFilter, int indent)
      throws MongoSodaException {
    OracleDocument odoc = handler.bsonToOsonDocument(bFilter, null, false);
    try {
      boolean strictMode = handler.isCollectionJson23();
      final AndORTree tree = AndORTree.createTree((JsonObject) odoc.getContentAs(JsonObject.class),
          strictMode, handler.isCollectionDualityViewBased());
      tree.generateJsonExists();
      if (tree.hasFilterSpec()) {
        appendNewline(indent);
        // The filter text is written first, and the tree binder added next binds its placeholders.
        sql.append("where ");
        tree.appendFilterSpec(sql, false, JSON_COLUMN_NAME,
                (String) null, isTreatAvailable(handler));
      }
      bindValues.add(new StatementBinder() {
        @Override
        public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
            throws SQLException {
          return tree.bind(stmt, index, null);
        }
      });
      // This must come after the filter spec and its binder and before "order by", so the id list
      // continues the same where clause and its keys are bound after the filter's values.
      bindIdValues(tree, indent);
      if (tree.hasOrderBy()) {
        appendNewline(indent);
        sql.append("order by ");
        tree.appendFilterSpecOrderBy(sql, JSON_COLUMN_NAME, null);
      }

      return this;
    } catch (QueryException e) {
      throw new MongoSodaException(e);
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }

  /**
   * Adds ID in (?, ...), joined to the filter with and, or as the whole where clause when there is
   * no filter. Each key is bound as a string. Keys k1 and k2 after a filter give and "ID" in (?,
   * ?).
   */
  private void bindIdValues(final AndORTree tree, int indent) {
    if (!tree.hasKeys()) {
      return;
    }
    if (tree.hasFilterSpec()) {
      sql.append(" and ");
    } else {
      appendNewline(indent);
      sql.append("where ");
    }
    appendId(ID_COLUMN_NAME);
    sql.append(" in (");
    boolean first = true;
    for (final String key : tree.getKeys()) {
      if (!first) {
        sql.append(", ");
      }
      sql.append("?");
      first = false;
      bindValues.add(new StatementBinder() {
        @Override
        public int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
            throws SQLException {
          index += 1;
          stmt.setString(index, key);
          return index;
        }
      });
    }
    sql.append(")");
  }

  private void appendBeginQuery() {
    appendBeginQuery(JSON_COLUMN_NAME);
  }

  private void appendBeginQuery(String... columns) {
    appendBeginQueryName(null, columns);
  }

  /**
   * Opens a subquery: with before the first, a comma before later ones, then the name and column
   * list. queryCount is incremented even for a named subquery. Example starting from zero: with
   * "Q1" ("DATA") as (.
   */
  private void appendBeginQueryName(String name, String... columns) {
    if (queryCount == 0) {
      sql.append("with \n");
    } else {
      sql.append(", \n");
    }
    sql.append('"');
    queryCount++;
    if (name == null) {
      sql.append(WITHPREFIX).append(queryCount);
    } else {
      sql.append(name);
    }
    sql.append("\"");

    sql.append(" (");
    for (int i = 0; i < columns.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }
      appendId(columns[i]);
    }
    sql.append(") as (");
  }

  private void appendEndQuery(boolean newline) {
    appendEndQuery(newline, false);
  }

  /**
   * Closes the subquery and records whether it exposes an ID column.
   */
  private void appendEndQuery(boolean newline, boolean hasId) {
    if (newline) {
      sql.append("\n");
    }
    sql.append(")");
    this.prevHasId = hasId;
  }

  /**
   * Writes select [hint] "DATA" from "Q<queryRef>" q.
   */
  private void appendSelectFrom(int indent, BsonValue hint, int queryRef) throws MongoSodaException {
    appendNewline(indent);
    sql.append("select ");
    appendHint(hint);
    appendId(JSON_COLUMN_NAME);
    appendFromClause(indent, queryRef);
  }

  /**
   * queryCount - 1 is the subquery before the one just opened, because appendBeginQuery increments
   * first.
   */
  private void appendFromClause(int indent) {
    appendFromClause(indent, queryCount - 1);
  }

  private void appendFromClause(int indent, int query) {
    // A non-positive indent keeps the from on the same line.
    if (indent > 0) {
      appendNewline(indent);
    }
    sql.append("from ");
    appendQueryNameAsId(query);
    sql.append(" ").append(SUBQUERY_ALIAS);
  }

  /**
   * Appends the given identifier to the end of the SQL being built. The
   * identifier is validated first and, if valid, appended in double quotes.
   * 
   * @param identifier the identifier to be appended to the SQL being built
   * @return an AddStageResult instance containing the status of identifier
   *         validation
   */
  private AddStageResult appendId(String identifier) {
    return appendId(identifier, sql);
  }


  /**
   * Appends the given identifier to the end of the supplied StringBuilder. The
   * identifier is validated first and, if valid, appended in double quotes.
   * 
   * @param identifier the identifier to be appended to the Stringbuilder
   * @param builder    the Stringbuilder to be used to append the identifier to
   * @return an AddStageResult instance containing the status of identifier
   *         validation
   */
  public AddStageResult appendId(String identifier, StringBuilder builder) {
    // Nothing is appended for an invalid name, such as one containing a double quote; only the
    // failure is returned.
    AddStageResult result = validateSqlQuotedIdentifier(identifier);
    if (result.success()) {
      builder.append("\"").append(identifier).append("\"");
    }
    return result;
  }

  private void appendQueryNameAsId(int id) {
    sql.append("\"").append(WITHPREFIX).append(id).append("\"");
  }

  private void appendQueryNameAsId() {
    sql.append("\"").append(WITHPREFIX).append(queryCount).append("\"");
  }

  /**
   * Writes two spaces per level; zero or a negative level writes only the newline.
   */
  private void appendNewline(int indent) {
    sql.append("\n");
    for (int i = 0; i < indent; i++) {
      sql.append("  ");
    }
  }

  private boolean isSimpleExpression(MongoExpression expr) {
    return isSimpleExpression(expr, false);
  }

  private boolean isSimpleExpression(MongoExpression expr,
      MongoExpressionSqlTranslator.TranslationContext ctx) {
    return isSimpleExpression(expr, false, ctx);
  }

  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly) {
    return isSimpleExpression(expr, selfOnly, null);
  }

  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly,
      MongoExpressionSqlTranslator.TranslationContext ctx) {
    return isSimpleExpression(expr, selfOnly, (ctx != null ? ctx.isInPredicate : false));
  }

  /**
   * An expression is simple when it can be written inside one PATH '...' text. The listed node
   * types and op types are not simple, because their translators write their own set, case or
   * nested path operations. Inside a predicate, under a boolean or comparison node, array and
   * object constructors and type-9 conversion are not simple either. selfOnly checks just this
   * node; otherwise children are checked with the predicate flag passed down.
   */
  private boolean isSimpleExpression(MongoExpression expr, boolean selfOnly,
      boolean isInPredicate) {
    MongoExpression.ExpressionType type = expr.getExpressionType();
    if (isInPredicate || type == MongoExpression.ExpressionType.BOOLEAN_OP
        || type == MongoExpression.ExpressionType.COMP_OP) {
      isInPredicate = true;
    }
    if ((type == MongoExpression.ExpressionType.ARRAY_OP
        && (expr.getOpType() == 0 || expr.getOpType() == 4
            || expr.getOpType() == 8 || expr.getOpType() == 3
            || expr.getOpType() == 2 || expr.getOpType() == 14
            || expr.getOpType() == 15 || expr.getOpType() == 1
            || expr.getOpType() == 9 || expr.getOpType() == 11
            || expr.getOpType() == 7
            || (is23aiOrNewer() && expr.getOpType() == 12)))
        || (type == MongoExpression.ExpressionType.CONVERT_OP
            && (expr.getOpType() == 1 || expr.getOpType() == 10))
        || (type == MongoExpression.ExpressionType.COMP_OP
            && expr.getOpType() == 0)
        || (type == MongoExpression.ExpressionType.STRING_OP
            && (expr.getOpType() == 3
                || expr.getOpType() == 15))
        || type == MongoExpression.ExpressionType.ACCUMULATE_OP
        || type == MongoExpression.ExpressionType.LET_OP
        || type == MongoExpression.ExpressionType.SET_OP
        || type == MongoExpression.ExpressionType.COND_OP
        || type == MongoExpression.ExpressionType.SWITCH_OP
        || type == MongoExpression.ExpressionType.MERGE_OBJ
        || type == MongoExpression.ExpressionType.SORT_ARRAY_OP
        || type == MongoExpression.ExpressionType.RAND_OP) {
      return false;
    }

    if (isInPredicate && !isAllowedInPredicate(expr)) {
      return false;
    }

    if (!selfOnly) {
      for (MongoExpression child : expr.getChildExpressions()) {
        if (child == null) {
          continue;
        }
        if (!isSimpleExpression(child, false, isInPredicate)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Lists the nodes whose translators open their own set when they appear inside a predicate.
   */
  private boolean isAllowedInPredicate(MongoExpression expr) {
    MongoExpression.ExpressionType type = expr.getExpressionType();

    if ((type == MongoExpression.ExpressionType.ARRAY_EXPR
        || type == MongoExpression.ExpressionType.OBJ_EXPR)
        || (type == MongoExpression.ExpressionType.CONVERT_OP
            && expr.getOpType() == 9)) {
      return false;
    }
    return true;
  }

  /**
   * Translates Mongo aggregation expressions into SQL/JSON path text.
   */
  /**
   * Encapsulates all logic related to translating Mongo expressions to SQL.
   * All state needed for translation is stored inside TranslationContext object.
   */
  private class MongoExpressionSqlTranslator {

    /**
     * Encapsulates SQL translation state during processing one Mongo expression.
     * Keeps links to TranslationContext objects of parent expressions in expression tree,
     * can be used to find information from some parent node in expression hierarchy if needed.
     */
    private class TranslationContext {

      /** Parent context. */
      // Parent translation context, or null if this is top-level expression
      private TranslationContext parent;
      /** The expression being translated. */
      // Mongo expression being translated
      private MongoExpression expr;
      /** Indent level */
      // Indentation level to use in generated JSON_TABLE SQL code
      private int indent;
      /** Temp var that holds the result of the expression. */
      // SQL temporary variable for result of current Mongo expression
      private String tmpVar;
      /** Temp var names of the children, by child index. */
      // SQL temporary variables for children (allocated on demand)
      private Map<Integer, String> childTmpVars;
      /** Temp var that a wrapped child expression may reuse for its result. */
      // SQL temporary variable to be re-used in the current context
      private String reuseTmpVar; // to force the use of the given var
                                  // for the immediate expression (not a child)
      /** Maps path expressions to variable names. */
      // SQL expressions mapped to names of Mongo expression variables
      private Map<String, String> exprVarsMap;
      /** Bind type for literals. */
      // Kind of bind variables to use (SQL or JSON)
      private BindType bindType;
      /** Used to track whether we are translating a predicate path expression. */
      // Whether the expression appears inside a predicate
      private boolean isInPredicate = false;

      /**
       * True when no child needed its own temporary, so the whole subtree is inline path text.
       */
      private boolean allChildrenSimple() {
        return childTmpVars == null || childTmpVars.isEmpty();
      }
    }

    /**
     * Literals in translation order. The position plus one is the N in $bN and in the passing name
     * bN.
     */
    private List<ExpressionBind> exprBindValues;
    /**
     * Indent for top-level contexts, set by init.
     */
    private int topIndent;
    /**
     * Counter for $tmp names. It is reset per translateExpr, so each expression's temporaries
     * start again from $tmp.
     */
    private int tmpCount;
    /**
     * Contexts of the nodes currently being translated, innermost first.
     */
    private Deque<TranslationContext> contextStack;

    /**
     * Clears binds, the context stack and the counter. The caller runs it once before a
     * json_transform whose passing clause it will write.
     */
    private void init(int indent) {
      exprBindValues = new ArrayList<ExpressionBind>();
      contextStack = new ArrayDeque<TranslationContext>();
      topIndent = indent;
      tmpCount = 0;
    }

    private List<ExpressionBind> getBindValues() {
      return exprBindValues;
    }

    /**
     * Top-level contexts take topIndent and JSON binds. Children inherit the parent's indent, bind
     * type and predicate status, and adopt the parent's reuse variable, if any, as their own
     * result variable.
     */
    private TranslationContext createNewContext(MongoExpression expr,
        TranslationContext parentCtx) {
      TranslationContext newCtx = new TranslationContext();
      newCtx.parent = parentCtx;
      newCtx.expr = expr;
      if (parentCtx == null) {
        newCtx.indent = topIndent;
        newCtx.bindType = BindType.JSON;
        if (expr.getExpressionType() == MongoExpression.ExpressionType.BOOLEAN_OP
            || expr.getExpressionType() == MongoExpression.ExpressionType.COMP_OP) {
          newCtx.isInPredicate = true;
        }
      } else {
        newCtx.indent = parentCtx.indent;
        if (parentCtx.reuseTmpVar != null) {
          newCtx.tmpVar = parentCtx.reuseTmpVar;
        }
        newCtx.bindType = parentCtx.bindType;
        if (parentCtx.isInPredicate
            || expr.getExpressionType() == MongoExpression.ExpressionType.BOOLEAN_OP
            || expr.getExpressionType() == MongoExpression.ExpressionType.COMP_OP) {
          newCtx.isInPredicate = true;
        }
      }
      contextStack.addFirst(newCtx);
      return newCtx;
    }

    private TranslationContext getCurrentContext() {
      return contextStack.peekFirst();
    }

    private TranslationContext removeCurrentContext() {
      return contextStack.removeFirst();
    }

    private String reserveTmpVar(TranslationContext ctx) {
      return reserveTmpVar(ctx, false); // By default, the tmp var is kept on the context
    }

    /**
     * Returns the temporary variable that is reserved for use in the SQL
     * expression that is being parsed.
     * 
     * @param ctx   the context under which the translation is being performed
     * @param local indication of whether the temporary variable being requested is
     *              only for the local usage within the current context
     * @return the temporary variable reserved for use in the context
     */
    private String reserveTmpVar(TranslationContext ctx, boolean local) {
      // A non-local request returns the context's existing variable, so a node keeps one result
      // variable. Names run $tmp, $tmp1, $tmp2 and so on. The first name reserved in an expression
      // is $tmp, the name appendJsonTransformSet reads the result from.
      if (!local && ctx.tmpVar != null) {
        return ctx.tmpVar;
      }
      String tmpVar = "$tmp";
      if (tmpCount > 0) {
        tmpVar = tmpVar + String.valueOf(tmpCount);
      }
      tmpCount++;
      if (!local) {
        ctx.tmpVar = tmpVar;
      }
      return tmpVar;
    }

    /**
     * Resets the stack and the temporary counter but keeps the bind list, then translates. Any
     * exception, including an unsupported operator, becomes a failure result with its message.
     */
    private SQLStageBuilder.AddStageResult translateExpr(MongoExpression expr) {
      try {
        contextStack = new ArrayDeque<TranslationContext>();
        tmpCount = 0;
        translateExprInternal(expr);
      } catch (Exception e) {
        return SQLStageBuilder.this.failure(e.getMessage());
      }
      return SQLStageBuilder.this.success();
    }

    /**
     * Pushes a context, precomputes non-simple children in pre-visit, translates the node, closes
     * any quote opened by pre-visit and pops the context so the caller can read its tmpVar.
     * Example: a type-0 numeric op (written with +) over $sum of path a and the literal 1.
     * Pre-visit reserves $tmp for the op and writes set '$tmp1' = PATH '$."a"[*].sum()' plus a
     * null-to-0 case. The op then writes set '$tmp' = PATH '$tmp1 + $b1'.
     */
    private TranslationContext translateExprInternal(MongoExpression expr)
        throws MongoSodaException {
      TranslationContext parentCtx = getCurrentContext();
      TranslationContext ctx = createNewContext(expr, parentCtx);
      boolean postVisitRequired = doPreVisit(expr, ctx);
      switch (expr.getExpressionType()) {
        case LITERAL:
          translateLiteral((MongoLiteralOp) expr, ctx);
          break;
        case PATH_EXPR:
          translatePathExpr((MongoPathExpr) expr, ctx);
          break;
        case ACCUMULATE_OP:
          translateAccumulateOp((MongoAccumulateOp) expr, ctx);
          break;
        case ARRAY_EXPR:
          translateArrayExpr((MongoArrayExpr) expr, ctx);
          break;
        case ARRAY_OP:
          translateArrayOp((MongoArrayOp) expr, ctx);
          break;
        case BOOLEAN_OP:
          translateBooleanOp((MongoBooleanOp) expr, ctx);
          break;
        case COMP_OP:
          translateCompOp((MongoCompOp) expr, ctx);
          break;
        case COND_OP:
          translateCondOp((MongoCondOp) expr, ctx);
          break;
        case CONVERT_OP:
          translateConvertOp((MongoConvertOp) expr, ctx);
          break;
        case DATE_PARTS_OP:
          translateDatePartsOp((MongoDatePartsOp) expr, ctx);
          break;
        case IF_NULL_OP:
          translateIfNullOp((MongoIfNullOp) expr, ctx);
          break;
        case LET_OP:
          translateLetOp((MongoLetOp) expr, ctx);
          break;
        case MERGE_OBJ:
          translateMergeObj((MongoMergeObjectOp) expr, ctx);
          break;
        case NUMERIC_OP:
          translateNumericOp((MongoNumericOp) expr, ctx);
          break;
        case NUMERIC_1_OP:
          translateNumeric1Op((MongoNumeric1Op) expr, ctx);
          break;
        case OBJ_EXPR:
          translateObjectExpr((MongoObjectExpr) expr, ctx);
          break;
        case OBJ_TO_ARRAY:
          translateObjectToArrayOp((MongoObjectToArrayOp) expr, ctx);
          break;
        case RAND_OP:
          translateRandOp((MongoRandOp) expr, ctx);
          break;
        case SET_OP:
          translateSetOp((MongoSetOp) expr, ctx);
          break;
        case SORT_ARRAY_OP:
          translateSortArrayOp((MongoSortArrayOp) expr, ctx);
          break;
        case STRING_OP:
          translateStringOp((MongoStringOp) expr, ctx);
          break;
        case SWITCH_OP:
          translateSwitchOp((MongoSwitchOp) expr, ctx);
          break;
        case TRIM_STRING_OP:
          translateTrimStringOp((MongoTrimStrOp) expr, ctx);
          break;
        default:
          throw exprNotSupported(expr);
      }
      if (postVisitRequired) {
        doPostVisit();
      }
      return removeCurrentContext();
    }

    private MongoSodaException exprNotSupported(MongoExpression expr) throws MongoSodaException {
      if (expr.getOp() != null) {
        return new MongoSodaException(MongoMessage.PSH_OP_NOT_SUPPORT.get(expr.getOp()));
      } else {
        return new MongoSodaException(
            MongoMessage.PSH_EXPR_NOT_SUPPORT.get(expr.getExpressionType()));
      }
    }

    /**
     * Each variable's value goes into its own temporary first, and only then are the names
     * registered, so one value cannot use a sibling variable. The last child is the in expression,
     * whose temporary is copied into the $let result.
     */
    private void translateLetOp(MongoLetOp letOp, TranslationContext ctx)
        throws MongoSodaException {
      MongoExpression[] children = letOp.getChildExpressions();
      String[] vars = letOp.getVarNames();

      beginOpComment("$let", false, true, ctx.indent);
      String tmpVar = reserveTmpVar(ctx);
      List<String> localTmpVars = new ArrayList<String>();
      for (int i = 0; i < vars.length; i++) {
        String localTmpVar = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
        localTmpVars.add(localTmpVar);
      }
      for (int i = 0; i < vars.length; i++) {
        addExprVar(vars[i], localTmpVars.get(i), ctx);
      }
      String inTmpVar = appendChildAsNewTmpVar(children[children.length - 1], children.length - 1,
          ctx, false, true);
      sql.append("set '").append(tmpVar).append("' = PATH '").append(inTmpVar).append("'");
      endOpComment("$let", true, false, ctx.indent);
    }

    /**
     * Null is written inline. Any other literal becomes $bN, where N is its position in the bind
     * list after adding, and appendPassingClause binds it as bN.
     */
    private void translateLiteral(MongoLiteralOp literalOp, TranslationContext ctx) {
      BsonValue value = literalOp.getValue();
      if (value.isNull()) {
        sql.append("null");
      } else {
        exprBindValues.add(new ExpressionBind(value, ctx.bindType));
        sql.append("$b" + exprBindValues.size());
      }
    }

    /**
     * $$ROOT is the document root $. $$CURRENT is a variable bound by an enclosing context, or
     * else $. Any other variable must be bound by an enclosing context or it is refused. Steps are
     * quoted, so $$this.a inside $reduce gives @."a".
     */
    private void translatePathExpr(MongoPathExpr pathExpr, TranslationContext ctx)
        throws MongoSodaException {
      String[] steps = pathExpr.getSteps();
      String var = pathExpr.getVariable();
      switch (var) {
        case "ROOT":
          sql.append("$");
          break;
        case "CURRENT":
          // for agg variables, append the variable
          String current = lookupExprVar("CURRENT", ctx);
          if (current != null) {
            sql.append(current);
          } else {
            // append non agg variable path
            sql.append("$");
          }
          break;
        default:
          // for agg variables, append the variable
          String varValue = lookupExprVar(var, ctx);
          if (varValue == null) {
            throw new MongoSodaException(MongoMessage.RR_VAR_NOT_SUPPORTED.get("$$" + var));
          }
          sql.append(varValue);
          break;
      }
      for (int i = 0; i < steps.length; i++) {
        sql.append(".");
        SQLStageBuilder.this.appendQuotedPathIdentifier(steps[i]);
      }
    }

    /**
     * A null literal input gives 0 for $sum and null otherwise. Otherwise the input goes into the
     * result temporary, and [*].sum(), .avg(), .max() or a null-filtered .min() aggregates its
     * elements; a null $sum result is replaced by 0. Example: the min of [1, null, 3] is 1.
     */
    private void translateAccumulateOp(MongoAccumulateOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();
      MongoStageGroup.MongoAccumulator accum = op.getAccumulator();

      String tmpVar = reserveTmpVar(ctx);
      if (children[0].getExpressionType() == MongoExpression.ExpressionType.LITERAL
          && ((MongoLiteralOp) children[0]).getValue().isNull()) {
        sql.append("set '").append(tmpVar).append("' = PATH '");
        sql.append(accum == MongoStageGroup.MongoAccumulator.$sum? "0'" :"null'");
        return;
      }

      visitChild(children[0], 0, ctx, false, true);

      sql.append("[*]");
      switch (accum) {
        case $sum:
          sql.append(".sum()'");
          sql.append(", ").append(" case when '").append(tmpVar).append(" == null' then (set '").append(tmpVar).append("' = 0) end");
          break;
        case $avg:
          sql.append(".avg()'");
          break;
        case $max:
          sql.append(".max()'");
          break;
        case $min:
          sql.append("?(@ != null).min()'");
          break;
        default:
          throw exprNotSupported(op);
      }
    }

    private void translateArrayExpr(MongoArrayExpr op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] values = op.getChildExpressions();

      // In a predicate context the constructor is written as its own set into the result
      // temporary; elsewhere it is inline text such as newArray($b1, $."a").
      if (ctx.isInPredicate) {
        String tmpVar = reserveTmpVar(ctx);
        sql.append("set '").append(tmpVar).append("' = PATH '");
      }

      sql.append("newArray(");
      for (int i = 0; i < values.length; ++i) {
        if (i > 0) {
          sql.append(",");
        }

        visitChild(values[i], i, ctx);
      }
      sql.append(ctx.isInPredicate? ")'" : ")");
    }

    private void translateObjectExpr(MongoObjectExpr op,
        TranslationContext ctx) throws MongoSodaException {

      int i = 0;
      if (ctx.isInPredicate) {
        String tmpVar = reserveTmpVar(ctx);
        sql.append("set '").append(tmpVar).append("' = PATH '");
      }

      // Keys are written as quoted path identifiers before each value, as in newObject("a", $b1).
      sql.append("newObject(");
      for (Map.Entry<String, MongoExpression> entry : op.getEntries()) {
        if (i > 0) {
          sql.append(",");
        }
        appendQuotedPathIdentifier(entry.getKey());
        sql.append(", ");
        visitChild(entry.getValue(), i, ctx);

        ++i;
      }
      sql.append(ctx.isInPredicate? ")'" : ")");
    }

    private void translateObjectToArrayOp(MongoObjectToArrayOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      // Converts an object into an array of entries, naming the key and value members k and v.
      sql.append("keyValues(");
      visitChild(children[0], 0, ctx);
      sql.append(", \"k\", \"v\")");
    }

    /**
     * Only op types 14 and 15 are handled. A constant format string is written as a quoted
     * identifier; otherwise a format expression, if present, is the second argument.
     */
    private void translateDatePartsOp(MongoDatePartsOp op,
        TranslationContext ctx) throws MongoSodaException {
      int opType = op.getOpType();
      if (opType != 14 && opType != 15) {
        throw exprNotSupported(op);
      }

      String formatString = op.getFormatString();
      MongoExpression dateExpr = op.getChildExpressions()[0];
      MongoExpression formatExpr = op.getChildExpressions()[1];

      switch (opType) {
      case 14:
        sql.append("formatDate(");
        break;
      case 15:
        sql.append("parseDate(");
        break;
      }

      visitChild(dateExpr, 0, ctx);
      if (formatString != null && !formatString.isEmpty()) {
        sql.append(", ");
        appendQuotedPathIdentifier(formatString);
      } else if (formatExpr != null) {
        sql.append(", ");
        visitChild(formatExpr, 1, ctx);
      }
      sql.append(")");
    }

    private void translateIfNullOp(MongoIfNullOp op,
        TranslationContext ctx) throws MongoSodaException {

      MongoExpression[] children = op.getChildExpressions();

      // All arguments go into one coalesce call, in child order.
      sql.append("coalesce(");
      for (int i = 0; i < children.length; ++i) {
        if (i > 0) {
          sql.append(", ");
        }

        visitChild(children[i], i, ctx);
      }
      sql.append(")");
    }


    /**
     * Types 4, 5, 7, 8 and 9 are function calls with one or two arguments. Types 0, 1, 2, 3 and 6
     * join all children with +, /, %, * or -, and each non-leaf child is parenthesized. Example:
     * type 3 over a type-0 child of paths a and b, and path c, gives ($."a" + $."b") * $."c".
     */
    private void translateNumericOp(MongoNumericOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();
      int opType = op.getOpType();

      if (opType == 4
          || opType == 5
          || opType == 7
          || opType == 8
          || opType == 9) {

        switch (opType) {
        case 4:
          sql.append("pow(");
          break;

        case 5:
          sql.append("round(");
          break;
        case 7:
          sql.append("truncate(");
          break;
        case 8:
          sql.append("log(");
          break;
        case 9:
          sql.append("atan2(");
          break;
        }
        visitChild(children[0], 0, ctx);
        if (children.length > 1 && children[1] != null) {
          sql.append(", ");
          visitChild(children[1], 1, ctx);
        }
        sql.append(")");
      } else {

        for (int i = 0; i < children.length; ++i) {
          if (i > 0) {
            switch (opType) {
              case 0:
                sql.append(" + ");
                break;
              case 1:
                sql.append(" / ");
                break;
              case 2:
                sql.append(" % ");
                break;
              case 3:
                sql.append(" * ");
                break;
              case 6:
                sql.append(" - ");
                break;
              default:
                throw exprNotSupported(op);
            }
          }
          visitChild(children[i], i, ctx, true);
        }
      }
    }

    /**
     * Type 5 is log with 10 appended as the second argument. Types 16 and 17 multiply the operand
     * by the constant ratios written here.
     */
    private void translateNumeric1Op(MongoNumeric1Op op,
        TranslationContext ctx) throws MongoSodaException {
      boolean isLog10op = false;

      MongoExpression child = op.getChildExpressions()[0];
      switch (op.getOpType()) {
        case 0:
          sql.append("abs(");
          break;
        case 1:
          sql.append("ceiling(");
          break;
        case 2:
          sql.append("exp(");
          break;
        case 3:
          sql.append("floor(");
          break;
        case 4:
          sql.append("log(");
          break;
        case 5:
          isLog10op = true;
          sql.append("log(");
          break;
        case 6:
          sql.append("sqrt(");
          break;
        case 7:
          sql.append("sin(");
          break;
        case 8:
          sql.append("cos(");
          break;
        case 9:
          sql.append("tan(");
          break;
        case 10:
          sql.append("asin(");
          break;
        case 11:
          sql.append("acos(");
          break;
        case 12:
          sql.append("atan(");
          break;
        case 13:
          sql.append("sinh(");
          break;
        case 14:
          sql.append("cosh(");
          break;
        case 15:
          sql.append("tanh(");
          break;
        case 16:
          sql.append("(3.14159265358979/180 * ");
          break;
        case 17:
          sql.append("(180/3.14159265358979 * ");
          break;
        default:
          throw exprNotSupported(op);
      }

      visitChild(child, 0, ctx);
      if (isLog10op) {
        sql.append(",10");
      }
      sql.append(")");
    }

    private void translateStringOp(MongoStringOp op,
        TranslationContext ctx) throws MongoSodaException {
      String opName = op.getOp();
      MongoExpression[] children = op.getChildExpressions();

      // Types 0, 7, 10, 11 and 12 are inline calls. Types 15 and 3 write statement blocks marked
      // with begin and end comments.
      switch (op.getOpType()) {
        case 0:
          for (int i = 0; i < children.length; ++i) {
            if (i == 0) {
              sql.append("addStrings(");
            } else {
              sql.append(", ");
            }
            visitChild(children[i], i, ctx);
          }
          sql.append(")");
          break;
        case 11:
          sql.append("lower(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        case 12:
          sql.append("upper(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        case 10:
          sql.append("substr(");
          visitChild(children[0], 0, ctx);
          sql.append(",");
          visitChild(children[1], 1, ctx);
          sql.append(",");
          visitChild(children[2], 2, ctx);
          sql.append(")");
          break;
        case 7:
          sql.append("strcasecmp(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        // A null or missing input gives null; otherwise the result is the input's length in bytes.
        case 15:{
          beginOpComment(opName, false, true, ctx.indent);

          String tmpVarBS = reserveTmpVar(ctx);
          String localTmpVar = appendChildAsNewTmpVar(children[0], 0, ctx, false, true);
          appendNullInputCheck(tmpVarBS, localTmpVar, ctx);

          appendNewline(ctx.indent+1);
          sql.append("set '").append(tmpVarBS).append("' = PATH 'length(").append(localTmpVar);
          sql.append(", \"bytes\")'");

          appendNewline(ctx.indent);
          sql.append(") end");
          endOpComment(opName, true, false, ctx.indent);
          break;}

        // All arguments go into temporaries, and a null or missing first argument gives null. The
        // first two must be strings, and the optional third and fourth must be non-negative
        // numbers. The fourth is passed to strstr as fourth - third + length(second) - 1, so third
        // 2, fourth 8 and a 3-character second argument give 8.
        case 3:{
          beginOpComment(opName, false, true, ctx.indent);

          String tmpVar = reserveTmpVar(ctx);
          String[] localTmpVars = new String[4];
          for (int i = 0; i < children.length; ++i) {
            localTmpVars[i] = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
          }
          appendNullInputCheck(tmpVar, localTmpVars[0], ctx);

          appendNewline(ctx.indent+1);

          sql.append("check '").append(localTmpVars[0]).append(".type() == \"string\" && ").append(localTmpVars[1]).append(".type() == \"string\"' else '");
          sql.append(MongoMessage.PSH_OP_NON_STRING_INPUT.get(new Object[]{opName}));
          sql.append("',");

          appendNewline(ctx.indent+1);
          if (children.length > 2) {
            appendIntegerInputCheck(opName, localTmpVars[2], ctx.indent+1);
          }
          if (children.length > 3) {
            appendIntegerInputCheck(opName, localTmpVars[3], ctx.indent+1);
          }

          sql.append("set '").append(tmpVar).append("' = PATH 'strstr(");
          for (int i = 0; i < children.length; ++i) {
            if (i > 0) {
              sql.append(", ");
            }
            if (i == 3) {
              sql.append(localTmpVars[3]).append("-").append(localTmpVars[2]).append("+").append("length(").append(localTmpVars[1]).append(")-1");
            } else {
              sql.append(localTmpVars[i]);
            }
          }
          sql.append(")'");
          appendNewline(ctx.indent);
          sql.append(") end");
          endOpComment(opName, true, false, ctx.indent);
          break;
        }

        default:
          throw exprNotSupported(op);
      }
    }

    /**
     * Types 0, 1 and 2 are trim, ltrim and rtrim. An optional second child is passed as the second
     * argument.
     */
    private void translateTrimStringOp(MongoTrimStrOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      switch (op.getOpType()) {
        case 0:
          sql.append("trim(");
          break;
        case 1:
          sql.append("ltrim(");
          break;
        case 2:
          sql.append("rtrim(");
          break;
        default:
          throw exprNotSupported(op);
      }

      visitChild(children[0], 0, ctx);
      if (children.length > 1) {
        sql.append(", ");
        visitChild(children[1], 1 , ctx);
      }
      sql.append(")");
    }

    /**
     * Type 2 negates its single operand; types 0 and 1 join the operands with && and ||. Each
     * operand goes through appendBooleanOperand.
     */
    private void translateBooleanOp(MongoBooleanOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      int opType = op.getOpType();
      if (opType == 2) {
        sql.append("!");
        appendBooleanOperand(children[0], 0, ctx);
      } else if (opType == 0 || opType == 1) {
        String opStr = opType == 0 ? " && " : " || ";
        for (int i = 0; i < children.length; ++i) {
          if (i > 0) {
            sql.append(opStr);
          }
          appendBooleanOperand(children[i], i, ctx);
        }
      } else {
        throw exprNotSupported(op);
      }
    }

    /**
     * Types 1 to 6 write left op right inline. Type 0 writes a case block that sets the result to
     * 1, -1 or 0 and visits both operands twice, once for > and once for <, so it skips the shared
     * first visit.
     */
    private void translateCompOp(MongoCompOp op,
        TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = op.getChildExpressions();

      if (op.getOpType() != 0) {
        // "$cmp" visits its operands itself.
        visitChild(children[0], 0, ctx);
      }
      switch (op.getOpType()) {
        case 0: {
          beginOpComment("$cmp", false, true, ctx.indent);

          String tmpVar = reserveTmpVar(ctx);
          sql.append("case when '$?(");
          visitChild(children[0], 0, ctx);
          sql.append(" > ");
          visitChild(children[1], 1, ctx);
          sql.append(")'");

          ++ctx.indent;

          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append("' = 1)");

          appendNewline(ctx.indent);
          sql.append("when '$?(");
          visitChild(children[0], 0, ctx);
          sql.append(" < ");
          visitChild(children[1], 1, ctx);
          sql.append(")'");

          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append("' = -1)");

          appendNewline(ctx.indent);
          sql.append("else (set '").append(tmpVar).append("' = 0) end");

          --ctx.indent;
          endOpComment("$cmp", true, false, ctx.indent);
          break;
        }
        case 1:
          sql.append(" == ");
          visitChild(children[1], 1, ctx);
          break;
        case 2:
          sql.append(" > ");
          visitChild(children[1], 1, ctx);
          break;
        case 3:
          sql.append(" >= ");
          visitChild(children[1], 1, ctx);
          break;
        case 4:
          sql.append(" < ");
          visitChild(children[1], 1, ctx);
          break;
        case 5:
          sql.append(" <= ");
          visitChild(children[1], 1, ctx);
          break;
        case 6:
          sql.append(" != ");
          visitChild(children[1], 1, ctx);
          break;
        default:
          throw exprNotSupported(op);
      }
    }

    /**
     * The cases follow op types. The types that write their own set or nested path operations are
     * the ones isSimpleExpression lists.
     */
    private void translateArrayOp(MongoArrayOp arrayOp, TranslationContext ctx)
            throws MongoSodaException {
      String opName = arrayOp.getOp();
      MongoExpression[] children = arrayOp.getChildExpressions();
      switch (arrayOp.getOpType()) {
        // The as-name becomes the variable $<as>, bound to '@' for each element of the input
        // temporary. The condition is computed into a temporary per element, and the element is
        // appended to the result when that is true. On 23.4 or newer the block is wrapped in the
        // array check, and a null input gives null. A positive limit slices the result to that
        // many elements.
        case 0: {
          beginOpComment("$filter", false, true, ctx.indent);
          MongoExpression input = children[0];
          String as = arrayOp.getName();
          // Escaped because the variable name ends up inside single-quoted path text.
          String asVar = escapeSqlStringLiteral("$" + as);
          addExprVar(as, asVar, ctx);
          MongoExpression cond = children[1];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
          } else {
            indent = ctx.indent + 1;
            appendArrayInputCheck("$filter", tmpVar, inputTmpVar, ctx);
            appendNewline(indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'newArray()',");
          appendNewline(indent);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          sql.append("set '").append(asVar).append("' = PATH '@'");
          String condTmpVar = appendChildAsNewTmpVar(cond, 1, ctx, true, true, indent + 1, null);
          sql.append("case when '@?(").append(condTmpVar).append(" == true)'");
          appendNewline(indent + 1);
          sql.append("then (append '").append(tmpVar).append("'= PATH '@') end");
          if (!is23aiOrNewer()) {
            sql.append(" )");
          } else {
            appendNewline(indent);
            sql.append(")");
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          if (arrayOp.getLimit() > 0) {
            sql.append(",");
            appendNewline(ctx.indent);
            sql.append("set '").append(tmpVar).append("' = PATH '")
                    .append("slice(").append(tmpVar).append(", 0, ")
                    .append(arrayOp.getLimit()).append(")'");
          }
          endOpComment("$filter", true, false, ctx.indent);
          break;
        }
        // The result is whether indexOf finds the second child in the first, with index 0 or above
        // meaning true. Before 23.4, literals here are bound as SQL values.
        case 1: {
          if (!is23aiOrNewer()) {
            ctx.bindType = BindType.SQL;
          }
          String tmpVar = reserveTmpVar(ctx);
          String localTmpVar = reserveTmpVar(ctx, true);
          sql.append("set '").append(localTmpVar).append("' = PATH 'indexOf(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")',");
          appendNewline(ctx.indent);
          sql.append("set '").append(tmpVar).append("' = PATH '").append(localTmpVar).append(" >= 0'");
          break;
        }
        // Requires 23.4 or newer. Optional start and end children, at indices 2 and 3, are
        // computed and checked as non-negative numbers. end is passed as end minus start, so start
        // 2 and end 5 give 3.
        case 2: {
          if (!is23aiOrNewer()) {
            throw exprNotSupported(arrayOp);
          }
          String tmpVar = reserveTmpVar(ctx);
          String[] localTmpVars = new String[2];
          for (int i = 2; i < children.length; i++) {
            localTmpVars[i - 2] = appendChildAsNewTmpVar(children[i], i, ctx, false, true);
          }
          if (children.length > 2) {
            appendIntegerInputCheck(opName, localTmpVars[0], ctx.indent);
          }
          if (children.length > 3) {
            appendIntegerInputCheck(opName, localTmpVars[1], ctx.indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'indexOf(");
          for (int i = 0; i < children.length; i++) {
            if (i > 0) {
              sql.append(", ");
            }
            if (i == 3) {
              // end position is passed as a length relative to the start position
              sql.append(localTmpVars[1]).append("-").append(localTmpVars[0]);
            } else if (i == 2) {
              sql.append(localTmpVars[0]);
            } else {
              visitChild(children[i], i, ctx);
            }
          }
          sql.append(")'");
          break;
        }
        // The result is whether the child's type is array.
        case 3: {
          reserveTmpVar(ctx);
          visitChild(children[0], 0, ctx, false, true);
          sql.append(".type() == \"array\"'");
          break;
        }
        // Like the filter case, except that the in expression is evaluated for each element bound
        // to $<as> and every result is appended.
        case 4: {
          beginOpComment("$map", false, true, ctx.indent);
          MongoExpression input = children[0];
          String as = arrayOp.getName();
          String asVar = escapeSqlStringLiteral("$" + as);
          MongoExpression in = children[1];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
          } else {
            indent = ctx.indent + 1;
            appendArrayInputCheck("$map", tmpVar, inputTmpVar, ctx);
            appendNewline(indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH 'newArray()',");
          appendNewline(indent);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          sql.append("set '").append(asVar).append("' = PATH '@'");
          addExprVar(as, asVar, ctx);
          String inTmpVar = appendChildAsNewTmpVar(in, 1, ctx, true, true, indent + 1, null);
          sql.append("append '").append(tmpVar).append("' = PATH '")
                  .append(inTmpVar).append("'");
          if (!is23aiOrNewer()) {
            sql.append(")");
          } else {
            appendNewline(indent);
            sql.append(")");
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          endOpComment("$map", true, false, ctx.indent);
          break;
        }
        case 5: {
          sql.append("mergeFields(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"k\", \"v\")");
          break;
        }
        // $$value starts as the initial value's temporary, and $$this is '@', the current element.
        // For each element the in expression replaces $$value, and an object-valued in updates
        // each field of $$value separately. After the loop the result is $$value. Before 23.4 the
        // initial value is computed at the outer indent and without the array check.
        case 7: {
          beginOpComment("$reduce", false, true, ctx.indent);
          MongoExpression input = children[0];
          MongoExpression initialValue = children[1];
          MongoExpression in = children[2];
          String tmpVar = reserveTmpVar(ctx);
          String inputTmpVar = appendChildAsNewTmpVar(input, 0, ctx, false, true);
          String valueTmpVar;
          int indent;
          if (!is23aiOrNewer()) {
            indent = ctx.indent;
            valueTmpVar = appendChildAsNewTmpVar(initialValue, 0, ctx, false, true);
          } else {
            indent = ctx.indent + 1;
            appendArrayInputCheck("$reduce", tmpVar, inputTmpVar, ctx);
            appendNewline(ctx.indent + 1);
            valueTmpVar = appendChildAsNewTmpVar(initialValue, 0, ctx, false, true, indent, null);
          }
          addExprVar("value", valueTmpVar, ctx);
          addExprVar("this", "@", ctx);
          sql.append("nested path '").append(inputTmpVar).append("[*]' (");
          appendNewline(indent + 1);
          if (in.getExpressionType() == MongoExpression.ExpressionType.OBJ_EXPR) {
            MongoObjectExpr objExpr = (MongoObjectExpr) in;
            int i = 0;
            for (Map.Entry<String, MongoExpression> e : objExpr.getEntries()) {
              if (i > 0) {
                sql.append(",");
                appendNewline(indent + 1);
              }
              i++;
              if (isSimpleExpression(e.getValue(), ctx)) {
                sql.append("set '").append(valueTmpVar).append(".");
                appendQuotedPathIdentifier(e.getKey());
                sql.append("' = ");
                appendChildAsPath(e.getValue());
              } else {
                String inTmpVar = appendChildAsNewTmpVar(e.getValue(), 2, ctx, true, false, true, indent + 1, null);
                sql.append("set '").append(valueTmpVar).append(".");
                appendQuotedPathIdentifier(e.getKey());
                sql.append("' = PATH '").append(inTmpVar).append("'");
              }
            }
          } else {
            if (isSimpleExpression(in, ctx)) {
              sql.append("set '").append(valueTmpVar).append("' = ");
              appendChildAsPath(in);
            } else {
              String inTmpVar = appendChildAsNewTmpVar(in, 2, ctx, true, false, true, indent + 1, null);
              sql.append("set '").append(valueTmpVar).append("' = PATH '")
                      .append(inTmpVar).append("'");
            }
          }
          appendNewline(indent);
          sql.append("),");
          appendNewline(indent);
          sql.append("set '").append(tmpVar).append("' = PATH '")
                  .append(valueTmpVar).append("'");
          if (is23aiOrNewer()) {
            appendNewline(ctx.indent);
            sql.append(") end");
          }
          endOpComment("$reduce", true, false, ctx.indent);
          break;
        }
        // Copies the array into the result and sorts it with reverse. On 23.4 or newer a missing
        // input gives null and an empty result is ignored.
        case 8: {
          String tmpVar = reserveTmpVar(ctx);
          sql.append("set '").append(tmpVar).append("' = ");
          appendChildAsPath(children[0], 0, ctx);
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("sort ").append("'").append(tmpVar)
                  .append(is23aiOrNewer() ? "' reverse null on missing ignore on empty" : "' reverse");
          break;
        }
        // Array size. On 23.4 or newer the value is first checked to be an array.
        case 9: {
          String tmpVar = reserveTmpVar(ctx);
          visitChild(children[0], 0, ctx, false, true);
          if (!is23aiOrNewer()) {
            sql.append(".size()'");
          } else {
            sql.append("',");
            appendNewline(ctx.indent);
            appendArrayInputCheck("$size", tmpVar, ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '").append(tmpVar).append(".size()'");
          }
          break;
        }
        // slice(array, start, n); with two children the start is null.
        case 10: {
          sql.append("slice(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          if (children.length == 2) {
            sql.append("null, ");
            visitChild(children[1], 1, ctx);
          } else {
            visitChild(children[1], 1, ctx);
            sql.append(", ");
            visitChild(children[2], 2, ctx);
          }
          sql.append(")");
          break;
        }
        // With defaults, every input is padded to the longest input's length using its default
        // element, defaults[i]. pivotArrays (longest mode) or rotateArrays then combines them.
        // Example: inputs [1,2,3] and [a] with defaults [0, x] are padded to [1,2,3] and [a,x,x].
        case 11: {
          boolean isLongest = arrayOp.isLongest();
          MongoExpression defaults = arrayOp.getDefaults();
          String tmpVar = reserveTmpVar(ctx);
          List<String> arrayTmpVars = new ArrayList<>();
          if (defaults != null) {
            beginOpComment("$zip", false, true, ctx.indent);
            String sizeTmpVar = reserveTmpVar(ctx, true);
            String defaultsTmpVar = appendChildAsNewTmpVar(defaults, -1, ctx, false, true);
            sql.append("set '").append(sizeTmpVar).append("' = PATH 'greatest(");
            for (int i = 0; i < children.length; i++) {
              if (i > 0) {
                sql.append(", ");
              }
              visitChild(children[i], i, ctx);
              sql.append(".size()");
            }
            sql.append(")'");
            for (int i = 0; i < children.length; i++) {
              sql.append(",");
              appendNewline(ctx.indent);
              String arrTmpVar = reserveTmpVar(ctx, true);
              arrayTmpVars.add(arrTmpVar);
              sql.append("let '").append(arrTmpVar).append("' = PATH 'padArray(");
              visitChild(children[i], i, ctx);
              sql.append(", ").append(sizeTmpVar).append(", ");
              sql.append(defaultsTmpVar).append("[").append(i).append("])'");
            }
            sql.append(",");
            appendNewline(ctx.indent);
          }
          sql.append("set '").append(tmpVar).append("' = PATH '");
          for (int i = 0; i < children.length; i++) {
            if (i == 0) {
              sql.append(isLongest ? "pivotArrays(" : "rotateArrays(");
            } else {
              sql.append(", ");
            }
            if (defaults == null) {
              visitChild(children[i], i, ctx);
            } else {
              sql.append(arrayTmpVars.get(i));
            }
          }
          sql.append(")'");
          if (defaults != null) {
            endOpComment("$zip", true, false, ctx.indent);
          }
          break;
        }
        // elementAt(array, index). On 23.4 or newer it is written as a set with ignore on empty,
        // which drops an empty result.
        case 12: {
          if (!is23aiOrNewer()) {
            sql.append("elementAt(");
          } else {
            String tmpVar = reserveTmpVar(ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
          }
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(!is23aiOrNewer() ? ")" : ")' ignore on empty");
          break;
        }
        // Concatenating no arrays gives an empty array.
        case 13: {
          if (children.length == 0) {
            sql.append("newArray()");
            break;
          }
          for (int i = 0; i < children.length; i++) {
            if (i == 0) {
              sql.append("concatArrays(");
            } else {
              sql.append(", ");
            }
            visitChild(children[i], i, ctx);
          }
          sql.append(")");
          break;
        }
        // First element: [0] before 23.4 and elementAt(x, 0) after. The next case does the same
        // with [last] or -1 for the last element.
        case 14: {
          String tmpVar = reserveTmpVar(ctx);
          if (!is23aiOrNewer()) {
            visitChild(children[0], 0, ctx, false, true);
            sql.append("[0]'");
          } else {
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
            visitChild(children[0], 0, ctx);
            sql.append(", 0)' ignore on empty");
          }
          break;
        }
        case 15: {
          String tmpVar = reserveTmpVar(ctx);
          if (!is23aiOrNewer()) {
            visitChild(children[0], 0, ctx, false, true);
            sql.append("[last]'");
          } else {
            sql.append("set '").append(tmpVar).append("' = PATH '").append("elementAt(");
            visitChild(children[0], 0, ctx);
            sql.append(", -1)' ignore on empty");
          }
          break;
        }
        case 16: {
          sql.append("sliceFirst(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        }
        case 17: {
          sql.append("sliceLast(");
          visitChild(children[0], 0, ctx);
          sql.append(", ");
          visitChild(children[1], 1, ctx);
          sql.append(")");
          break;
        }
        default:
          throw exprNotSupported(arrayOp);
      }
    }

    /**
     * The random value is set directly from SQL, not through a path.
     */
    private void translateRandOp(MongoRandOp randOp, TranslationContext ctx)
            throws MongoSodaException {
      String tmpVar = reserveTmpVar(ctx);
      sql.append("set '").append(tmpVar).append("' = dbms_random.value()");
    }

    /**
     * Only type 6 is handled. A single child adds its elements to an empty array through a union
     * operation, while several children go to unionArrays.
     */
    private void translateSetOp(MongoSetOp setOp, TranslationContext ctx)
            throws MongoSodaException {
      MongoExpression[] children = setOp.getChildExpressions();
      switch (setOp.getOpType()) {
        case 6: {
          String tmpVar = reserveTmpVar(ctx);
          sql.append("set '").append(tmpVar).append("' = PATH ");
          if (children.length == 1) {
            sql.append("'newArray()'");
            sql.append(",");
            appendNewline(ctx.indent);
            visitChild(children[0], 0, ctx, false, true, "union");
            sql.append("[*]'");
          } else {
            sql.append("'unionArrays(");
            for (int i = 0; i < children.length; i++) {
              if (i > 0) {
                sql.append(", ");
              }
              visitChild(children[i], i, ctx);
            }
            sql.append(")'");
          }
          break;
        }
        default:
          throw exprNotSupported(setOp);
      }
    }

    /**
     * Leaf conditions are tested directly, and others are wrapped in @?( ... ). then and else
     * write into the same temporary: the node's own if it has one, otherwise the then branch's,
     * passed to else for reuse. Example: with condition c, then 1 and else 2, one temporary is set
     * to $b1 or to $b2.
     */
    private void translateCondOp(MongoCondOp condOp, TranslationContext ctx) throws MongoSodaException {
      MongoExpression[] children = condOp.getChildExpressions();
      MongoExpression.ExpressionType type = children[0].getExpressionType();
      boolean toBoolean = type == MongoExpression.ExpressionType.LITERAL ||
                          type == MongoExpression.ExpressionType.PATH_EXPR;
      
      sql.append(toBoolean ? "case when '" : "case when '@?(");
      appendBooleanOperand(children[0], 0, ctx, false);
      sql.append(toBoolean ? "'" : ")'");
      appendNewline(ctx.indent);

      sql.append("then (");
      ctx.indent++;
      String thenTmpVar = appendChildAsNewTmpVar(children[1], 1, ctx, false, false, -1, ctx.tmpVar);
      sql.append(")");
      if (ctx.tmpVar == null) {
        ctx.tmpVar = thenTmpVar;
      }

      if (children.length > 2) {
        appendNewline(ctx.indent - 1);
        sql.append("else (");
        appendChildAsNewTmpVar(children[2], 2, ctx, false, false, -1, thenTmpVar);
        sql.append(")");
      }
      sql.append(" end");
      ctx.indent--;
    }

    /**
     * Children alternate condition and result, and the last child is the default. A condition
     * precomputed into a temporary is compared with true. Every branch sets the same result
     * temporary.
     */
    private void translateSwitchOp(MongoSwitchOp switchOp,
                                   TranslationContext ctx) throws MongoSodaException {

      MongoExpression[] children = switchOp.getChildExpressions();
      MongoExpression defaultExpr = children[children.length - 1];
      String tmpVar = reserveTmpVar(ctx);

      beginOpComment("$switch", false, true, ctx.indent);

      for (int i = 0; i < children.length - 1; i++) {
        sql.append(i == 0 ? "case when '" : "     when '");
        visitChild(children[i], i, ctx);
        if (ctx.childTmpVars.get(i) != null) {
          sql.append(" == true");
        }
        i++;
        sql.append("'");
        appendNewline(ctx.indent);
        sql.append("     then (set '").append(tmpVar).append("' = ");
        appendChildAsPath(children[i], i, ctx);
        sql.append(")");
        appendNewline(ctx.indent);
      }
      if (defaultExpr != null) {
        sql.append("else (set '").append(tmpVar).append("' = ");
        appendChildAsPath(defaultExpr, children.length - 1, ctx);
        sql.append(") end");
      }

      endOpComment("$switch", true, false, ctx.indent);
    }

    private void translateConvertOp(MongoConvertOp convertOp,
                                    TranslationContext ctx) throws MongoSodaException {
      
      MongoExpression[] children = convertOp.getChildExpressions();
      switch (convertOp.getOpType()) {

        // Type 1 tests the value's type for number, double or float and sets true or false. 23.4
        // or newer writes path literals; older versions use json_scalar.
        case 1: {
          /* true if the input is numeric, false otherwise */
          String tmpVar = reserveTmpVar(ctx);
          sql.append("set '").append(tmpVar).append("' = ");
          appendChildAsPath(children[0], 0, ctx);
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("case when '$?(").append(tmpVar)
              .append(".type() in (\"number\", \"double\", \"float\"))'");
          appendNewline(ctx.indent);
          sql.append("then (set '").append(tmpVar).append(is23aiOrNewer() ? "' = PATH 'true')" : "' = json_scalar(true))");
          appendNewline(ctx.indent);
          sql.append("else (set '").append(tmpVar).append(is23aiOrNewer() ? "' = PATH 'false') end" : "' = json_scalar(false)) end");
          break;
        }
        case 2: {
          sql.append("toBoolean(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"lax\")");
          break;
        }
        case 3: {
          sql.append("toDateTime(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        }
        case 5: {
          sql.append("double(");
          visitChild(children[0], 0, ctx);
          sql.append(")");
          break;
        }
        case 8: {
          sql.append("toBinary(");
          visitChild(children[0], 0, ctx);
          sql.append(", \"id\")");
          break;
        }
        // In a predicate, string() is written as its own set, like the constructors.
        case 9: {
          if (ctx.isInPredicate) {
            String tmpVar = reserveTmpVar(ctx);
            sql.append("set '").append(tmpVar).append("' = PATH '");
          }
          sql.append("string(");
          visitChild(children[0], 0, ctx);
          sql.append(ctx.isInPredicate ? ")'" : ")");
          break;
        }
        case 10: {
          /* map the JSON type name of the input to its BSON type name */
          String tmpVar = reserveTmpVar(ctx);
          String localTmpVar = reserveTmpVar(ctx, true);
          // Example: a 12-byte id maps to objectId, other ids to binData, float to double and
          // boolean to bool; unlisted types keep their type2 name.
          sql.append("set '").append(localTmpVar).append("' = PATH '");
          visitChild(children[0], 0, ctx);
          sql.append("',");
          appendNewline(ctx.indent);
          sql.append("set '").append(tmpVar).append("' = PATH 'decode(type2(")
             .append(localTmpVar).append("),\"boolean\",\"bool\",");
          appendNewline(ctx.indent + 1);
          sql.append("\"id\", decode(length(").append(localTmpVar).append(", \"bytes\"), 12, \"objectId\",\"binData\"),");
          appendNewline(ctx.indent + 1);
          sql.append("\"float\", \"double\", \"daysecondInterval\", \"string\",");
          appendNewline(ctx.indent + 1);
          sql.append("\"yearmonthInterval\", \"string\", \"timestamp\", \"date\",");
          appendNewline(ctx.indent + 1);
          sql.append("\"binary\", \"binData\", \"timestamp with time zone\", \"date\", type2(")
             .append(localTmpVar).append("))'");
          break;
        }
        default: {
            throw exprNotSupported(convertOp);
        }
      }
    }

    /**
     * Starts from an empty object and merges each child into it in order, skipping empty children.
     */
    private void translateMergeObj(MongoMergeObjectOp mergeObj, TranslationContext ctx)
        throws MongoSodaException {
        MongoExpression[] children = mergeObj.getChildExpressions();
        String tmpVar = reserveTmpVar(ctx);
        sql.append("set '").append(tmpVar).append("' = PATH 'newObject()'");
        for (int i = 0; i < children.length; i++) {
          sql.append(",");
          appendNewline(ctx.indent);
          sql.append("merge '").append(tmpVar).append("' = ");
          appendChildAsPath(children[i], i, ctx);
          sql.append(" ignore on empty");
        }
    }

    /**
     * A numeric spec sorts whole elements, ascending when positive and descending otherwise.
     */
    private void translateSortArrayOp(MongoSortArrayOp sortArrayOp,
                                      TranslationContext ctx)
        throws MongoSodaException {
      MongoExpression[] children = sortArrayOp.getChildExpressions();
      BsonValue sortBy = sortArrayOp.getSortBy();
      String tmpVar = reserveTmpVar(ctx);
      sql.append("set '").append(tmpVar).append("' = ");
      appendChildAsPath(children[0], 0, ctx);
      sql.append(",");
      appendNewline(ctx.indent);
      sql.append("sort '").append(tmpVar).append("' ");
      if (sortBy.isNumber()) {
        sql.append(sortBy.asNumber().intValue() > 0 ? "asc" : "desc");
      } else {
        sql.append("order by ");
        // A document spec becomes one '$."step"' path term per entry, in document order, each dotted
        // step quoted. asDocument throws for a spec that is neither a number nor a document.
        Set<Map.Entry<String, BsonValue>> sortEntries = sortBy.asDocument().entrySet();
        boolean first = true;
        for (Map.Entry<String, BsonValue> entry:sortEntries) {
          String key = entry.getKey();
          boolean ascending = entry.getValue().asNumber().intValue() > 0;
          if (first) {
            first = false;
          } else {
            sql.append(", ");
          }
          appendPathAsLiteral(MongoExpression.parsePath(key));
          sql.append(ascending ? " asc" : " desc");
        }
      }
      if (is23aiOrNewer()) {
        sql.append(" null on missing ignore on empty");
      }
    }

    /**
     * Opens case when input is null or missing then null else (. The caller must close it with )
     * end.
     */
    private void appendNullInputCheck(String tmpVar, String inputTmpVar, TranslationContext ctx) {
      sql.append("case when '").append(inputTmpVar).append(" == null || !exists(")
         .append(inputTmpVar).append(".asis())'");
      appendNewline(ctx.indent);
      sql.append("then ( set '").append(tmpVar).append("' = path 'null')");
      appendNewline(ctx.indent);
      sql.append("else (");
    }
    
    /**
     * Emits a check on nvl(unwrap(input), true) that raises the non-array message, then opens the
     * null-input case.
     */
    private void appendArrayInputCheck(String opName, String tmpVar, String inputTmpVar, TranslationContext ctx) {
      sql.append("check 'nvl(unwrap(").append(inputTmpVar).append("), true)' else '");
      sql.append(MongoMessage.PSH_OP_NON_ARRAY_INPUT.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(ctx.indent);
      appendNullInputCheck(tmpVar, inputTmpVar, ctx);
    }

    private void appendArrayInputCheck(String opName, String tmpVar, TranslationContext ctx) {
      sql.append("check '").append(tmpVar).append(".type() == \"array\"' else '");
      sql.append(MongoMessage.PSH_OP_NON_ARRAY_INPUT.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(ctx.indent);
    }
    
    /**
     * Requires a non-null number of zero or more; otherwise it raises the invalid-arguments
     * message.
     */
    private void appendIntegerInputCheck(String opName, String tmpVar, int indent) {
      sql.append("check '").append(tmpVar).append(" != null && ").append(tmpVar)
         .append(".type() == \"number\" && ").append(tmpVar).append(" >= 0' else '");
      sql.append(MongoMessage.PSH_OP_INVALID_ARGS.get(new Object[] { opName }));
      sql.append("',");
      appendNewline(indent);

    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx) throws MongoSodaException {
      visitChild(child, childIdx, ctx, false);
    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses) throws MongoSodaException {
      visitChild(child, childIdx, ctx, parentheses, false);
    }

    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses,
                            boolean forceTmpVar) throws MongoSodaException {
      visitChild(child, childIdx, ctx, parentheses, forceTmpVar, null);

    }

    /**
     * Writes a child into the current path text, using its temporary if it was precomputed.
     * forceTmpVar starts a set of the parent's temporary: leaves are written after set '<parent>'
     * = PATH ', and other children first get their own local temporary, then set '<parent>' = PATH
     * '<child>. Either way the quote is left open for the caller's suffix, such as .size()'. jtOp
     * replaces set, for example with union.
     */
    private void visitChild(MongoExpression child, int childIdx,
                            TranslationContext ctx, boolean parentheses,
                            boolean forceTmpVar,
                            String jtOp) throws MongoSodaException {
      String childTmpVar = ctx.childTmpVars.get(childIdx);
       if (childTmpVar != null) {
        if (forceTmpVar) {
          sql.append("set '").append(ctx.tmpVar).append("' = PATH '");
        }
        sql.append(childTmpVar);
      } else {
        
        if (forceTmpVar) {
          if (child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
             child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {  
            childTmpVar = reserveTmpVar(ctx, true);
            ctx.childTmpVars.put(childIdx, childTmpVar);
            sql.append("set '").append(childTmpVar).append("' = PATH '");
          } else {
            sql.append(jtOp != null ? jtOp : "set").append(" '").append(ctx.tmpVar).append("' = PATH '");
          }
        }
        
        // Parentheses keep operator precedence for non-leaf children.
        if (parentheses && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append("(");
        }
        translateExprInternal(child);
        if (parentheses && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append(")");
        }
        
        if (forceTmpVar && child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
            child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          sql.append("',");
          appendNewline(ctx.indent);
          sql.append(jtOp != null ? jtOp : "set").append(" '").append(ctx.tmpVar).append("' = PATH '")
             .append(childTmpVar);
        }
      }
    }
    
    /**
     * Pre-visit step: each non-simple child is translated before its parent into its own
     * temporary, recorded by child index. The first such child also reserves the parent's
     * temporary, and later ones are separated by commas. Operators that translate their children
     * themselves stop this loop early: nested path ops, $let, the branches of a condition, indexOf
     * children after index 1 and type-3 string children.
     */
    private void setChildrenTmpVars(MongoExpression[] children, TranslationContext parentCtx) throws MongoSodaException {

      // Created even when no child needs it, so visitChild can read it without a null check.
      if (parentCtx.childTmpVars == null) {
        parentCtx.childTmpVars = new HashMap<>();
      }
      boolean first = true;
      MongoExpression parent = parentCtx.expr;

      for (int i = 0; i < children.length; i++) {
        MongoExpression child = children[i];

        if (child == null) {
          continue;
        } else if (hasNestedPath(parent)) {
          return;
        } else if (isCondOp(parent) && i > 0) {
          return;
        } else if (isLetOp(parent)) {
          return;
        } else if (isIndexOfArray(parent) && i > 1) {
          return;
        } else if (isIndexOfCPOp(parent)) {
          return;
        }

        if (!isSimpleExpression(child, false, parentCtx.isInPredicate)) {
          if (first) {
            first = false;
            reserveTmpVar(parentCtx);
          } else {
            sql.append(",");
            appendNewline(parentCtx.indent);
          }
          TranslationContext childCtx = translateExprInternal(child);
          parentCtx.childTmpVars.put(i, childCtx.tmpVar);
        }
      }
    }

    private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean newlineBefore, boolean newLineAfter) throws MongoSodaException {
      return appendChildAsNewTmpVar(child, childIdx, parentCtx, newlineBefore, newLineAfter, -1, null);
    }

    private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean newlineBefore, boolean newLineAfter,
                                          int indentOverride, String reuseTmpVar) throws MongoSodaException {
      return appendChildAsNewTmpVar(child, childIdx, parentCtx, false,
                                    newlineBefore, newLineAfter, indentOverride, reuseTmpVar);
    }

   /**
    * Puts one child into a temporary and returns its name. A simple child becomes set '<var>' =
    * PATH '...', using reuseTmpVar or a fresh local variable. A complex child is translated and
    * its own tmpVar is returned. indentOverride applies while writing and is restored only when
    * newLineAfter is set.
    */
   private String appendChildAsNewTmpVar(MongoExpression child, int childIdx,
                                          TranslationContext parentCtx,
                                          boolean forceNonSimple, boolean newlineBefore, boolean newLineAfter,
                                          int indentOverride, String reuseTmpVar) throws MongoSodaException {
      int originalIndent = -1;
      if (indentOverride >= 0) {
        originalIndent = parentCtx.indent;
        parentCtx.indent = indentOverride;
      }

      if (newlineBefore) {
        sql.append(",");
        appendNewline(parentCtx.indent);
      }

      // reuseTmpVar is copied onto the parent only once, and the next child context created adopts
      // it as its result variable.
      if (reuseTmpVar != null && parentCtx.reuseTmpVar == null) {
        parentCtx.reuseTmpVar = reuseTmpVar;
      }

      String result;

      if (!forceNonSimple && isSimpleExpression(child, false, parentCtx.isInPredicate)) {
        String childTmpVar = reuseTmpVar != null ? reuseTmpVar : reserveTmpVar(parentCtx, true);
        sql.append("set '").append(childTmpVar).append("' = ");
        appendChildAsPath(child);
        if (childIdx >= 0) {
          parentCtx.childTmpVars.put(childIdx, childTmpVar);
        }
        result = childTmpVar;
      } else {

        if (parentCtx.childTmpVars == null) {
          parentCtx.childTmpVars = new HashMap<>();
        }

        TranslationContext childCtx = translateExprInternal(child);
        if (childIdx >= 0) {
          parentCtx.childTmpVars.put(childIdx, childCtx.tmpVar);
        }
        result = childCtx.tmpVar;
      }

      if (newLineAfter) {
        sql.append(",");
        appendNewline(parentCtx.indent);
        if (indentOverride >= 0) { /* reset the indent if needed */
          parentCtx.indent = originalIndent;
        }
      }

      return result;
    }

    private void appendBooleanOperand(MongoExpression child, int childIdx, TranslationContext ctx) throws MongoSodaException {
      appendBooleanOperand(child, childIdx, ctx, true);
    }

    /**
     * Three forms. Before 23.4, a precomputed operand becomes (var == true). A non-leaf operand
     * that was not precomputed is written inline. Otherwise the operand is wrapped as toBoolean(x,
     * "lax") == true, so path a gives (toBoolean($."a", "lax") == true).
     */
    private void appendBooleanOperand(MongoExpression child, int childIdx, TranslationContext ctx,
                                     boolean parentheses) throws MongoSodaException {

      if (!is23aiOrNewer() && (ctx.childTmpVars.get(childIdx) != null)) {
        if (parentheses) {
          sql.append("(");
        }
        visitChild(child, childIdx, ctx);
        sql.append(" == true");
        if (parentheses) {
          sql.append(")");
        }
      } else if (ctx.childTmpVars.get(childIdx) == null &&
                 child.getExpressionType() != MongoExpression.ExpressionType.LITERAL &&
                 child.getExpressionType() != MongoExpression.ExpressionType.PATH_EXPR) {
          visitChild(child, childIdx, ctx, parentheses);
      } else {
        if (parentheses) {
          sql.append("(");
        }
        sql.append("toBoolean(");
        visitChild(child, childIdx, ctx, parentheses);
        sql.append(", \"lax\") == true");
        if (parentheses) {
          sql.append(")");
        }
      }
    }

    /**
     * After the children are precomputed, a node that is itself simple is written as set
     * '<tmpVar>' = PATH '...' that refers to their temporaries, and doPostVisit closes the quote.
     * A node that is not simple writes its own operations.
     */
    private boolean doPreVisit(MongoExpression expr, TranslationContext context)
        throws MongoSodaException {

      MongoExpression[] children = expr.getChildExpressions();

      setChildrenTmpVars(children, context);

      boolean postVisitRequired = false;
      if (!context.allChildrenSimple()) {
        sql.append(",");
        SQLStageBuilder.this.appendNewline(context.indent);
        if (SQLStageBuilder.this.isSimpleExpression(expr, true, context)) {
          postVisitRequired = true;
          sql.append("set '").append(context.tmpVar).append("' = PATH '");
        }
      }

      return postVisitRequired;
    }

    private void doPostVisit() {
      sql.append("'");
    }

    private void appendChildAsPath(MongoExpression child) throws MongoSodaException {
      this.appendChildAsPath(child, -1, null); // default context
    }

    /**
     * Wraps the child in PATH '...'. With a context it goes through visitChild, so a precomputed
     * temporary is used.
     */
    private void appendChildAsPath(MongoExpression child, int childIdx, TranslationContext context)
        throws MongoSodaException {
      sql.append("PATH '");
      if (context != null) {
        visitChild(child, childIdx, context);
      } else {
        translateExprInternal(child);
      }

      sql.append("'");
    }

    /**
     * Searches from the current context outwards, so an inner binding of a name hides an outer
     * one.
     */
    private String lookupExprVar(String name, TranslationContext context) {
      if (context == null) {
        return null;
      }

      do {
        if (context.exprVarsMap != null) {
          String var = context.exprVarsMap.get(name);
          if (var != null) {
            return var;
          }
        }

        context = context.parent;
      } while (context != null);

      return null;
    }

    /**
     * The name is validated even when there is no context to store it in.
     */
    private void addExprVar(String var, String expr, TranslationContext context)
        throws MongoSodaException {

      validateVarName(var);

      if (context == null) {
        return;
      }

      if (context.exprVarsMap == null) {
        context.exprVarsMap = new HashMap<String, String>();
      }

      context.exprVarsMap.put(var, expr);
    }

    // A regular expression for validating identifiers is complicated as the valid set
    // of characters could be huge. For now, we just check for ASCII chars.
    private void validateVarName(String var) throws MongoSodaException
    {
      // Examples: value and x1_y pass, while _x, Xy and 1x fail on their first character. An empty
      // name passes.
      int len = var.length();
      int cp; // code point
      for (int i = 0; i < len; i += Character.charCount(cp)) {
        cp = var.codePointAt(i);

        if (i == 0) { // first character checking
          if ((cp >= (int) 'a' && cp <= (int) 'z') || cp > 127) {
            continue;
          }
          throw new MongoSodaException(MongoMessage.RR_INVALID_VAR_NAME);
        }

        if (cp == '_' || (cp >= (int) 'A' && cp <= (int) 'Z') || // _ || A-Z
            (cp >= (int) 'a' && cp <= (int) 'z') ||              // a-z
            (cp >= (int) '0' && cp <= (int) '9') || cp > 127) {  // 0-9 || non-ASCII
          continue;
        }

        throw new MongoSodaException(MongoMessage.RR_INVALID_VAR_NAME);
      }
    }

    private void beginOpComment(String op, boolean newLine, boolean indent, int indentCount) {
      if (newLine) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }

      sql.append("/* begin " + op + " */");

      if (indent) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }
    }

    private void endOpComment(String op, boolean newLine, boolean indent, int indentCount) {
      if (newLine) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }

      sql.append("/* end " + op + " */");

      if (indent) {
        SQLStageBuilder.this.appendNewline(indentCount);
      }
    }

    /**
     * Ops whose children are evaluated per element inside a nested path.
     */
    private boolean hasNestedPath(MongoExpression expr) {
      return (isMapOp(expr) || isFilterOp(expr) || isReduceOp(expr));
    }

    private boolean isMapOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 4);
    }

    private boolean isFilterOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 0);
    }
    
    private boolean isReduceOp(MongoExpression expr) {
      return (expr != null
        && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
        && expr.getOpType() == 7);
    }

    private boolean isCondOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.COND_OP);
    }

    private boolean isLetOp(MongoExpression expr) {
      return (expr != null && expr.getExpressionType() == MongoExpression.ExpressionType.LET_OP);
    }

    private boolean isIndexOfArray(MongoExpression expr) {
      return (expr != null
          && expr.getExpressionType() == MongoExpression.ExpressionType.ARRAY_OP
          && expr.getOpType() == 2);
    }

    private boolean isIndexOfCPOp(MongoExpression expr) {
      return (expr != null
          && expr.getExpressionType() == MongoExpression.ExpressionType.STRING_OP
          && expr.getOpType() == 3);
    }
  }


  /**
   * Documents convert directly. Other values are wrapped as {x: value}, because bsonToOsonDocument
   * takes a document, and the x member is then read back. Conversion errors become
   * MongoSodaException.
   */
  public static OracleJsonValue convertBsonValueToOsonValue(BsonValue value, MongoSodaHandler sh)
      throws MongoSodaException {
    try {
      if (value.isDocument()) {
        OracleDocument oval = sh.bsonToOsonDocument(value.asDocument(), null, false);

        return oval.getContentAs(OracleJsonValue.class);
      } else {
        BsonDocument wrapperDoc = new BsonDocument();

        wrapperDoc.put("x", value);

        OracleDocument wrapper = sh.bsonToOsonDocument(wrapperDoc, null, false);

        OracleJsonObject ow = wrapper.getContentAs(OracleJsonObject.class);

        return (OracleJsonValue) ow.get("x");
      }
    } catch (OracleException e) {
      throw new MongoSodaException(e);
    }
  }
}
