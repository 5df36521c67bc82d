/*
 * Before any stage is read, the command joins the session and transaction and writes db and coll
 * to the access log. Each stage is then built while a combined filter, sort, skip, limit and
 * projection are tracked. findPath stays true only while every stage fits one find. In that case a
 * MongoCmdFind runs it and its response becomes this command's; otherwise every stage goes to
 * runSql.
 */
package oracle.ml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.ml.agg.MongoStageCollStats;
import oracle.ml.agg.MongoStageDocuments;
import oracle.ml.agg.MongoStageExternal;
import oracle.ml.agg.MongoStageLimit;
import oracle.ml.agg.MongoStageMatch;
import oracle.ml.agg.MongoStageOut;
import oracle.ml.agg.MongoStageProject;
import oracle.ml.agg.MongoStageSQL;
import oracle.ml.agg.MongoStageSkip;
import oracle.ml.agg.MongoStageSort;
import oracle.ml.agg.PipelineStage;
import oracle.ml.agg.SQLStageBuilder;
import oracle.ml.agg.expr.MongoExpression;
import oracle.ml.agg.expr.MongoLiteralOp;
import oracle.ml.agg.expr.MongoObjectExpr;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonValue;

/**
 * Serves the aggregate command. A pipeline of $match stages followed by at most one $sort, then
 * $skip and $limit, and a final inclusion or exclusion $project runs as one find through SODA;
 * any other pipeline is translated into one SQL/JSON statement by SQLStageBuilder.
 */
public class MongoCmdAggregate extends MongoCmd {
  /**
   * The command-level hint, cleared by reset. A stage's own hint key overrides it for that stage
   * only.
   */
  private BsonValue hint;

  public MongoCmdAggregate() {
  }

  public MongoCmdAggregate(MongoContext ctx) {
    super(ctx);
  }

  @Override
  void reset() {
    super.reset();
    hint = null;
  }

  @Override
  protected String getCommandName(int subType) {
    return "aggregate";
  }

  @Override
  public void getCommandInfo(MongoContext.HelpBuilder bldr) {
    bldr.addText("Runs an aggregation pipeline on a collection.");
    bldr.startExample();
    bldr.addArgument(getCommandName(), "<collection name>");
    bldr.addArgument("pipeline", "[<stage>, ...]");
    bldr.addArgument("cursor", "{batchSize: <number>}", true);
    bldr.addArgument("hint", "<index name or spec>", true);
    bldr.endExample();
  }

  @Override
  public MongoCmd copy(MongoContext ctx) {
    return new MongoCmdAggregate(ctx);
  }

  public BsonValue getHint() {
    return hint;
  }

  @Override
  public void executeCmd(String dbName, BsonDocument cmd, List<BsonDocument> data)
      throws MongoSodaException {
    // aggregate: 1 runs a pipeline that starts with no collection ($documents); it is named as
    // the server names it.
    BsonValue target = cmd.get(commandName);
    // For example, aggregate: 1 or 1.0 names no collection and gives $cmd.aggregate. Any other
    // number, such as 2, fails as not a string.
    String collName = target != null && target.isNumber() && target.asNumber().doubleValue() == 1
        ? "$cmd.aggregate" : getStringValue(cmd, commandName, true);
    BsonArray pipeline = getArrayField(cmd, "pipeline", true);
    BsonDocument cursorOpts = getDocumentField(cmd, "cursor", false);
    hint = cmd.get("hint");
    MongoAccessLog.RequestLog writer = ctx.getRequestLog();
    writer.write("db", dbName);
    writer.write("coll", collName);
    setSessionFromMsg(dbName, cmd);

    BsonDocument filter = null;
    BsonDocument sort = null;
    BsonDocument selector = null;
    long skip = 0;
    long limit = -1;
    PipelineStage last = null;
    boolean findPath = true;
    List<PipelineStage> stages = new ArrayList<>();
    for (int i = 0; i < pipeline.size(); i++) {
      BsonDocument stageDoc = PipelineStage.getStage(pipeline, i);
      String name = null;
      // The stage name is the last key other than hint, so {$match: {...}, hint: "i"} is a $match
      // stage with hint i. A stage holding only hint leaves the name null.
      for (String key : stageDoc.keySet()) {
        if (!key.equals("hint")) {
          name = key;
        }
      }
      BsonValue stageHint = stageDoc.containsKey("hint") ? stageDoc.get("hint") : hint;
      PipelineStage stage = PipelineStage.createStage(name, stageDoc.get(name), last, stageHint);
      last = stage;
      boolean fits;
      if (stage instanceof MongoStageMatch) {
        // A $match fits only before any sort, skip, limit or projection. Consecutive matches are
        // joined, so {a: 1} then {b: 2} give {$and: [{a: 1}, {b: 2}]}. The clone keeps the find's
        // filter separate from the stage's own spec.
        fits = sort == null && skip == 0 && limit < 0 && selector == null;
        BsonDocument match = ((MongoStageMatch) stage).getSpec().clone();
        filter = filter == null ? match
            : new BsonDocument("$and", new BsonArray(List.of(filter, match)));
      } else if (stage instanceof MongoStageSort) {
        fits = sort == null && skip == 0 && limit < 0 && selector == null;
        sort = ((MongoStageSort) stage).getSpec();
      } else if (stage instanceof MongoStageSkip) {
        fits = selector == null;
        long n = ((MongoStageSkip) stage).getSkip();
        // A skip after a limit shortens that limit. $limit 10 then $skip 3 gives skip 3 and limit
        // 7, and $limit 2 then $skip 5 gives limit 0. A skip before any limit only adds to the
        // skip.
        skip += n;
        if (limit >= 0) {
          limit = Math.max(0, limit - n);
        }
      } else if (stage instanceof MongoStageLimit) {
        fits = selector == null;
        long n = ((MongoStageLimit) stage).getLimit();
        // The smallest limit is kept, so $limit 5 then $limit 3 gives 3; a limit of -1 means none
        // has been seen yet.
        limit = limit < 0 ? n : Math.min(limit, n);
      } else if (stage instanceof MongoStageProject && stage.getClass() == MongoStageProject.class) {
        MongoStageProject project = (MongoStageProject) stage;
        fits = selector == null;
        selector = new BsonDocument();
        // fits is set before this, so a second projection fails even if its own paths are plain.
        // selector() still runs in every case, filling the find projection.
        fits = selector(project.getProjection(), "", selector) && fits;
        if (project.removeKey()) {
          selector.put(BsonJsonUtils.MONGO_ID_FIELD, MongoContext.BSON_ZERO);
        }
      } else {
        fits = false;
      }
      // Stages are still built and collected after a misfit, so an invalid stage fails the same
      // way on either path.
      findPath &= fits;
      stages.add(stage);
    }
    int batchSize = cursorOpts == null ? 101
        : BsonJsonUtils.getNumAsInt32(cursorOpts, "batchSize", 101, true);
    if (!findPath) {
      runSql(dbName, collName, stages, batchSize);
      return;
    }

    MongoCmdFind find = new MongoCmdFind(ctx);
    find.batchSize = batchSize;
    find.hint = hint;
    // Skip and limit are clamped to Integer.MAX_VALUE to fit the int parameters. A limit still at
    // -1 is passed as -1, meaning none was given.
    find.runAggregate(dbName, collName, filter, selector, sort, (int) Math.min(skip, Integer.MAX_VALUE),
        limit < 0 ? -1 : (int) Math.min(limit, Integer.MAX_VALUE), false);
    response = find.getResponse();
  }

