package oracle.dbtools.lsp;

import oracle.dbtools.parser.json.NamedValue;

/**
 * One JSON-RPC message from the client: a request (method and id), a notification (method, no id),
 * a response to a request of ours (result) or an error answer.
 */
public class Message {
	/** The message text as received. */
	public String jsonrpc;
	public String method;
	public NamedValue params;
	public NamedValue result;
	/** Request id; -1 for a notification. */
	public int id = -1;
	/** Message of an error answer. */
	public String error;

	/** Requests, notifications and error answers are queued for the server; plain responses are not. */
	public boolean isProcessable() {
		return method != null || error != null;
	}
}
