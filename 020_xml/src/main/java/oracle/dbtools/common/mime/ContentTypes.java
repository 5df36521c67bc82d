/*
 * Lists the media types the application sends, each with the string that mediaType() returns.
 */
package oracle.dbtools.common.mime;

/**
 * Media types the application answers with.
 */
public enum ContentTypes {
	JSON("application/json"), OPEN_API_JSON("application/vnd.oai.openapi+json");

	private final String mediaType;

	ContentTypes(String mediaType) {
		this.mediaType = mediaType;
	}

	public String mediaType() {
		return mediaType;
	}
}
