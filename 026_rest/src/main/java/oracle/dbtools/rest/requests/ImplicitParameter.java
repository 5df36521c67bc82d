/*
 * Each constant carries the lower-case bind name a statement uses, read with parameterName, e.g.
 * BODY_JSON gives "body_json".
 */
package oracle.dbtools.rest.requests;

/**
 * The bind parameters a handler's statement may use to read the request body.
 */
public enum ImplicitParameter {
	/** the body as bytes */
	BODY("body"),
	/** the body as JSON text */
	BODY_JSON("body_json"),
	/** the body as text */
	BODY_TEXT("body_text"),
	/** the body's media type */
	CONTENT_TYPE("content_type");

	private final String parameterName;

	ImplicitParameter(String parameterName) {
		this.parameterName = parameterName;
	}

	public String parameterName() {
		return parameterName;
	}
}
