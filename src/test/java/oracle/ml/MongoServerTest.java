package oracle.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.jdbc.OraclePreparedStatement;
import oracle.ml.agg.PipelineStage;
import oracle.ml.agg.SQLStageBuilder;

import org.bson.BsonArray;
import org.bson.BsonBinaryReader;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The commands through the server, as a client sends them: BSON in OP_MSG over a socket. */
public class MongoServerTest {
  private static ServerSocket server;
  private static Socket client;
  private static int requestId;
  private static MongoSharedServices shared;

  @BeforeClass
  public static void start() throws Exception {
    Properties p = new Properties();
    try (ServerSocket free = new ServerSocket(0)) {
      p.setProperty("mongo.port", String.valueOf(free.getLocalPort()));
    }
    p.setProperty("mongo.ssl", "false");
    p.setProperty("mongo.db.url", "jdbc:oracle:thin:@//localhost:1521/MONGOTEST");
    p.setProperty("mongo.db.password", "secret");
    MongoConfiguration conf = new MongoConfiguration(p);
    // The server refuses databases that report no version of 19 or later (MongoSodaHandler).
    try (Connection c = new MongoConnectionManager(conf).getConnection("SHOP", null)) {
      Assume.assumeTrue("the database stand-in reports no server version",
          c.getMetaData().getDatabaseProductVersion().matches("(?s).*\nVersion \\d+\\..*"));
    }
    server = MongoServer.listen(conf);
    shared = MongoServer.shared(conf);
    Thread t = new Thread(() -> MongoServer.serve(server, shared));
    t.setDaemon(true);
    t.start();
    client = new Socket("localhost", server.getLocalPort());
  }

  @AfterClass
  public static void stop() throws IOException {
    if (client != null) {
      client.close();
      server.close();
    }
  }

  private static BsonDocument run(String json) throws IOException {
    BsonDocument cmd = BsonDocument.parse(json);
    cmd.put("$db", new org.bson.BsonString("shop"));
    byte[] bson = MongoServer.encode(cmd);
    ByteBuffer m = ByteBuffer.allocate(21 + bson.length).order(ByteOrder.LITTLE_ENDIAN);
    m.putInt(21 + bson.length).putInt(++requestId).putInt(0).putInt(2013).putInt(0).put((byte) 0)
        .put(bson);
    client.getOutputStream().write(m.array());
    DataInputStream in = new DataInputStream(client.getInputStream());
    byte[] header = new byte[16];
    in.readFully(header);
    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
    byte[] body = new byte[h.getInt() - 16];
    in.readFully(body);
    assertEquals(requestId, h.getInt(8));
    ByteBuffer b = ByteBuffer.wrap(body, 5, body.length - 5).order(ByteOrder.LITTLE_ENDIAN);
    try (BsonBinaryReader r = new BsonBinaryReader(b.slice())) {
      return new BsonDocumentCodec().decode(r, DecoderContext.builder().build());
    }
  }

  private static List<BsonValue> batch(BsonDocument reply) {
    assertEquals(reply.toJson(), 1.0, reply.getNumber("ok").doubleValue(), 0);
    return reply.getDocument("cursor").getArray("firstBatch").getValues();
  }

  private static String json(List<BsonValue> docs) {
    return new BsonDocument("d", new BsonArray(docs)).toJson();
  }

  @Test
  public void findAndModifyUpsertInsertsTheDocument() throws IOException {
    BsonDocument r = run("{findAndModify: 'fam', query: {name: 'pen'}, "
        + "update: {$set: {price: 3}}, upsert: true, new: true}");
    assertEquals(r.toJson(), false, r.getDocument("lastErrorObject").getBoolean("updatedExisting").getValue());
    assertEquals(3, r.getDocument("value").getInt32("price").getValue());
    assertEquals("pen", r.getDocument("value").getString("name").getValue());
    List<BsonValue> docs = batch(run("{find: 'fam', filter: {name: 'pen'}}"));
    assertEquals(1, docs.size());
    assertEquals(r.getDocument("lastErrorObject").get("upserted"), docs.get(0).asDocument().get("_id"));
  }

  @Test
  public void findAndModifyUpsertWithoutQueryInsertsTheUpdate() throws IOException {
    BsonDocument r = run("{findAndModify: 'famq', update: {$set: {price: 4}}, upsert: true, new: true}");
    assertEquals(r.toJson(), 4, r.getDocument("value").getInt32("price").getValue());
    assertEquals(1, batch(run("{find: 'famq', filter: {price: 4}}")).size());
  }

  @Test
  public void findAndModifyUpdateKeepsTheKeyOfTheDocument() throws IOException {
    run("{findAndModify: 'upd', query: {_id: 7}, update: {n: 1}, upsert: true}");
    BsonDocument r = run("{findAndModify: 'upd', query: {n: 1}, update: {$inc: {n: 1}}, new: true}");
    assertEquals("{\"_id\": 7, \"n\": 2}", r.getDocument("value").toJson());
  }

