/*
 * Three choices for how error responses are rendered.
 */
package oracle.dbtools.http.errors;

/**
 * The format of error responses: HTML, JSON, or as the request's <code>Accept</code> header asks.
 */
public enum ErrorResponseFormat {
	AUTO, HTML, JSON
}