  /**
   * Runs the pipeline as one SQL statement built by SQLStageBuilder: from the collection (or a
   * leading $documents, $collStats or $external stage), through each stage, into a final $out.
   */
  private void runSql(String dbName, String collName, List<PipelineStage> stages, int batchSize)
      throws MongoSodaException {
    for (PipelineStage stage : stages) {
      // $sql stages are refused before any handler or permission work unless the configuration
      // allows them.
      if (stage instanceof MongoStageSQL && !ctx.getConfiguration().allowDollarSql()) {
        throw buildException(MongoMessage.PSH_STAGE_NOT_SUPPORT, stage.getStageType().getName());
      }
    }
    sodaHandler = mgr.getHandler(dbName);
    checkPermission(collName, 1L);
    SQLStageBuilder builder = new SQLStageBuilder(sodaHandler, this);
    int first = 1;
    PipelineStage head = stages.isEmpty() ? null : stages.get(0);
    // A leading $documents, $collStats or $external stage is the source rather than a stage. first
    // then stays 1, so the loop below skips it; otherwise the collection is the source and first
    // becomes 0.
    if (head instanceof MongoStageDocuments) {
      builder.setDocumentsCollection((MongoStageDocuments) head);
    } else if (head instanceof MongoStageCollStats) {
      builder.setCollStatsWithClause((MongoStageCollStats) head, collName);
    } else if (head instanceof MongoStageExternal) {
      builder.setExternalCollection((MongoStageExternal) head);
    } else {
      builder.setStartingCollection(collName);
      first = 0;
    }
    int end = stages.size();
    MongoStageOut out = null;
    // A trailing $out becomes the output collection only when it comes after the source.
    // [$documents, $out] and [$out] both have one, while [$documents] alone has none.
    if (end > first && stages.get(end - 1) instanceof MongoStageOut) {
      out = (MongoStageOut) stages.get(--end);
    }
    for (PipelineStage stage : stages.subList(first, end)) {
      SQLStageBuilder.AddStageResult result = builder.addStage(stage);
      if (!result.success()) {
        throw new MongoSodaException(result.getFailureReason());
      }
    }
    if (out != null) {
      builder.setOutputCollection(out);
    }
    MongoStageSQL sql = builder.build();
    sql.setHandler(sodaHandler);
    sql.execute();
    MongoCursor cursor = sodaHandler.createCursor(ctx, collName, sql);
    response.setNamespace(dbName + "." + collName);
    MongoCmdFind.responseFromCursor(cursor, response, ctx, batchSize, false);
    response.makeCursorBody(true, true);
  }

  /**
   * Adds the paths of an inclusion/exclusion projection to the find projection; false when it
   * computes values, which a find cannot.
   */
  private static boolean selector(MongoObjectExpr projection, String prefix, BsonDocument out) {
    for (Map.Entry<String, MongoExpression> e : projection.getEntries()) {
      MongoExpression expr = e.getValue();
      String path = prefix + e.getKey();
      // Literals are compared by identity, so only the shared TRUE and FALSE count. For example,
      // {a: true, b: {c: false}} gives {a: 1, "b.c": 0}.
      if (expr == MongoLiteralOp.TRUE || expr == MongoLiteralOp.FALSE) {
        out.put(path, new BsonInt32(expr == MongoLiteralOp.TRUE ? 1 : 0));
      } else if (expr instanceof MongoObjectExpr) {
        if (!selector((MongoObjectExpr) expr, path + ".", out)) {
          return false;
        }
      } else {
        // Any other expression ends the walk with false and may leave out partly filled. findPath
        // is then false, so the find never uses it.
        return false;
      }
    }
    return true;
  }
}
