/*
 * Implements a Language Server Protocol endpoint over a byte stream. A reader thread pulls framed
 * messages, using Content-Length headers or websocket frames after an upgrade, parses them into
 * Message objects and queues them. The connecting thread drains that queue and dispatches each
 * method to the LanguageServer. Replies, requests and notifications are built as JSON text,
 * checked against a JSON grammar when short enough, and written through one synchronized writer
 * with the same framing. Client replies to workspace/applyEdit go into a map that messageApplied
 * polls, so edit helpers block until the client answers. connect must run first, because it sets
 * the output stream that every write uses.
 */
package oracle.dbtools.lsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.CompletionList;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.dap.DAP;
import oracle.dbtools.lsp.features.CodeAction;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.lsp.features.WorkspaceEdit;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.json.Interpreter;
import oracle.dbtools.parser.json.JsonEarley;
import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class LSP
{

	/**
	 * When true, every incoming and outgoing message is echoed to standard output, truncated to
	 * 1000 characters; main turns it off for an argument such as logMessages=false.
	 */
	public static boolean logMessages = true;

	/**
	 * One server is shared by all LSP instances: each connect replaces it, and windowShowMessage
	 * always goes through whichever was stored last.
	 */
	private static LanguageServer server = null;

	/**
	 * Returns the server
	 */
	public static LanguageServer getServer()
	{
		return server;
	}

	/**
	 * Binds a new LanguageServer to this endpoint and also stores it in the static field; being
	 * protected, a subclass can override it to supply a different server.
	 */
	protected LanguageServer initServer()
	{
		server = new LanguageServer(this);
		return server;
	}

	/**
	 * Reads one header line byte by byte up to the carriage return, consumes the line feed after
	 * it and returns the text without the terminator. The blank line that ends a header block
	 * comes back as an empty string.
	 */
	private String readHeader(InputStream client)
	{
		StringBuilder line = new StringBuilder();
		char next = read(client);
		for(;;)
		{
			if(next == '\r')
			{
				char last = read(client);
				// The assert only checks anything when assertions are enabled; otherwise whatever
				// byte follows the carriage return is consumed unchecked.
				assert(last == '\n');
				return line.toString();
			}

			line.append(next);
			next = read(client);
		}
	}

	/**
	 * Returns the declared body length, so "Content-Length: 123" gives 123. Any other header gives
	 * -1, which callers treat as "no length"; a non-numeric tail throws NumberFormatException.
	 */
	private int parseHeader(String header)
	{
		String contentLength = "Content-Length: ";
		if(header.startsWith(contentLength))
		{
			String tail = header.substring(contentLength.length());
			return Integer.parseInt(tail);
		}
		else
			return -1;
	}

	/**
	 * Turns both end of stream and an IOException into the unchecked EndOfStream, which the reader
	 * loop answers by queueing the kill message.
	 */
	private char read(InputStream client)
	{
		int c;
		try
		{
			c = client.read();
			if(c == -1)
			{
				Log.warning("Stream from LSP client has been closed, throwing kill exception...");
				throw new EndOfStream();
			}
		}
		catch(IOException e)
		{
			Log.log(Level.SEVERE, e.getMessage(), e);
			throw new EndOfStream();
		}

		return (char)c;
	}

	/**
	 * Collects exactly byteLength raw bytes and decodes them once as UTF-8, since Content-Length
	 * counts bytes, not characters. Leading whitespace bytes are skipped before counting starts.
	 * The caller only passes a positive length.
	 */
	private String readLength(InputStream client, int byteLength)
	{
		char next;

		next = read(client);

		while(Character.isWhitespace(next))
			next = read(client);

		byte[] result = new byte[byteLength];
		int i = 0;
		for(;;)
		{
			// The char came from a read value of 0 to 255, so narrowing it back to a byte restores
			// the original byte.
			result[i] = (byte)next;

			if(++i == byteLength)
				return new String(result, UTF_8);

			next = read(client);
		}
	}

	/**
	 * Stays null until a header block ends without a Content-Length; from then on every read and
	 * write uses websocket framing.
	 */
	WebSocket webSocket = null;

	/**
	 * Reads the next token from the client: either a websocket frame, the
	 * "Connection: close" header, the websocket key header line, or the
	 * payload following the headers.
	 * 
	 * @param client
	 *            stream to read from
	 * @return payload string
	 */
	String nextToken(InputStream client)
	{
		// After the upgrade, each token is either an unframed payload or one of the control
		// markers the reader loop checks for.
		if(webSocket != null)
			return webSocket.unframe(client);

		int contentLength = -1;
		String lastLine = null;
		for(;;)
		{
			String line = readHeader(client);
			if("Connection: close".equals(line))
			{
				return line;
			}
			else if(line.isEmpty())
			{
				// A blank line ends the headers. With a positive length the body is read next.
				// Otherwise the block is taken as the websocket handshake: framing switches for
				// all later reads, and the saved Sec-WebSocket-Key line is returned so the reader
				// can answer it. lastLine is null when no key line appeared.
				if(0 < contentLength)
					return readLength(client, contentLength);
				else
				{
					webSocket = new WebSocket();
					return lastLine;
				}
			}
			else if(line.startsWith("Sec-WebSocket-Key"))
			{
				lastLine = line;
			}

			// Every line, the key line included, is also checked for a length, and a later
			// Content-Length overrides an earlier one.
			int maybeLength = parseHeader(line);
			if(maybeLength != -1)
				contentLength = maybeLength;
		}
	}

	/**
	 * Evaluates the token into a NamedValue tree and copies method, params, result, id and the
	 * error message into a new Message. Member names are compared with their quotes because the
	 * interpreter keeps them quoted. For example, {"id":"7","method":"textDocument/hover",...}
	 * yields id 7 and method textDocument/hover.
	 */
	Message parseMessage(String token) throws Exception
	{
		// Log to command line
		String log = token;
		// Initialize messages are always logged in full; any other message longer than 1000
		// characters is cut to its first 1000.
		if(1000 < log.length() && !log.contains("\"method\":\"initialize\""))
			log = log.substring(0, 1000) + "...";

		if(logMessages)
			System.out.println("lsp >>> " + log);

		Message ret = new Message();
		// The jsonrpc field receives the whole raw message text, not the protocol version.
		ret.jsonrpc = token;

		NamedValue tmp = new Interpreter().eval(token);
		List<NamedValue> elements = tmp.composite;

		// Parse the JSON message
		for(NamedValue el : elements)
		{ // Ignore "jsonrpc" since it's always "2.0"
			if("\"method\"".equals(el.name))
			{
				String name = el.atomic;

				if(name.charAt(0) == '\"' && name.charAt(0) == '\"')
					name = name.substring(1, name.length() - 1);

				ret.method = name;
			}

			if("\"params\"".equals(el.name))
				ret.params = el;

			if("\"result\"".equals(el.name))
				ret.result = el;

			if("\"id\"".equals(el.name))
			{
				// The id may arrive as a number or a quoted string, and the quotes are stripped
				// before parsing. A non-numeric id throws here, and the reader loop logs it and
				// drops the message.
				String idStr = el.valueString();
				if(idStr.charAt(0) == '\"')
					idStr = idStr.substring(1, idStr.length() - 1);

				ret.id = Integer.parseInt(idStr);
			}

			if("\"error\"".equals(el.name))
			{
				for(NamedValue ell : el.composite)
				{
					if("\"message\"".equals(ell.name))
					{
						ret.error = ell.atomic;
						break;
					}
				}
			}
		}

		// The id may also come as the first member of "params"
		if(ret.params != null && ((ret.params.composite != null) && (0 < ret.params.composite.size())))
		{
			// A params object whose first member is id overrides the top-level id. This is how a
			// $/cancelRequest, whose params are {"id":n}, carries the id of the request it
			// cancels.
			NamedValue nv = ret.params.composite.get(0);
			if("\"id\"".equals(nv.name))
				ret.id = Integer.parseInt(nv.valueString());
		}

		return ret;
	}

	/**
	 * The same charset decodes incoming bodies and measures outgoing Content-Length.
	 */
	static final Charset UTF_8 = StandardCharsets.UTF_8;
	/**
	 * A result equal to this string makes respond log the cancellation and send nothing.
	 */
	public static final String cancelResponce = "cancelResponce";

	/**
	 * Synchronized because the dispatch loop and the asyncResponder thread both write here, and
	 * the header and body of one message must not interleave with another's. The length is the
	 * UTF-8 byte count, so a body holding "é" counts 2 for that character.
	 */
	protected synchronized void writeClient(String messageText)
	{
		OutputStream client = getSend();
		if(webSocket != null)
		{
			try
			{
				webSocket.writeClient(client, messageText);
				return;
			}
			catch(IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		byte[] messageBytes = messageText.getBytes(UTF_8);

		// Formulate the response
		String headerText = String.format("Content-Length: %d\r\n\r\n", messageBytes.length);
		byte[] headerBytes = headerText.getBytes(UTF_8);

		// Response message
		try
		{
			client.write(headerBytes);
			client.write(messageBytes);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serializes the result with Util.toJson and wraps it in a JSON-RPC response carrying the
	 * request id. ResponseError results are refused so that errors always go through error().
	 */
	void respond(int requestId, Object params)
	{
		getSend();
		if(cancelResponce.equals(params))
		{
			Log.log(Level.INFO, "requestId = " + requestId + "   canceled");
			return;
		}

		if(params instanceof ResponseError)
			throw new RuntimeException("Errors should be sent using LSP.error(...)");

		// Response header
		String jsonText = Util.toJson(params);
		String messageText = String.format("{\"jsonrpc\":\"2.0\",\"id\":%d,\"result\":%s}", requestId, jsonText);

		// Log to command line
		String log = messageText;
		if(1000 < log.length())
			log = log.substring(0, 1000) + "...";

		if(logMessages)
			System.out.println("   lsp <<< " + log);

		writeClientSafely(messageText, requestId);
	}

	/**
	 * Reports the failure to the user as an ERROR-type window/showMessage notification, then
	 * completes the request through respond with a null result rather than a JSON-RPC error
	 * object. Only the message text is used, so the error's numeric code never reaches the client.
	 */
	void error(int requestId, ResponseError error)
	{
		windowShowMessage(error.message, ERROR);
		respond(requestId, null);
	}

	/**
	 * Maps the ids of this server's workspace/applyEdit requests to the client's applied flag.
	 * acceptLspRequestImpl fills it on the reading thread, messageApplied reads it from the
	 * calling thread, and entries are never removed.
	 */
	private Map<Integer, Boolean> applied = new HashMap<Integer, Boolean>();
	/**
	 * These values go in the type field of window/showMessage and follow the LSP MessageType
	 * numbering.
	 */
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int LOG = 4;

	/**
	 * Sends a request from server to client under a fresh id and returns that id, so the caller
	 * can wait for the reply with messageApplied.
	 */
	protected int request(String method, Object params)
	{
		String jsonText = Util.toJson(params);

		// Request header
		int requestId = nextId();
		String messageText = String.format("{\"jsonrpc\":\"2.0\",\"id\":%d,\"method\":\"%s\",\"params\":%s}", requestId, method, jsonText);

		// Log to command line
		String log = messageText;
		if(1000 < log.length())
			log = log.substring(0, 1000) + "...";

		if(logMessages)
			System.out.println("   lsp <<< " + log);

		writeClientSafely(messageText, requestId);

		return requestId;
	}

	/**
	 * Same as the two-argument form, but the JSON has no params member.
	 */
	public int request(String method)
	{
		// Request header
		int requestId = nextId();
		String messageText = String.format("{\"jsonrpc\":\"2.0\",\"id\":%d,\"method\":\"%s\"}", requestId, method);

		// Log to command line
		String log = messageText;
		if(1000 < log.length())
			log = log.substring(0, 1000) + "...";

		if(logMessages)
			System.out.println("   lsp <<< " + log);

		writeClientSafely(messageText, requestId);

		return requestId;
	}

	/**
	 * A notification carries no id. nextId is consumed only to fill writeClientSafely's parameter,
	 * and nothing in the message text uses it.
	 */
	public void notifyClient(String method, Object params)
	{
		if(params == null)
			System.out.println(method + " params == null");

		String jsonText = Util.toJson(params);

		// Notification header
		String messageText = String.format("{\"jsonrpc\":\"2.0\",\"method\":\"%s\",\"params\":%s}", method, jsonText);

		// Log to command line
		String log = messageText;
		if(1000 < log.length())
			log = log.substring(0, 1000) + "...";

		if(logMessages)
			System.out.println("   lsp <<< " + log);

		writeClientSafely(messageText, nextId());
	}

	/**
	 * Escapes the message with Util.sugarcoatText, builds the params by hand and sends them
	 * through the static server's LSP. This needs a server set by initServer first, since
	 * getServer is otherwise null.
	 */
	public static void windowShowMessage(String msg, int type)
	{
		String params = "{\"message\":\"" + Util.sugarcoatText(msg) + "\",\"type\":" + type + "}";
		getServer().getLSP().notifyClient("window/showMessage", params);
	}

	/**
	 * Messages under 100000 characters are parsed with the JSON Earley grammar before writing, and
	 * a syntax error throws AssertionError so the malformed text is never sent. Longer messages
	 * skip the check. If the check plus the write takes over 100 ms, the time is printed to
	 * stderr.
	 */
	private void writeClientSafely(String messageText, int requestId)
	{
		long t1 = System.currentTimeMillis();
		// Validate the JSON before sending unless the message is very long
		if(messageText.length() < 100000)
		{
			try
			{
				List<LexerToken> src = LexerToken.parse(messageText, false, 0xa1);

				Parsed target = new Parsed(messageText, src, JsonEarley.jsonParser(), "top");
				if(target.getSyntaxError() != null)
				{
					System.err.println("Invalid JSON:" + messageText);
					throw new AssertionError("Invalid JSON in responce");
				}

				writeClient(messageText);
			}
			catch(IOException e)
			{
				throw new AssertionError("Failed to read JSON grammar");
			}
		}
		else
		{
			writeClient(messageText);
		}

		long t2 = System.currentTimeMillis();
		if(t1 + 100 < t2)
			System.err.println("JSON parse time = " + (t2 - t1));
	}

	/**
	 * Discards compiled Arbori programs, creates a fresh LanguageServer and starts DAP.main on its
	 * own thread. It then blocks in the protected connect for the rest of the session. Exceptions
	 * from DAP are only printed.
	 */
	public void connect(InputStream receive, OutputStream send)
	{
		// Ditch compiled programs
		Program.resetCompiledPrograms();

		server = initServer();

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					DAP.main(new String[] { });
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();

		connect(receive, send, server);
	}

	/**
	 * Capacity 10: put blocks the reader while ten messages wait, which holds back reading until
	 * the dispatch loop catches up.
	 */
	protected ArrayBlockingQueue<Message> pending = new ArrayBlockingQueue<>(10);
	/**
	 * Results that are not written inline are kept here by request id, and the asyncResponder
	 * thread flushes them every 100 ms.
	 */
	protected Map<Integer, Object> asyncResponses = new HashMap<>();

	/**
	 * Responds to every stored id, then empties the map.
	 */
	private void sendResponses()
	{
		for(int id : asyncResponses.keySet())
			respond(id, asyncResponses.get(id));

		asyncResponses.clear();
	}

	/**
	 * True when a queued message has the same method and a larger id, so a handler can see that a
	 * newer request of its kind is waiting. For example, while hover 5 runs with hover 7 queued,
	 * the answer is true.
	 */
	boolean hasPendingMethod(String method, int id)
	{
		for(Message m : pending)
		{
			if(m.id > id && method.equals(m.method))
				return true;
		}
		return false;
	}

	/**
	 * True when a $/cancelRequest carrying this id is still in the queue.
	 */
	boolean hasCancelMethod(int id)
	{
		for(Message m : pending)
		{
			if(m.id == id && "$/cancelRequest".equals(m.method))
				return true;
		}
		return false;
	}

	/**
	 * Ids for requests sent by this server start at 1000 and only ever increase.
	 */
	private int maxId = 1000;
	private OutputStream send;
	/**
	 * Set once connect starts the reader thread; acceptLspRequest refuses work while it is true.
	 */
	private boolean readingFromStream;

	int nextId()
	{
		return maxId++;
	}

	public OutputStream getSend()
	{
		return send;
	}

	// Incoming messages are read on a separate thread and queued; they are processed serially here
	protected void connect(InputStream receive, OutputStream send, LanguageServer server)
	{
		// The output stream must be set before anything is written, because writeClient fetches it
		// through getSend.
		this.send = send;
		this.server = server;

		// A distinct sentinel: the reader queues it when input ends, and the dispatch loop
		// recognizes it with equals.
		Message endOfStream = new Message();

		// With no input stream no threads are started, and messages must be fed through
		// acceptLspRequest from another thread while this one dispatches.
		if(receive != null)
		{
			this.readingFromStream = true;

			// Each streamed connection gets a fresh queue, so nothing left over from an earlier
			// session is dispatched.
			pending = new ArrayBlockingQueue<>(10);

			final class MessageReader implements Runnable
			{
				/**
				 * Returns false when the put fails, so the read loop keeps going and tries again
				 * later.
				 */
				private boolean kill()
				{
					Log.info("Read stream has been closed, putting kill message onto queue...");

					// Put kill message onto the queue
					try
					{
						LSP.this.pending.put(endOfStream);
						return true;
					}
					catch(Exception e)
					{
						Log.log(Level.SEVERE, "Failed to put kill message onto queue, will try again...", e);
						return false;
					}
				}

				@Override
				public void run()
				{
					Log.info("Placing incoming messages on queue...");

					for(;;)
					{
						try
						{
							// Control markers from the transport are handled here; every other
							// token is treated as a JSON-RPC message.
							String token = nextToken(receive);
							if("Connection: close".equals(token))
							{
								if(kill())
									return;
							}
							else if(token.startsWith("Sec-WebSocket-Key"))
							{
								// The handshake answer is written straight to the output stream,
								// not through writeClient.
								WebSocket.upgrade(token, send);
								continue;
							}
							else if(token.equals("pong"))
							{
								// Handled by the websocket object on the raw output stream.
								webSocket.pong(send);
								continue;
							}
							else if(token.equals("ignore"))
							{
								continue;
							}
							else if(token.equals("ignorignoreAndPause"))
							{
								// Waits 50 ms before reading the next token.
								try
								{
									Thread.sleep(50);
								}
								catch(InterruptedException e)
								{
								}
								continue;
							}
							else if(token.equals("closeFrame"))
							{
								if(kill())
									return;
							}
							acceptLspRequestImpl(token);
						}
						catch(EndOfStream e)
						{
							// The end of input only stops the loop once the kill message is
							// queued.
							if(kill())
								return;
						}
						catch(Throwable e)
						{
							// Any other failure, a malformed JSON message for instance, is logged
							// and reading goes on.
							Log.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
			}

			Thread reader = new Thread(new MessageReader(), "reader");
			// A daemon thread, so a blocked read never keeps the JVM alive on its own.
			reader.setDaemon(true);
			reader.start();

			// Flushes the stored results every 100 ms while the reader thread is alive, and stops
			// on the first exception.
			Thread asyncResponder = new Thread("asyncResponder")
			{
				@Override
				public void run()
				{
					asyncResponses = new HashMap<>();
					do
					{
						try
						{
							Thread.sleep(100);
							LSP.this.sendResponses();
						}
						catch(Exception e)
						{
							e.printStackTrace();
							return;
						}
					}
					while(reader.isAlive());
				}

			};

			asyncResponder.start();
		}

		// Reply serially
		Log.info("Reading messages from queue...");

		// Polling with a 100 ms timeout returns null when the queue is empty, and the loop simply
		// polls again.
		for(;;)
		{
			// Read a message
			Message r = null;
			try
			{
				r = pending.poll(100, TimeUnit.MILLISECONDS);
			}
			catch(Exception e)
			{
				Log.log(Level.SEVERE, e.getMessage(), e);
				continue;
			}

			if(r == null)
				continue;

			if(r.equals(endOfStream))
			{
				Log.warning("Stream from client has been closed, exiting...");
				// Throwing ends connect abruptly; in main this lands in the per-connection catch,
				// which prints it and then accepts the next connection.
				throw new RuntimeException("VT: exit");
			}

			// Error replies from the client are only logged and are not dispatched.
			if(r.error != null)
			{
				Log.log(Level.SEVERE, r.error);
				continue;
			}

			try
			{
				// Requests are answered with respond under their id. Notifications such as
				// initialized or didSave get no reply. didOpen and didChange answer with a
				// publishDiagnostics notification instead.
				if(r.method.equals("initialize"))
				{
					String response = server.initialize(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("initialized"))
				{
					server.initialized();
				}
				else if(r.method.equals("shutdown"))
				{
					Log.warning("Got shutdown message");
					respond(r.id, null);
				}
				else if(r.method.equals("exit"))
				{
					Log.warning("Got exit message, exiting...");
					// Returning normally ends the session, and main goes back to accepting
					// connections.
					return;
				}
				else if(r.method.equals("workspace/didChangeWorkspaceFolders"))
				{
					server.didChangeWorkspaceFolders(r.params);
				}
				else if(r.method.equals("workspace/didChangeConfiguration"))
				{
					server.didChangeConfiguration(r.params);
				}
				else if(r.method.equals("workspace/didChangeWatchedFiles"))
				{
					server.didChangeWatchedFiles(r.params);
				}
				else if(r.method.equals("workspace/symbol"))
				{
					Object response = server.workspaceSymbols(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/documentLink"))
				{
					String response = server.documentLink(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/didOpen"))
				{
					PublishDiagnosticsParams diag = server.didOpenTextDocument(r.params);
					notifyClient("textDocument/publishDiagnostics", diag);
				}
				else if(r.method.equals("textDocument/didChange"))
				{
					// Errors
					PublishDiagnosticsParams diag = server.didChangeTextDocument(r.params);
					notifyClient("textDocument/publishDiagnostics", diag);
				}
				else if(r.method.equals("textDocument/willSave"))
				{
					server.willSaveTextDocument(r.params);
				}
				else if(r.method.equals("textDocument/willSaveWaitUntil"))
				{
					String response = server.willSaveWaitUntilTextDocument(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/didSave"))
				{
					server.didSaveTextDocument(r.params);
				}
				else if(r.method.equals("textDocument/didClose"))
				{
					server.didCloseTextDocument(r.params);
				}
				else if(r.method.equals("textDocument/completion"))
				{
					CompletionList response = server.completion(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("completionItem/resolve"))
				{
					String response = server.resolveCompletionItem(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/hover"))
				{
					String response = server.hover(r.id, r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/signatureHelp"))
				{
					String response = server.signatureHelp(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/definition"))
				{
					// The handler may return a ResponseError, which must go through error because
					// respond rejects it.
					Object response = server.gotoDefinition(r.params);
					if(response instanceof ResponseError)
						error(r.id, (ResponseError)response);
					else
						respond(r.id, response);
				}
				else if(r.method.equals("textDocument/references"))
				{
					String response = server.findReferences(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/documentSymbol"))
				{
					Object response = server.documentSymbol(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/codeAction"))
				{
					CodeAction[] response = server.codeAction(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/codeLens"))
				{
					// The handler receives the request id and nothing is written here, so any
					// reply has to be produced elsewhere under that id.
					server.codeLens(r.params, r.id);
				}
				else if(r.method.equals("codeLens/resolve"))
				{
					Jsonable response = server.resolveCodeLens(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/prepareRename"))
				{
					String response = server.prepareRename(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/rename"))
				{
					WorkspaceEdit response = server.rename(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/formatting"))
				{
					String response = server.formatting(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/foldingRange"))
				{
					Jsonable[] response = server.foldingRange(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/colorPresentation"))
				{
					Jsonable[] response = server.colorPresentation(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("textDocument/documentColor"))
				{
					// Async
					server.documentColor(r.params, r.id);
				}
				else if(r.method.equals("textDocument/semanticTokens/full"))
				{
					Jsonable response = server.semanticTokensFull(r.params);
					respond(r.id, response);
				}
				else if(r.method.equals("workspace/executeCommand"))
				{
					// A null result is reported as "OK", a String is sent as is and a
					// ResponseError goes through error. A result of any other type is only logged,
					// and the client gets no reply.
					Object response = server.executeCommand(r.params);
					if(response == null)
						respond(r.id, "OK");
					else if(response instanceof ResponseError)
						error(r.id, (ResponseError)response);
					else if(response instanceof String)
						respond(r.id, response);
					else
						Log.severe(String.format("Unexpected class `%1$s`", response.getClass()));
				}
				else if(r.method.equals("$/setTrace"))
				{
					Log.warning("$/setTrace r.id=" + r.id + " value: " + r.params.atomic);
					respond(r.id, "OK");
				}
				else if(r.method.equals("$/cancelRequest"))
				{
					Log.warning("$/cancelRequest r.id=" + r.id);
				}
				else
				{
					Log.warning(String.format("Unrecognized method `%1$s`", r.method));
					// Unknown methods still get a reply, so the client is not left waiting on the
					// request.
					error(r.id, new ResponseError(-32002, "Unrecognized method " + r.method, null));
				}
			}
			catch(Exception e)
			{
				// Errors
				Log.log(Level.SEVERE, e.getMessage(), e);

				// A message with id -1 gets only the log entry, with no error reply.
				if(r.id != -1)
				{ // No point raising an error if there isn't something waiting
					error(r.id, new ResponseError(-32603, e.getMessage(), null));
				}
			}
		}
	}

	/**
	 * Entry point when no input stream is used: it is valid only after the protected connect was
	 * called with a null stream. It returns the parsed message, which has already been queued when
	 * processable.
	 */
	public Message acceptLspRequest(String jsonRpc) throws Exception, InterruptedException
	{
		if(!readingFromStream && null != pending)
			return acceptLspRequestImpl(jsonRpc);

		throw new IllegalStateException("Programmer Error(usage): Cannot accept a request directly if reading from an inputStream or if the queue is not initialized (created during LSP.connect)");
	}

	/**
	 * Records applyEdit replies and handles cancellation before queueing, so a cancel can still
	 * remove a request that has not been dequeued yet. put blocks while the queue holds ten
	 * messages.
	 */
	private Message acceptLspRequestImpl(String jsonRpc) throws Exception, InterruptedException
	{
		// Process the cancel before putting onto the queue
		Message message = parseMessage(jsonRpc);
		if(message.result != null)
		{ // Response from the client to a request of ours
			String appliedValue = message.result.valueString();
			// The result's string form is checked for an applied flag: {"applied"=true} stores
			// true under the reply id, and any other ending stores false.
			if((appliedValue).startsWith("{\"applied\"="))
				applied.put(message.id, (appliedValue).endsWith("true}"));
		}
		maybeProcessCancel(message);
		if(message.isProcessable())
			pending.put(message);

		return message;
	}

	/**
	 * Removes queued messages whose id equals the cancelled id taken from the params. A request
	 * the dispatch loop has already taken cannot be stopped, and that case is only logged. The -1
	 * test keeps messages without an id from matching.
	 */
	private void maybeProcessCancel(Message message)
	{
		if("$/cancelRequest".equals(message.method))
		{
			if(-1 == message.id)
			{
				message.id = -1;
			}
			boolean removed = pending.removeIf(r -> ((r.id != -1) && (r.id == message.id)));
			if(removed)
				Log.info(String.format("Cancelled request %1$d, which had not yet started", message.id));
			else
				Log.info(String.format("Cannot cancel request %1$d because it has already started", message.id));
		}
		else if(message.result != null)
		{
		}
	}

	// Command to create a directory if it does not exist
	// without changing content
	public void createDirectory(String url)
	{
		// Sends two applyEdit requests, first creating a file named t-m-p inside url and then
		// deleting it, waiting for the client's answer to each. It stops after logging at the
		// first timeout.
		String tmpFileName = "t-m-p";

		// Create tmpFile
		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[" + "{\"kind\":\"create\",\"uri\":\"" + url + "/" + tmpFileName + "\"}" + "]}}");
		try
		{
			messageApplied(rid);
		}
		catch(AssertionError e)
		{
			Log.severe(e.getMessage() + "... Failed to create " + url + "/" + tmpFileName + "?");
			return;
		}
		// Remove tmpFile
		rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[" + "{\"kind\":\"delete\",\"uri\":\"" + url + "/" + tmpFileName + "\"}" + "]}}");
		try
		{
			messageApplied(rid);
		}
		catch(AssertionError e)
		{
			Log.severe(e.getMessage() + "... Failed to delete " + url + "/" + tmpFileName + "?");
			return;
		}
	}

	public static final Range zeroRange = new Range(new Position(0, 0), new Position(0, 0));
	public static final Range oneRange = new Range(new Position(0, 0), new Position(0, 3));
	public static final Range fullRange = new Range(new Position(0, 0), new Position(999999, 0));

	public int createFile(String url, String content)
	{
		return createFile(url, content, true);
	}

	/**
	 * With overwrite, any existing file is deleted first and the content is inserted at zeroRange
	 * into the new, empty file. Without overwrite, a create the client reports as not applied
	 * returns -1 before any text is written; otherwise the content replaces fullRange. Returns the
	 * insert's request id, or -1.
	 */
	public int createFile(String uri, String content, boolean overwrite)
	{
		Range range = fullRange;

		if(overwrite)
		{
			int rid = request("workspace/applyEdit",
					"{\"edit\": {\"documentChanges\":[" + "{\"kind\":\"delete\",\"uri\":\"" + uri + "\"}" + "]}}");
			messageApplied(rid);
			range = zeroRange;
		}
		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[" + "{\"kind\":\"create\",\"uri\":\"" + uri + "\"}" + "]}}");
		try
		{
			boolean applied = messageApplied(rid);
			if(!applied && !overwrite)
				return -1;
		}
		catch(AssertionError e)
		{
			Log.severe("rid=" + rid + "   " + e.getMessage() + "... Failed to create " + uri + "?");
			return -1;
		}

		return documentInsert(range, uri, content);
	}

	/**
	 * Asks the client to open and focus the document with the oneRange selection, without waiting
	 * for an answer.
	 */
	public void showDocument(String uri)
	{
		request("window/showDocument", "{\"uri\":\"" + uri + "\",\"external\":false,\"takeFocus\":true,\"range\":" + oneRange.toJson() + "}");
	}

	/**
	 * Content is escaped with Util.sugarcoatText. A null version makes the edit independent of the
	 * document's version. The request id is returned once the client answers, whether or not it
	 * applied the edit, and -1 on timeout.
	 */
	public int documentInsert(Range pos, String uri, String content)
	{
		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":\"" + uri + "\",\"version\":null},\"edits\":[{\"range\":"
						+ pos.toJson() + ",\"newText\":\"" + Util.sugarcoatText(content) + "\"}]}]}}");
		try
		{
			messageApplied(rid);
			return rid;
		}
		catch(AssertionError e)
		{
			Log.severe("rid=" + rid + "   " + e.getMessage() + "... Failed to insert into " + uri + "?");
			return -1;
		}
	}

	/**
	 * Both edits travel in one applyEdit, so the client receives them together and both ranges
	 * refer to the text before either change.
	 */
	public void documentInsert(Range pos1, Range pos2, String uri, String content1, String content2)
	{
		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":\"" + uri + "\",\"version\":null},\"edits\":[{\"range\":"
						+ pos1.toJson() + ",\"newText\":\"" + Util.sugarcoatText(content1) + "\"},{\"range\":" + pos2.toJson() + ",\"newText\":\""
						+ Util.sugarcoatText(content2) + "\"}]}]}}");
		try
		{
			messageApplied(rid);
		}
		catch(AssertionError e)
		{
			Log.severe("rid=" + rid + "   " + e.getMessage() + "... Failed to insert2 into " + uri + "?");
			return;
		}
	}

	public int documentAppend(String uri, String content)
	{
		Position pos = new Position(999999, 0);
		return documentInsert(new Range(pos, pos), uri, content);
	}

	/**
	 * Toggles a trailing tab. When the text ends with one, the last character of the last line is
	 * replaced with nothing; otherwise a tab is inserted at column 0 of 0-based line `line`, past
	 * the last line. Lines here are 1-based, hence line - 1. escapedUrl is embedded without added
	 * quotes, so it must already be a JSON string literal.
	 */
	void documentBump(BackgroundParser parser)
	{
		String uri = parser.escapedUrl();

		if(logMessages)
			System.out.println("bumping " + uri);

		int line = parser.charPos2LineNo1(parser.text.length() - 1);
		int lineStart = parser.lineNo2CharPos1(line);

		Position start = new Position(line - 1, parser.text.length() - 1 - lineStart);
		Position end = new Position(line - 1, parser.text.length() - lineStart);
		Range range = null;
		String bump = "\t";
		// Remove a trailing bump if present, otherwise append one
		if(parser.text.endsWith(bump))
		{
			range = new Range(start, end);
			bump = "";
		}
		else
		{
			range = new Range(new Position(line, 0), new Position(line, 0));
		}

		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":" + uri + ",\"version\": null},\"edits\":[{\"range\":" + range.toJson()
						+ ",\"newText\":\"" + Util.sugarcoatText(bump) + "\"}]}]}}");

		try
		{
			messageApplied(rid);
		}
		catch(AssertionError e)
		{
			Log.severe("rid=" + rid + "   " + e.getMessage() + "... Failed to bump " + uri + "?");
			return;
		}
	}

	public int documentBump(String uri)
	{
		if(logMessages)
			System.out.println("bump2 " + uri);

		Range range = new Range(new Position(999999, 0), new Position(999999, 0));
		String bump = "\t";

		int rid = request("workspace/applyEdit",
				"{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":" + uri + ",\"version\": null},\"edits\":[{\"range\":" + range.toJson()
						+ ",\"newText\":\"" + Util.sugarcoatText(bump) + "\"}]}]}}");

		try
		{
			messageApplied(rid);
			return rid;
		}
		catch(AssertionError e)
		{
			Log.severe(e.getMessage() + "... Failed to bump2 " + uri + "?");
			return -1;
		}
	}

	/**
	 * Checks the applied map every 100 ms, up to 20 times, about two seconds, and returns the
	 * client's flag. With no reply it throws AssertionError("timeout"). Replies are recorded on
	 * the reading thread, so this must not run on the thread that feeds acceptLspRequest.
	 */
	public boolean messageApplied(int rid)
	{
		int retries = 20;

		for(int i = 0; i < retries; ++i)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
			}

			if(applied.containsKey(rid))
				return applied.get(rid);
		}

		throw new AssertionError("timeout");
	}

	/**
	 * One shared logger, used by every instance and by the reader and dispatch threads.
	 */
	public static final Logger Log = Logger.getLogger("main");

	/**
	 * Unchecked, so it passes up through read, readHeader and nextToken without throws clauses.
	 */
	static class EndOfStream extends RuntimeException
	{
	}

	/**
	 * Default listening port, used when no argument overrides it.
	 */
	static int port = 6011;

	/**
	 * Accepts "logMessages=false", "port=N" and a bare port number. The port form skips one
	 * separator character after "port", so "port:7000" also gives 7000, and any other argument
	 * must parse as a number. Connections are served one at a time, because connect blocks until
	 * its session ends.
	 */
	public static void main(String[] args) throws Exception
	{
		for(String arg : args)
		{
			if(arg.toLowerCase().startsWith("logMessages".toLowerCase()))
			{
				if(arg.toLowerCase().contains("false"))
					logMessages = false;
				else
					logMessages = true;
			}
			else if(arg.toLowerCase().startsWith("port".toLowerCase()))
			{
				port = Integer.parseInt(arg.substring("port".length() + 1));
			}
			else
			{
				port = Integer.parseInt(arg);
			}
		}
		ServerSocket socket = new ServerSocket(port);
		try
		{
			for(;;)
			{
				try
				{
					System.out.println("Listening port# " + port);
					final Socket connection = socket.accept();
					// Each connection gets a new LSP instance, but the static server is replaced
					// for all of them.
					new LSP().connect(connection.getInputStream(), connection.getOutputStream());
				}
				catch(Throwable tri)
				{
					System.err.println("Error handling LSP request: " + tri.getMessage());
					tri.printStackTrace();
				}
			}
		}
		catch(Throwable e)
		{
			throw e;
		}
	}
}
