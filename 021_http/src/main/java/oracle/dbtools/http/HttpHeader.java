/*
 * A fixed set of header name constants; the private constructor means only these four exist.
 */
package oracle.dbtools.http;

/**
 * HTTP header names; header names are compared without regard to case.
 */
public final class HttpHeader {
	public static final HttpHeader AUTHORIZATION = new HttpHeader("Authorization");
	public static final HttpHeader CONTENT_TYPE = new HttpHeader("Content-Type");
	public static final HttpHeader IF_MATCH = new HttpHeader("If-Match");
	public static final HttpHeader IF_NONE_MATCH = new HttpHeader("If-None-Match");

	private final String text;

	private HttpHeader(String text) {
		this.text = text;
	}

	/**
	 * @return the header name as usually written, e.g. <code>If-None-Match</code>
	 */
	public String name() {
		// name, text and toString all give the same string, so any of them may be used where a
		// header name is needed.
		return text;
	}

	/**
	 * @return the same as {@link #name()}
	 */
	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
