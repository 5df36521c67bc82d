/*
 * Carries one request and its response between caller and handler. The method, properties and body
 * are fixed at construction, while the response status code, body and content type are set
 * afterwards by whoever handles the request and read back by the caller.
 */
package oracle.dbtools.modeler;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the bridge: HTTP method, request properties and body in; status code, body and
 * content type of the response out.
 */
public class SdnRequestWrapper {

	private final String method;
	private final Map<String, String> properties;
	private final String requestBody;
	private int statusCode;
	private String responseBody;
	private String responseContentType;

	public SdnRequestWrapper(String method, Map<String, String> properties, String requestBody) {
		this.method = method;
		// A null map becomes an empty one, so getProperty returns null for any name instead of
		// failing.
		this.properties = properties == null ? new HashMap<String, String>() : properties;
		this.requestBody = requestBody;
	}

	public String getMethod() {
		return method;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public String getRequestBody() {
		return requestBody;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	public void setResponseContentType(String responseContentType) {
		this.responseContentType = responseContentType;
	}
}
