// Stand-in for the parser engine's JSON-RPC error (oracle.dbtools.parser.json.ResponseError): code,
// message and optional data of an error answer.
package oracle.dbtools.parser.json;

public class ResponseError implements Jsonable {
	public int code;
	public String message;
	public Object data;

	public ResponseError(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	@Override
	public String toJson() {
		return "{\"code\":" + code + ",\"message\":\"" + Util.sugarcoatText(message) + "\""
				+ (data == null ? "" : ",\"data\":" + Util.toJson(data)) + "}";
	}
}
