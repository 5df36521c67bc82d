/*
 * main binds a loopback server socket and serves one client at a time. serve reads framed requests
 * in a loop, picks out command and seq from the parsed JSON, and writes framed replies built as
 * strings. A connection ends when the client sends disconnect or closes the stream, and then the
 * next client is accepted.
 */
package oracle.dbtools.dap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.parser.json.Interpreter;
import oracle.dbtools.parser.json.NamedValue;

/**
 * The debug adapter that runs beside the language server: Debug Adapter Protocol messages
 * (Content-Length framed JSON) over TCP on localhost, port from the first argument, else the
 * system property dap.port, else 6012. One adapter per process: later starts return at once.
 * It answers "initialize" with its (empty) capabilities and the "initialized" event, "disconnect"
 * by closing; scripts are not debugged, so other requests fail with a message saying so.
 */
public class DAP {
	private static boolean started = false;

	public static void main(String[] args) throws IOException {
		// The flag is checked and set under the class lock, so of two concurrent starts only one
		// binds the port.
		synchronized (DAP.class) {
			if (started) {
				return;
			}
			started = true;
		}
		// A non-numeric argument throws NumberFormatException before anything is bound.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("dap.port", 6012);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			for (;;) {
				// Errors on one connection are reported, and the loop goes on to accept the next
				// client.
				try (Socket s = server.accept()) {
					serve(s.getInputStream(), s.getOutputStream());
				} catch (IOException e) {
					System.err.println("DAP connection ended: " + e.getMessage());
				}
			}
		}
	}

	private static void serve(InputStream in, OutputStream out) throws IOException {
		int seq = 1;
		for (;;) {
			int length = -1;
			String line;
			// Headers end at the first blank line. Only Content-Length is used; without it, the
			// body is read as zero bytes.
			while (!(line = readLine(in)).isEmpty()) {
				if (line.startsWith("Content-Length:")) {
					length = Integer.parseInt(line.substring("Content-Length:".length()).trim());
				}
			}
			byte[] body = in.readNBytes(Math.max(length, 0));
			NamedValue msg = new Interpreter().eval(new String(body, StandardCharsets.UTF_8));
			String command = null;
			String requestSeq = "0";
			for (NamedValue v : msg.composite) {
				// The parser keeps JSON quotes in names and string values, hence the quoted
				// literals; command is later spliced into the reply as is.
				if ("\"command\"".equals(v.name)) {
					command = v.atomic;
				} else if ("\"seq\"".equals(v.name)) {
					requestSeq = v.atomic;
				}
			}
			// seq counts every message written on this connection. Example: after initialize
			// (replies 1 and 2), a request with seq 7 gets seq 3 and request_seq 7. A missing
			// command gives "command":null.
			String head = "{\"seq\":" + seq++ + ",\"type\":\"response\",\"request_seq\":" + requestSeq + ",\"command\":" + command;
			if ("\"initialize\"".equals(command)) {
				write(out, head + ",\"success\":true,\"body\":{}}");
				write(out, "{\"seq\":" + seq++ + ",\"type\":\"event\",\"event\":\"initialized\"}");
			} else if ("\"disconnect\"".equals(command)) {
				write(out, head + ",\"success\":true}");
				return;
			} else {
				write(out, head + ",\"success\":false,\"message\":\"Not supported: scripts are not debugged\"}");
			}
		}
	}

	/**
	 * Reads bytes one at a time as chars up to '\n', and trim drops the '\r'. End of stream
	 * throws, which ends serve.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			int c = in.read();
			if (c == -1) {
				throw new IOException("closed");
			}
			if (c == '\n') {
				return sb.toString().trim();
			}
			sb.append((char) c);
		}
	}

	private static void write(OutputStream out, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		// The length counts UTF-8 bytes, not characters, as the framing requires.
		out.write(("Content-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(b);
		out.flush();
	}
}
