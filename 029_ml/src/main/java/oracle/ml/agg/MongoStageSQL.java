package oracle.ml.agg;

import java.util.ArrayList;
import java.util.List;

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

  @Override
  void init(BsonValue stageVal) throws MongoSodaException {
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
}