  @Test
  public void findSelectsSortsAndProjects() throws IOException {
    for (int i = 1; i <= 4; i++) {
      run("{findAndModify: 'items', query: {_id: " + i + "}, update: {qty: " + (i * 10)
          + ", tag: '" + (i % 2 == 0 ? "even" : "odd") + "'}, upsert: true}");
    }
    List<BsonValue> docs = batch(run("{find: 'items', filter: {qty: {$gte: 20}}, sort: {qty: -1}, "
        + "projection: {qty: 1, _id: 0}}"));
    assertEquals("{\"d\": [{\"qty\": 40}, {\"qty\": 30}, {\"qty\": 20}]}", json(docs));
    BsonDocument first = run("{find: 'items', filter: {}, batchSize: 3}");
    long cursor = first.getDocument("cursor").getInt64("id").getValue();
    BsonDocument more = run("{getMore: " + cursor + ", collection: 'items'}");
    assertEquals(4, more.getDocument("cursor").getArray("nextBatch").get(0).asDocument().getInt32("_id").getValue());
    assertEquals(0, more.getDocument("cursor").getInt64("id").getValue());
  }

  @Test
  public void deleteRemovesTheMatchingDocuments() throws IOException {
    for (int i = 1; i <= 3; i++) {
      run("{findAndModify: 'del', query: {_id: " + i + "}, update: {n: " + i + "}, upsert: true}");
    }
    BsonDocument r = run("{delete: 'del', deletes: [{q: {n: {$lt: 3}}, limit: 0}]}");
    assertEquals(r.toJson(), 2, r.getInt32("n").getValue());
    List<BsonValue> left = batch(run("{find: 'del', filter: {}}"));
    assertEquals(1, left.size());
    assertEquals(3, left.get(0).asDocument().getInt32("n").getValue());
  }

  @Test
  public void deleteManyByKeyKeepsTheRestOfTheFilter() throws IOException {
    run("{findAndModify: 'delk', query: {_id: 1}, update: {n: 1}, upsert: true}");
    BsonDocument r = run("{delete: 'delk', deletes: [{q: {_id: 1, n: 5}, limit: 0}]}");
    assertEquals(r.toJson(), 0, r.getInt32("n").getValue());
    assertEquals(1, batch(run("{find: 'delk', filter: {}}")).size());
  }

  @Test
  public void findAndModifyByKeyComparesSubDocumentValues() throws IOException {
    run("{findAndModify: 'subd', query: {_id: 1}, update: {s: {a: 1, b: 2}, name: 'pen'}, upsert: true}");
    BsonDocument r = run("{findAndModify: 'subd', query: {_id: 1, s: {a: 1, b: 3}}, update: {$set: {hit: 1}}}");
    assertTrue(r.toJson(), r.get("value").isNull());
    r = run("{findAndModify: 'subd', query: {_id: 1, name: {$regex: {$regularExpression: {pattern: 'en', options: ''}}}}, "
        + "update: {$set: {hit: 2}}, new: true}");
    assertEquals(r.toJson(), 2, r.getDocument("value").getInt32("hit").getValue());
  }

  @Test
  public void createdIndexIsListed() throws IOException {
    run("{findAndModify: 'idx', query: {_id: 1}, update: {title: 'a'}, upsert: true}");
    BsonDocument r = run("{createIndexes: 'idx', indexes: [{key: {'$**': 'text'}, name: 'search'}]}");
    assertEquals(r.toJson(), 1.0, r.getNumber("ok").doubleValue(), 0);
    List<BsonValue> indexes = batch(run("{listIndexes: 'idx'}"));
    assertEquals(indexes.toString(), 2, indexes.size());
    assertEquals("search", indexes.get(0).asDocument().getString("name").getValue());
    assertEquals("_id_", indexes.get(1).asDocument().getString("name").getValue());
  }

  @Test
  public void aggregateMatchesAndProjects() throws IOException {
    for (int i = 1; i <= 3; i++) {
      run("{findAndModify: 'agg', query: {_id: " + i + "}, update: {city: '" + (i == 2 ? "Oslo" : "Rome")
          + "', pop: " + i + "}, upsert: true}");
    }
    List<BsonValue> docs = batch(run("{aggregate: 'agg', pipeline: [{$match: {city: 'Rome'}}, "
        + "{$project: {pop: 1}}], cursor: {}}"));
    assertEquals("{\"d\": [{\"_id\": 1, \"pop\": 1}, {\"_id\": 3, \"pop\": 3}]}", json(docs));
  }

