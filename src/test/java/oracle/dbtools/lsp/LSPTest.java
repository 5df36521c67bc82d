package oracle.dbtools.lsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The language server started as a program, spoken to over TCP by a scripted client. */
public class LSPTest {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String URI = "file:///tmp/demo.sql";

	private OutputStream out;
	private DataInputStream in;

	private void send(String json) throws Exception {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		out.write(("Content-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(b);
		out.flush();
	}

	private JsonNode receive() throws Exception {
		int length = -1;
		for (String line = readLine(); !line.isEmpty(); line = readLine()) {
			if (line.startsWith("Content-Length: ")) {
				length = Integer.parseInt(line.substring(16));
			}
		}
		byte[] b = new byte[length];
		in.readFully(b);
		return JSON.readTree(b);
	}

	private String readLine() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private JsonNode request(int id, String method, String params) throws Exception {
		send("{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}");
		JsonNode m = receive();
		while (m.has("method")) {
			m = receive();
		}
		assertEquals(id, m.get("id").asInt());
		return m.get("result");
	}

	private static String at(int line, int character) {
		return "{\"textDocument\":{\"uri\":\"" + URI + "\"},\"position\":{\"line\":" + line + ",\"character\":" + character + "}}";
	}

	@Test
	public void answersFromTheOpenedText() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("dap.port", "0");
		Thread server = new Thread(() -> {
			try {
				LSP.main(new String[] { "logMessages=false", String.valueOf(port) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("localhost", port);
			} catch (java.net.ConnectException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		try {
			out = s.getOutputStream();
			in = new DataInputStream(s.getInputStream());

			assertTrue(request(1, "initialize", "{\"rootUri\":null}").get("capabilities").get("hoverProvider").asBoolean());

			String text = "select ename, e.sal from emp e where e.deptno = 10;\\nselect * from dept d wh";
			send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + URI
					+ "\",\"languageId\":\"sql\",\"version\":1,\"text\":\"" + text + "\"}}}");
			JsonNode diag = receive();
			assertEquals("textDocument/publishDiagnostics", diag.get("method").asText());
			assertEquals(0, diag.get("params").get("diagnostics").size());

			JsonNode items = request(2, "textDocument/completion", at(1, 23)).get("items");
			assertEquals("WHERE", items.get(0).get("label").asText());

			JsonNode hover = request(3, "textDocument/hover", at(0, 26));
			assertTrue(hover.toString(), hover.get("contents").get("value").asText().startsWith("`emp` (identifier)"));
			assertTrue(hover.toString(), hover.get("contents").get("value").asText().contains("table_reference < from_clause"));
			assertEquals(25, hover.get("range").get("start").get("character").asInt());

			// not JSON: logged, not answered; the next request is answered as usual
			send("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":");
			send("{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"textDocument/unknown\",\"params\":{}}");
			JsonNode shown = receive();
			assertEquals("window/showMessage", shown.get("method").asText());
			assertEquals("Unrecognized method textDocument/unknown", shown.get("params").get("message").asText());
			JsonNode answer = receive();
			assertEquals(5, answer.get("id").asInt());
			assertTrue(answer.get("result").isNull());

			// a text with a character of two UTF-8 bytes keeps its positions
			send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + URI
					+ "\",\"languageId\":\"sql\",\"version\":2,\"text\":\"select '\u00e9' c, ename from emp e;\"}}}");
			receive();
			hover = request(6, "textDocument/hover", at(0, 26));
			assertEquals(hover.toString(), 25, hover.get("range").get("start").get("character").asInt());
		} finally {
			s.close();
		}
	}

	@Test
	public void unbalancedParenthesisIsReported() throws Exception {
		LanguageServer server = new LanguageServer(new LSP());
		String params = "{\"textDocument\":{\"uri\":\"file:///x.sql\",\"text\":\"select (1 from dual\"}}";
		PublishDiagnosticsParams d = server.didOpenTextDocument(new oracle.dbtools.parser.json.Interpreter().eval(params));
		assertTrue(d.toJson(), d.toJson().contains("\"message\": \"Missing ')'\""));
	}

	@Test
	public void semanticTokensTellNamesFromKeywords() throws Exception {
		LanguageServer server = new LanguageServer(new LSP());
		oracle.dbtools.parser.json.Interpreter json = new oracle.dbtools.parser.json.Interpreter();
		server.didOpenTextDocument(json.eval("{\"textDocument\":{\"uri\":\"file:///t.sql\",\"text\":\"select e.ename from emp e\"}}"));
		JsonNode data = JSON.readTree(server.semanticTokensFull(json.eval("{\"textDocument\":{\"uri\":\"file:///t.sql\"}}")).toJson()).get("data");
		StringBuilder types = new StringBuilder();
		for (int i = 3; i < data.size(); i += 5) {
			types.append(oracle.dbtools.lsp.features.SemanticTokens.semanticTokenTypes[data.get(i).asInt()]).append(' ');
		}
		// select e . ename from emp e
		assertEquals("keyword variable regexp variable keyword variable variable ", types.toString());
	}
}
