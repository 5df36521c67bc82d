/*
 * Carries status 304 with no reasons, plus the entity tag. The tag is transient, so it is lost
 * when the exception is serialized.
 */
package oracle.dbtools.http.errors;

/**
 * Answered with HTTP 304: the client's copy, of the given entity tag, is current.
 */
public class NotModifiedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final transient Object entityTag;

	public NotModifiedException(Object entityTag) {
		super(304, TRACE);
		this.entityTag = entityTag;
	}

	/**
	 * @return the entity tag to send in the <code>ETag</code> header
	 */
	public Object entityTag() {
		return entityTag;
	}
}
