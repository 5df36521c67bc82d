/*
 * Entity-tag services for servlets. They make tags from builders, text or request headers, parse
 * header text into tags, and apply conditional-request handling to a servlet that can produce its
 * GET answer. The etag methods pair with HasGetMethod: the servlet's GET output is what the tag is
 * computed over. Their boolean result tells the caller whether to go on serving the request
 * itself.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Computes the entity tags of resources and checks the preconditions of requests
 * (<code>If-Match</code>, <code>If-None-Match</code>).
 */
public interface EntityTags {
	/**
	 * How the entity tag of a resource is made.
	 */
	enum EntityTagType {
		/** no entity tag */
		NONE,
		/** a digest of the GET answer */
		HASH,
		/** a digest of the GET answer, checked for POST only */
		HASH_NATIVE
	}

	EntityTag.Builder builder();

	EntityTag entityTag(String text);

	EntityTag entityTag(HttpServletRequest request, String headerName);

	/**
	 * Answers a read with the GET answer and its entity tag, and checks the precondition of a write.
	 * @return whether the request still has to be served (a write whose precondition holds)
	 */
	boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet, EntityTagType etagType)
			throws ServletException, IOException;

	/**
	 * This overload takes no tag type, so the implementation chooses how the tag is made.
	 */
	boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet)
			throws ServletException, IOException;

	EntityTag parse(CharSequence text);
}
