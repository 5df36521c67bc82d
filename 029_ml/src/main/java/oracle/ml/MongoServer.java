/*
 * Connects the listener to command dispatch. main loads the settings and opens a loopback socket,
 * then serve starts one daemon thread per client, each with its own MongoContext. The connection
 * loop reads the 16-byte header and then the body, parses OP_MSG sections or an OP_QUERY document,
 * passes the command to run, and writes a reply that answers the request id. run answers hello,
 * ismaster and ping itself, sends getMore to the open cursor, and copies any other registered
 * command before executing it. The cursor and transaction maps are per-instance state, shared by
 * every connection that reaches this server.
 */
package oracle.ml;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;

import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.BsonBoolean;
import org.bson.BsonDateTime;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

/**
 * The Mongo wire-protocol server. An instance holds what all connections share (open cursors and
 * transactions); main() listens on localhost at the port of the setting "mongo.port", reads
 * OP_MSG requests (and the OP_QUERY handshake of older drivers), runs the commands (and getMore
 * on the cursors they leave open) and writes their replies.
 */
public class MongoServer {
  static final Logger LOG = Logger.getLogger(MongoServer.class.getName());

  /**
   * Opcodes of the Mongo wire protocol: only OP_MSG and OP_QUERY are read, and OP_REPLY answers
   * OP_QUERY.
   */
  private static final int OP_REPLY = 1;
  private static final int OP_QUERY = 2004;
  private static final int OP_MSG = 2013;
  /**
   * The highest wire version announced in the hello reply.
   */
  private static final int MAX_WIRE_VERSION = 17;

  /** The commands served, by name; each request runs on a copy. */
  private static final Map<String, MongoCmd> COMMANDS = new HashMap<>();

  static {
    register(new MongoCmdFind());
    register(new MongoCmdDelete());
    register(new MongoCmdDml(0));
    register(new MongoCmdCreateIndexes());
    register(new MongoCmdListIndexes());
    register(new MongoCmdAggregate());
  }

  private static void register(MongoCmd cmd) {
    COMMANDS.put(cmd.getCommandName().toLowerCase(), cmd);
  }

  private final AtomicLong cursorNumbers = new AtomicLong();
  private final Map<Long, MongoCursor> cursors = new ConcurrentHashMap<>();
  private final Map<String, MongoTransaction> transactions = new ConcurrentHashMap<>();

  public long assignCursor() {
    // Numbers start at 1 and only grow, so 0, which marks a finished cursor in replies, is never
    // handed out.
    return cursorNumbers.incrementAndGet();
  }

  public void putCursor(MongoCursor cursor) {
    // A cursor with the same number replaces the earlier one.
    cursors.put(cursor.getNumber(), cursor);
  }

  public MongoCursor getCursor(long number) {
    return cursors.get(number);
  }

  public MongoCursor removeCursor(long number) {
    return cursors.remove(number);
  }

  public void putTransaction(MongoTransaction txn) {
    // There is one transaction per session key; a new one for the same key replaces the old one.
    transactions.put(txn.getSessionKey(), txn);
  }

  public MongoTransaction getTransaction(String sessionKey) {
    return transactions.get(sessionKey);
  }

  public MongoTransaction removeTransaction(String sessionKey) {
    return transactions.remove(sessionKey);
  }

  /** The Mongo databases: the schemas of the database, by lower-case name. */
  public List<String> getDatabaseNames(MongoSharedServices shared, MongoAccessLog.RequestLog log)
      throws MongoSodaException {
    List<String> names = new ArrayList<>();
    // Connects as the admin schema (ADMIN, from schemaFromDb) and lower-cases each schema the
    // metadata lists, so SALES becomes "sales".
    try (Connection conn = shared.getConnectionManager().getConnection(schemaFromDb("admin"), log);
        ResultSet rs = conn.getMetaData().getSchemas()) {
      while (rs.next()) {
        names.add(rs.getString(1).toLowerCase());
      }
    } catch (SQLException e) {
      throw MongoSodaException.fromSqlException(e);
    }
    return names;
  }

  /** The schema of a Mongo database: its name in upper case, as unquoted names are stored. */
  public static String schemaFromDb(String dbName) {
    // A null name stays null; the name is otherwise neither checked nor quoted.
    return dbName == null ? null : dbName.toUpperCase();
  }

  public static String renderException(SQLException e) {
    // For example, code 17 with state 08003 gives "SQL error 17 (08003): " followed by the
    // message; a null state prints as "null".
    return "SQL error " + e.getErrorCode() + " (" + e.getSQLState() + "): " + e.getMessage();
  }