  @Test
  public void matchByKeyAndValueBindsTheFilterValueFirst() throws Exception {
    // Mend of the binding order of $match: the filter's values precede the keys in the SQL. The
    // stand-in cannot run json_exists, so the binds are recorded from the statement the SQL gets.
    run("{findAndModify: 'mk', query: {_id: 1}, update: {city: 'Rome'}, upsert: true}");
    MongoContext ctx = new MongoContext(shared);
    ctx.startRequest("aggregate");
    SQLStageBuilder b = new SQLStageBuilder(ctx.getSodaManager().getHandler("shop"),
        new MongoCmdAggregate(ctx));
    b.setStartingCollection("mk");
    b.addStage(PipelineStage.createStage("$match",
        BsonDocument.parse("{_id: {$in: [1, 2]}, city: 'Rome'}"), null, null));
    String sql = b.build().getSql();
    assertTrue(sql, sql.contains("passing ? as \"B0\")) and \"ID\" in (?, ?)"));
    Map<Integer, Object> binds = new TreeMap<>();
    OraclePreparedStatement stmt = (OraclePreparedStatement) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {OraclePreparedStatement.class},
        (proxy, m, args) -> binds.put((Integer) args[0], args[1]));
    int index = 0;
    for (SQLStageBuilder.StatementBinder binder : b.getBindValues()) {
      index = binder.bind(stmt, index, null);
    }
    assertEquals("{1=Rome, 2=1, 3=2}", binds.toString());
  }

  /** The error of a pipeline the database stand-in cannot run (SQL/JSON is server-only). */
  private static String serverOnly(String pipeline) throws IOException {
    run("{findAndModify: 'grp', query: {_id: 1}, update: {x: 1}, upsert: true}");
    BsonDocument r = run("{aggregate: 'grp', pipeline: " + pipeline + ", cursor: {}}");
    String msg = r.getString("errmsg").getValue();
    assertTrue(msg, msg.startsWith("ORA-"));
    return msg;
  }

  @Test
  public void unionWithAndSqlStageReadTheStoredDocuments() throws IOException {
    run("{findAndModify: 'uw1', query: {_id: 1}, update: {a: 1}, upsert: true}");
    run("{findAndModify: 'uw2', query: {_id: 2}, update: {b: 2}, upsert: true}");
    List<BsonValue> docs = batch(run("{aggregate: 'uw1', pipeline: [{$unionWith: 'uw2'}], cursor: {}}"));
    assertEquals(2, docs.size());
    assertTrue(json(docs), docs.contains(BsonDocument.parse("{_id: 1, a: 1}"))
        && docs.contains(BsonDocument.parse("{_id: 2, b: 2}")));
    docs = batch(run("{aggregate: 'uw2', pipeline: [{$sql: 'select \"DATA\" from \"uw2\"'}], cursor: {}}"));
    assertEquals("{\"d\": [{\"_id\": 2, \"b\": 2}]}", json(docs));
  }

  @Test
  public void groupAndBucketMakeWellFormedSql() throws IOException {
    for (String stage : List.of("{$group: {_id: '$x', n: {$sum: '$x'}}}",
        "{$bucket: {groupBy: '$x', boundaries: [0, 5], output: {n: {$max: '$x'}}}}")) {
      String msg = serverOnly("[" + stage + "]");
      assertTrue(msg, msg.contains("as ACC0\n") && !msg.matches("(?s).*,\\s*from.*"));
    }
  }

  @Test
  public void bucketWithoutOutputCountsTheDocuments() throws IOException {
    String msg = serverOnly("[{$bucket: {groupBy: '$x', boundaries: [0, 5]}}]");
    assertTrue(msg, msg.contains("? value count(1)"));
  }

  @Test
  public void arraysAndSwitchAreTranslated() throws IOException {
    String msg = serverOnly("[{$project: {a: ['$x', 1], s: {$switch: {branches: "
        + "[{case: {$gt: ['$x', 1]}, then: 'big'}], default: 'small'}}}}]");
    assertTrue(msg, msg.contains("newArray($.") && msg.contains("/* begin $switch */"));
  }

  @Test
  public void sortArrayKeysAreQuotedPathSteps() throws IOException {
    String msg = serverOnly("[{$project: {s: {$sortArray: {input: '$x', sortBy: {\"o'clock\": 1, 'a.b': -1}}}}}]");
    assertTrue(msg, msg.contains("order by '$.\"o\\u0027clock\"' asc, '$.\"a\".\"b\"' desc"));
  }

  @Test
  public void lookupPipelineDroppingOnlyTheKeyIsPushedBeforeTheLookup() throws IOException {
    String msg = serverOnly("[{$lookup: {from: 'grp', localField: 'x', foreignField: 'x', as: 'same', "
        + "pipeline: [{$project: {_id: 0}}]}}]");
    assertTrue(msg, msg.contains("remove '$.\"_id\"'"));
  }

  @Test
  public void aggregateOneTakesDocuments() throws IOException {
    BsonDocument r = run("{aggregate: 1, pipeline: [{$documents: [{a: 1}]}], cursor: {}}");
    String msg = r.getString("errmsg").getValue();
    assertTrue(msg, msg.startsWith("ORA-") && msg.contains("json_table("));
  }

  @Test
  public void findOnMissingCollectionAnswersEmpty() throws IOException {
    BsonDocument r = run("{find: 'nothere', filter: {a: 1}}");
    assertTrue(batch(r).isEmpty());
    assertEquals("shop.nothere", r.getDocument("cursor").getString("ns").getValue());
  }
}
