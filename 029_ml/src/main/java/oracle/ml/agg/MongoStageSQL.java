/*
 * Holds a SQL statement, taken from a $sql stage or set while a pipeline is translated, and runs
 * it as a query on the handler's connection. execute calls the prepare hook, binds the first
 * binder list, decodes the first column of every row into a document, and then calls the success
 * hook. On a SQLException or MongoSodaException the error hook runs before the exception is
 * rethrown. Afterwards hasNext and next walk the decoded documents, so the handler must be set
 * before execute.
 */
package oracle.ml.agg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;
import oracle.json.common.DocumentCodec;
import oracle.ml.MongoSodaException;
import oracle.ml.MongoSodaHandler;
import oracle.ml.agg.SQLStageBuilder.StatementBinder;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * The $sql stage, and the SQL a pipeline is translated to: the statement, its binders (one list
 * per execution; more than one is a batch) and hooks run before, after and on failure of it.
 */
public class MongoStageSQL extends PipelineStage {

  /** Work run at a point of the statement's execution. */
  public abstract static class ExecutionHook {
    public abstract void execute(MongoStageSQL stage) throws MongoSodaException;
  }

  private String sql;
  private List<List<StatementBinder>> bindValues;
  private MongoSodaHandler handler;
  private ExecutionHook onPrepare;
  private ExecutionHook onSuccess;
  private ExecutionHook onError;
  /**
   * Null until execute has read every row.
   */
  private Iterator<BsonDocument> results;

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
    // A string is the statement itself; a document must carry it under statement.
    if (stageVal.isString()) {
      sql = stageVal.asString().getValue();
    } else {
      BsonDocument spec = assertDocument(stageVal);
      sql = getString(spec, "statement");
    }
  }

  @Override
  public StageType getStageType() {
    return StageType.SQL;
  }

  public void setSQL(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }

  public void setBindValues(List<StatementBinder> binders) {
    // Replaces any earlier lists, so isBatch is false after this call.
    bindValues = new ArrayList<>();
    bindValues.add(binders);
  }

  public List<List<StatementBinder>> getBindValues() {
    return bindValues;
  }

  public boolean isBatch() {
    return bindValues != null && bindValues.size() > 1;
  }

  public void setHandler(MongoSodaHandler handler) {
    this.handler = handler;
  }

  public MongoSodaHandler getHandler() {
    return handler;
  }

  public void setOnPrepare(ExecutionHook hook) {
    onPrepare = hook;
  }

  public void setOnSuccess(ExecutionHook hook) {
    onSuccess = hook;
  }

  public void setOnError(ExecutionHook hook) {
    onError = hook;
  }

  /**
   * Runs the statement on the handler's connection: the prepare hook, the binders in order, the
   * query, then the success hook, or the error hook when it fails. The first column of each row
   * is a document of the result in the binary format of the collections, read through the
   * handler's document codec.
   */
  public void execute() throws MongoSodaException {
    try {
      if (onPrepare != null) {
        onPrepare.execute(this);
      }
      List<BsonDocument> docs = new ArrayList<>();
      try (PreparedStatement ps = handler.getConnection().prepareStatement(sql)) {
        // Each binder gets the index the previous one returned, so the binders run in list order.
        int index = 0;
        if (bindValues != null) {
          for (StatementBinder binder : bindValues.get(0)) {
            index = binder.bind((OraclePreparedStatement) ps, index, handler);
          }
        }
        DocumentCodec<BsonDocument> codec = handler.getManager().getTranscoder();
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            byte[] image = rs.getBytes(1);
            // A row whose first column is SQL NULL gives no document.
            if (image != null) {
              codec.loadImage(image);
              docs.add(codec.getDocument());
            }
          }
        }
      }
      // Set before the success hook runs, and stays set even if that hook fails.
      results = docs.iterator();
      if (onSuccess != null) {
        onSuccess.execute(this);
      }
    } catch (SQLException e) {
      // SQL errors are converted first, so the error hook runs for both kinds of failure.
      throw failed(MongoSodaException.fromSqlException(e));
    } catch (MongoSodaException e) {
      throw failed(e);
    }
  }

  /**
   * Runs the error hook and returns e for the caller to throw. An exception from the hook is added
   * to e as suppressed, so e stays the reported one.
   */
  private MongoSodaException failed(MongoSodaException e) {
    if (onError != null) {
      try {
        onError.execute(this);
      } catch (MongoSodaException e2) {
        e.addSuppressed(e2);
      }
    }
    return e;
  }

  @Override
  public boolean hasNext() {
    return results != null && results.hasNext();
  }

  @Override
  public BsonDocument next() {
    // Returns null instead of throwing once the documents are used up.
    return hasNext() ? results.next() : null;
  }
}
