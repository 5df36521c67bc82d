package oracle.dbtools.http;

/**
 * HTTP header names; header names are compared without regard to case.
 */
public enum HttpHeader {
	AUTHORIZATION("Authorization"), CONTENT_TYPE("Content-Type"), ETAG("ETag"), IF_MATCH("If-Match"),
	IF_NONE_MATCH("If-None-Match"), LOCATION("Location"), WWW_AUTHENTICATE("WWW-Authenticate");

	private final String text;

	HttpHeader(String text) {
		this.text = text;
	}

	/**
	 * @return the header name as usually written, e.g. <code>If-None-Match</code>
	 */
	public String text() {
		return text;
	}
}