  // ---------------------------------------------------------------- the listener

  /**
   * Starts the server: java oracle.ml.MongoServer [settings.properties]. The settings file gives
   * mongo.port, mongo.ssl, mongo.db.url and mongo.db.password; system properties override it.
   */
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    // Without a file argument only the system properties are used; a file that cannot be read ends
    // main with its IOException.
    if (args.length > 0) {
      try (InputStream in = new FileInputStream(args[0])) {
        props.load(in);
      }
    }
    props.putAll(System.getProperties());
    MongoConfiguration conf = new MongoConfiguration(props);
    ServerSocket socket = listen(conf);
    LOG.info("Listening on " + socket.getLocalSocketAddress());
    // serve blocks this thread until the socket closes; the client threads are daemons and do not
    // keep the JVM running.
    serve(socket, shared(conf));
  }

  /** The services shared by the connections of one server. */
  public static MongoSharedServices shared(MongoConfiguration conf) {
    return new MongoSharedServices(conf, new MongoConnectionManager(conf), new MongoAccessLog());
  }

  /** A server socket on localhost at mongo.port (0: any free port), TLS when mongo.ssl is on. */
  public static ServerSocket listen(MongoConfiguration conf) throws IOException {
    // The socket binds to the loopback address only, with a queue of up to 50 pending connections.
    InetAddress local = InetAddress.getLoopbackAddress();
    if (conf.useSsl()) {
      return SSLServerSocketFactory.getDefault().createServerSocket(conf.getPort(), 50, local);
    }
    return new ServerSocket(conf.getPort(), 50, local);
  }

  /** Accepts connections until the socket is closed, one thread per connection. */
  public static void serve(ServerSocket socket, MongoSharedServices shared) {
    while (!socket.isClosed()) {
      try {
        Socket client = socket.accept();
        // Each client gets its own thread, named after the client's port.
        Thread t = new Thread(() -> connection(client, shared), "mongo-" + client.getPort());
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // An accept failure after the socket is closed is how the loop normally ends, so it is not
        // logged.
        if (!socket.isClosed()) {
          LOG.log(Level.WARNING, "accept failed", e);
        }
      }
    }
  }

  private static void connection(Socket client, MongoSharedServices shared) {
    // The context lives as long as the connection, so its SODA manager carries over between that
    // client's requests.
    MongoContext ctx = new MongoContext(shared);
    try (Socket s = client;
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
      OutputStream out = s.getOutputStream();
      byte[] header = new byte[16];
      while (true) {
        try {
          // An end of stream while waiting for the next header closes the connection without an
          // error.
          in.readFully(header);
        } catch (IOException eof) {
          return;
        }
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds four little-endian int32 values: messageLength, requestID, responseTo
        // (skipped here) and opCode.
        int length = h.getInt();
        int requestId = h.getInt();
        h.getInt();
        int opCode = h.getInt();
        // The length includes the 16-byte header, so a value below 16 is malformed, and one above
        // the configured limit closes the connection before anything is allocated. For example, a
        // length of 116 gives a 100-byte body.
        if (length < 16 || length > shared.getMongoConfiguration().getMsgLimit()) {
          return;
        }
        byte[] body = new byte[length - 16];
        in.readFully(body);
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        if (opCode == OP_MSG) {
          int flags = b.getInt();
          // Flag bit 0 means a 4-byte checksum ends the message, so those bytes are left out of
          // the section parse.
          int end = body.length - ((flags & 1) != 0 ? 4 : 0);
          BsonDocument cmd = null;
          List<BsonDocument> data = null;
          while (b.position() < end) {
            // Kind 0 holds the command document; any other kind is read as a document sequence: an
            // int32 size, an identifier C string, then documents.
            int kind = b.get();
            if (kind == 0) {
              cmd = readDocument(b);
            } else {
              int start = b.position();
              // The size counts its own four bytes, which is why the loop measures from start,
              // taken before the size was read.
              int size = b.getInt();
              readCString(b);
              data = new ArrayList<>();
              while (b.position() < start + size) {
                data.add(readDocument(b));
              }
            }
          }
          BsonDocument reply = run(ctx, cmd, data);
          // The five-byte prefix is the zero flag word followed by the kind-0 section marker that
          // comes before the reply document.
          writeMessage(out, requestId, OP_MSG, new byte[] {0, 0, 0, 0, 0}, reply);
        } else if (opCode == OP_QUERY) {
          // The OP_QUERY layout is flags, the full collection name, numberToSkip and
          // numberToReturn (both skipped), then the query document.
          b.getInt();
          String ns = readCString(b);
          b.getInt();
          b.getInt();
          BsonDocument query = readDocument(b);
          // A query wrapped as {$query: cmd, ...} is unwrapped so that the inner command runs.
          if (query.containsKey("$query")) {
            query = query.getDocument("$query");
          }
          // The database is the namespace up to the first dot, so "admin.$cmd" gives admin. A
          // namespace without a dot gives an empty name, because indexOf's -1 is raised to 0.
          query.put("$db", new BsonString(ns.substring(0, Math.max(0, ns.indexOf('.')))));
          BsonDocument reply = run(ctx, query, null);
          // OP_REPLY: flags, cursor id 0, starting from 0, one document.
          ByteBuffer r = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
          r.putInt(0).putLong(0L).putInt(0).putInt(1);
          writeMessage(out, requestId, OP_REPLY, r.array(), reply);
        } else {
          // Any other opcode closes the connection without a reply.
          return;
        }
      }
    } catch (IOException e) {
      LOG.log(Level.FINE, "connection closed", e);
    } finally {
      // Runs on every exit, including a header end of stream and a bad length, so the SODA manager
      // closes together with the connection.
      ctx.getSodaManager().close();
    }
  }

  /** Runs one command and returns its reply document, {ok: 0, ...} on failure. */
  static BsonDocument run(MongoContext ctx, BsonDocument cmd, List<BsonDocument> data) {
    // The command name is the document's first key; its case is kept for the error text and for
    // the exact getMore match.
    String name = cmd.getFirstKey();
    // A command without $db runs against admin.
    String db = cmd.containsKey("$db") ? cmd.getString("$db").getValue() : "admin";
    // The request log must exist before the catch and finally blocks, because both write to it.
    ctx.startRequest(name);
    long start = System.currentTimeMillis();
    try {
      BsonDocument handshake = handshake(name.toLowerCase());
      if (handshake != null) {
        return handshake;
      }
      // getMore is matched case-sensitively, unlike the registered commands.
      if (name.equals("getMore")) {
        return getMore(ctx, db, cmd);
      }
      MongoCmd proto = COMMANDS.get(name.toLowerCase());
      if (proto == null) {
        return error(59, "no such command: '" + name + "'");
      }
      // The copy is bound to this context, so the registered prototype holds no per-request state.
      MongoCmd cmdExec = proto.copy(ctx);
      cmdExec.executeCmd(db, cmd, data);
      BsonDocument reply = cmdExec.getResponse().getBody();
      // A command that built its own body replies with it; otherwise its documents become a
      // firstBatch with ok: 1.
      return reply != null ? reply : cmdExec.getResponse().makeCursorBody(true, true);
    } catch (MongoSodaException e) {
      ctx.getRequestLog().setError(e.getErrorMessage());
      int code = e.getMongoErrorCode();
      // A negative code such as -5 is sent as 1; 0 and positive codes pass through unchanged.
      return error(code < 0 ? 1 : code, e.getErrorMessage());
    } catch (RuntimeException e) {
      LOG.log(Level.WARNING, "command " + name + " failed", e);
      ctx.getRequestLog().setError(String.valueOf(e));
      // Unexpected failures are logged with their stack trace and answered with code 1 and the
      // exception's message, or "null" when there is none.
      return error(1, String.valueOf(e.getMessage()));
    } finally {
      // Runs for handshakes, errors and getMore alike, so every request's log record gets its
      // elapsed time.
      ctx.getRequestLog().end(System.currentTimeMillis() - start);
    }
  }

  /** The next batch of a cursor a find, aggregate or listIndexes left open. */
  private static BsonDocument getMore(MongoContext ctx, String db, BsonDocument cmd)
      throws MongoSodaException {
    MongoSodaManager mgr = ctx.getSodaManager();
    // The value of getMore is the cursor number; any numeric BSON type is accepted through
    // longValue.
    long number = cmd.getNumber("getMore").longValue();
    MongoCursor cursor = mgr.getCursor(number);
    // An unknown or already closed cursor number gets an error reply rather than an exception.
    if (cursor == null) {
      return error(43, "cursor id " + number + " not found");
    }
    MongoResponse response = new MongoResponse();
    response.setNamespace(db + "." + cmd.getString("collection").getValue());
    // With batchSize 0, fillFromCursor returns every remaining document in one batch.
    int batchSize = BsonJsonUtils.getNumAsInt32(cmd, "batchSize", 0, true);
    // Waits with no limit while another thread is reading the same cursor.
    cursor.getLock(-1);
    try {
      if (response.fillFromCursor(cursor, batchSize, ctx)) {
        // An exhausted cursor is closed and reported with id 0 so the client stops asking;
        // otherwise the reply keeps the cursor's own number, set by fillFromCursor.
        response.setCursorInfo(0L, response.getFirstRowNumber());
        mgr.closeCursor(cursor);
      }
    } finally {
      // The unlock is in finally so that a failing read does not leave the cursor locked for later
      // getMore calls.
      cursor.unlock();
    }
    // Every getMore reply uses nextBatch, never firstBatch.
    return response.makeCursorBody(false, true);
  }

  /** Answers the connection handshake and ping; null for other commands. */
  private static BsonDocument handshake(String name) {
    // Names arrive lower-cased, so isMaster and ismaster both match here.
    switch (name) {
    case "hello":
    case "ismaster":
      BsonDocument hello = new BsonDocument();
      hello.put("isWritablePrimary", BsonBoolean.TRUE);
      hello.put("ismaster", BsonBoolean.TRUE);
      hello.put("maxBsonObjectSize", new BsonInt32(16 * 1024 * 1024));
      hello.put("maxMessageSizeBytes", new BsonInt32(48000000));
      hello.put("maxWriteBatchSize", new BsonInt32(100000));
      hello.put("localTime", new BsonDateTime(System.currentTimeMillis()));
      hello.put("minWireVersion", new BsonInt32(0));
      hello.put("maxWireVersion", new BsonInt32(MAX_WIRE_VERSION));
      hello.put("readOnly", BsonBoolean.FALSE);
      hello.put("ok", MongoContext.BSON_DOUBLE_ONE);
      return hello;
    case "ping":
      return new BsonDocument("ok", MongoContext.BSON_DOUBLE_ONE);
    default:
      return null;
    }
  }

  private static BsonDocument error(int code, String message) {
    // Every failure carries ok: 0 with errmsg and code; a null message is written as the text
    // "null".
    BsonDocument err = new BsonDocument("ok", new BsonDouble(0));
    err.put("errmsg", new BsonString(String.valueOf(message)));
    err.put("code", new BsonInt32(code));
    return err;
  }

  private static BsonDocument readDocument(ByteBuffer b) {
    // The length is read without moving the position, because the BSON length prefix counts itself
    // and belongs to the document.
    int size = b.getInt(b.position());
    // The slice starts at the current position, with little-endian order, and is limited to
    // exactly one document so the reader stops at that document's end.
    ByteBuffer slice = b.slice().order(ByteOrder.LITTLE_ENDIAN);
    slice.limit(size);
    // The outer buffer moves past the whole document before decoding, which leaves its position at
    // the next section.
    b.position(b.position() + size);
    try (BsonBinaryReader reader = new BsonBinaryReader(slice)) {
      return new BsonDocumentCodec().decode(reader, DecoderContext.builder().build());
    }
  }

  private static String readCString(ByteBuffer b) {
    int start = b.position();
    while (b.get() != 0) {
      // up to the terminating zero
    }
    // The bytes from start up to, but not including, the zero form the string, and the buffer is
    // left just after the zero. b.array() needs a heap buffer, which ByteBuffer.wrap provides.
    return new String(b.array(), b.arrayOffset() + start, b.position() - start - 1,
        StandardCharsets.UTF_8);
  }

  /**
   * Serializes a document to BSON bytes; writeMessage uses this for every reply.
   */
  static byte[] encode(BsonDocument doc) {
    BasicOutputBuffer buf = new BasicOutputBuffer();
    try (BsonBinaryWriter writer = new BsonBinaryWriter(buf)) {
      new BsonDocumentCodec().encode(writer, doc, EncoderContext.builder().build());
    }
    return buf.toByteArray();
  }

  private static void writeMessage(OutputStream out, int responseTo, int opCode, byte[] prefix,
      BsonDocument doc) throws IOException {
    byte[] bson = encode(doc);
    ByteBuffer m = ByteBuffer.allocate(16 + prefix.length + bson.length)
        .order(ByteOrder.LITTLE_ENDIAN);
    // The total length counts the header, the prefix and the document; requestID is written as 0,
    // and responseTo echoes the client's request id.
    m.putInt(16 + prefix.length + bson.length).putInt(0).putInt(responseTo).putInt(opCode);
    m.put(prefix).put(bson);
    // The whole message goes out in one write and is flushed right away, before the next request
    // is read.
    out.write(m.array());
    out.flush();
  }
}
