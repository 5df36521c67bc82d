package oracle.ml.agg;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;
import oracle.json.util.ByteArray;
import oracle.json.util.HashFuncs;
import oracle.ml.MongoCmdAggregate;
import oracle.ml.MongoMessage;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.expr.MongoExpression;
import org.bson.BsonString;
import org.bson.BsonValue;

/**
 * Assembles the SQL text for the stages of an aggregation pipeline.
 */
public class SQLStageBuilder {
  private MongoSodaHandler handler;

  enum BindType {
    SQL,
    JSON,
  }

  public interface StatementBinder {
    int bind(OraclePreparedStatement stmt, int index, MongoSodaHandler handler)
        throws SQLException, MongoSodaException;
  }

  /**
   * On success the failure reason is null.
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
   * Each thread gets its own HashFuncs, so no single instance is shared across threads.
   */
  private static ThreadLocal<HashFuncs> HASHER = new ThreadLocal<HashFuncs>() {
    @Override
    public HashFuncs initialValue() {
      return new HashFuncs();
    }
  };

  /**
   * Shared result for every successful stage; it has no setters, so it is never changed.
   */
  private static final AddStageResult SUCCESS = new AddStageResult(true, null);

  private static final String TAB = "  ";

  private static String WITHPREFIX = "Q";
  private static String SUBQUERY_ALIAS = "q";
  private static String JSON_COLUMN_NAME = "DATA";
  private static String ID_COLUMN_NAME = "ID";

  private StringBuilder sql;

  private MongoExpressionSqlTranslator expressionTranslator;

  private int queryCount;

  private List<StatementBinder> bindValues;

  private MongoCmdAggregate cmd;

  private String outputCollection;
  private String temporaryOutputCollection;

  private boolean isCollStatsPipeline = false;
  private boolean analyzeTable = false;
  private int sampleSize = 100;
  private BsonValue outHint = null;

  private boolean prevHasId = false;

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
    // At least one query must have been added before the final select can name it.
    if (this.queryCount == 0) {
      throw new IllegalStateException();
    }

    if (this.outputCollection == null) {
      this.sql.append("\nselect ");
      this.appendHint(cmd.getHint());
      this.appendId(JSON_COLUMN_NAME);
      this.sql.append(" from ");
      this.appendQueryNameAsId();
      MongoStageSQL stage = new MongoStageSQL();
      // A $collStats pipeline opened "select DATA from (" in setCollStatsWithClause; this closes
      // that parenthesis.
      if (isCollStatsPipeline) {
        this.sql.append("\n)");
        // Table statistics are gathered only when the stage asked for it, and only when the
        // statement is prepared.
        if (analyzeTable) {
          addCollStatsHandlers(stage);
        }
      }
      stage.setSQL(this.sql.toString());
      stage.setBindValues(this.bindValues);
      return stage;
    }

    // Releases up to 23.3 need the created, modified and version columns filled explicitly; these
    // three values line up with the column list written in setOutputCollection.
    if (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() <= 3) {
      this.addIdentifiers();
    }

    this.sql.append("\nselect ");
    this.appendHint(this.cmd.getHint());
    this.appendNewline(1);

