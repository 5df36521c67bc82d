/*
 * Holds one uploaded file's field name, file name, media type and content stream as given. Whoever
 * reads the stream consumes it, and nothing here closes it.
 */
package oracle.dbtools.rest.requests;

import java.io.InputStream;

/**
 * A file uploaded in a multipart request.
 */
public final class RequestFileParameter {
	private final String fieldName;
	private final String fileName;
	private final String contentType;
	private final InputStream content;

	public RequestFileParameter(String fieldName, String fileName, String contentType, InputStream content) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.contentType = contentType;
		this.content = content;
	}

	public String fieldName() {
		return fieldName;
	}

	public String fileName() {
		return fileName;
	}

	public String contentType() {
		return contentType;
	}

	public InputStream content() {
		return content;
	}
}