    // Emits the _id taken from the document only when the key column is not materialized, matching
    // the key column that setOutputCollection adds to the insert list.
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
    addOutputCollectionHandlers(stage);
    return stage;
  }

  public void setStartingCollection(String collection) throws MongoSodaException {
    // The starting collection may only be set before any other query has been added.
    if (this.queryCount != 0) {
      throw new IllegalStateException();
    }
    this.selectFromCollection(collection, this.cmd.getHint());
  }

  private boolean selectFromCollection(String collection, BsonValue hint) throws MongoSodaException {
    this.appendBeginQuery(ID_COLUMN_NAME, JSON_COLUMN_NAME);

    // Returns false when the collection does not exist; callers get that result back.
    boolean result = handler.setCollection(collection, null);

    if (result) {
      String table = handler.getDbObjectName();
      String column = handler.getContentColumnName();
      String idColumn = handler.getKeyColumnName();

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
    this.appendEndQuery(false, true);
    return result;
  }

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
            // The table name is wrapped in double quotes so its exact case is kept; schema, table
            // and sample percent are passed as binds.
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
              // sampleSize is 100 unless setCollStatsWithClause replaced it with the stage's
              // sample value.
              stmt.setInt(3, sampleSize);
              stmt.execute();
              stmt.close();
            } catch (SQLException e) {
                throw MongoSodaException.fromSqlException(e);
            }
          }
    });
  }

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

    this.sql.append("with");
      this.appendNewline(1);
      // applyScale floors, e.g. value 10000 with scale 1024 gives floor(9.77) = 9.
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
      this.sql.append("function getNumber(obj json_object_t, key_name varchar2) return number");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      // A missing or null number counts as 0, so absent statistics never make a sum null.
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
      this.sql.append("function getObject(obj json_object_t, key_name varchar2) return json_object_t");
      this.appendNewline(1);
      this.sql.append("is");
      this.appendNewline(1);
      this.sql.append("begin");
      this.appendNewline(2);
      // A missing sub-object becomes an empty object, so getNumber on it then yields 0.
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
      // Free space is empty blocks times block size, e.g. (3 + 2) * 8192 = 40960 bytes, which is
      // 40 at scale 1024.
      this.sql.append("stats.put('freeStorageSize',  applyScale((table_empty + lob_empty)*block_size,scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('capped', false);");
      this.appendNewline(2);
      // Indexes are listed by owner and table name of the collection's database object.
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
      // Index sizes are summed unscaled and scaled once at the end, so the total can exceed the
      // sum of the per-index values: two 1500-byte indexes at scale 1000 give 1 each but a total
      // of 3.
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
      this.sql.append("stats.put('totalSize',  applyScale(table_used_size + lob_used_size + idx_tot_size,scale));");
      this.appendNewline(2);
      this.sql.append("stats.put('scaleFactor', scale);");
      this.appendNewline(2);
      this.sql.append("return stats.to_string;");
      this.appendNewline(1);
      this.sql.append("end;");

      this.appendNewline(-1);
      this.sql.append("select DATA from (\n");
      this.appendBeginQuery();
      this.appendNewline(1);
      this.sql.append("select json{");
      this.appendNewline(2);
      this.sql.append("'ns' value ");
      // The namespace is sent as a bind in the form schema.collection.
      appendStringBindVariable(dbName+"."+collName);
      this.sql.append(",");
      this.appendNewline(2);
      this.sql.append("'localTime' value SYSTIMESTAMP");
      // Storage statistics are computed only when the stage requires them; otherwise only ns and
      // localTime are returned.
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
        // The credential is written as a double-quoted identifier and the path as a single-quoted
        // literal.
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
        // With a directory, the location is a literal in directory:'file' form; without one, the
        // location value is passed as a bind.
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
    this.sql.append(")");
  }

  public void setDocumentsCollection(MongoStageDocuments docsStage) throws MongoSodaException {
    setDocumentsCollection(docsStage, false);
  }

  public void setDocumentsCollection(MongoStageDocuments docsStage, boolean isUnionWithPipeline) throws MongoSodaException {
    // A $documents source must be the first query, except inside a $unionWith pipeline, which
    // starts its own query.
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
        // The expression must produce a JSON array; json_table below turns each element into one
        // row of DATA.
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

  public void setOutputCollection(MongoStageOut stage) throws MongoSodaException {
    String db = stage.getDatabase();
    // A target database is accepted only when it is absent or equals the handler's account name.
    if (db != null && !db.equals(handler.getAccountName())) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT2.get(handler.getAccountName()));
    }

    // Output to a collection is refused inside a transaction.
    if (cmd.getMongoContext().isInTransaction()) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT3.get());
    }

    // The assignment happens before the null check, so outputCollection is set whenever this
    // returns, which moves build() onto the insert path.
    if ((outputCollection = stage.getCollection()) == null) {
      throw new MongoSodaException(MongoMessage.PSH_BAD_OUT4.get());
    }

    outHint = stage.getHint();

    // The pipeline writes into a randomly named TMP_ table (a hex string from HASHER) rather than
    // directly into the output collection.
    temporaryOutputCollection = "TMP_"+ByteArray.rawToHex(HASHER.get().getRandom());
    this.sql.append("insert into ");
    this.appendId(temporaryOutputCollection);
    // Collections that are native by default take the insert without a column list; older releases
    // name each target column.
    if (!isDefaultNativeCollection()){
      this.sql.append(" (");
      if(isNotMaterializedColumn(handler)){
        this.appendId(MongoSodaHandler.DEFAULT_KEY_COLUMN);
        this.sql.append(", ");
      }
      this.appendId(MongoSodaHandler.DEFAULT_CONTENT_COLUMN);
      // The column order here must match the select list in build(): key (when not materialized),
      // content, then created, modified and version for releases up to 23.3.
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

  /**
   * Both 24+ and 23.4+ count as native; 23.0 to 23.3 do not.
   */
  private boolean isDefaultNativeCollection() {
    // Native collections are the default after database version 23.3.
    return (handler.getDbMajorVersion() > 23 ||
            (handler.getDbMajorVersion() == 23 && handler.getDbMinorVersion() > 3));
  }
}
