/*
 * Builds, once per handler, a parser holding a route pattern and a body parsing mode, then matches
 * each request's URI against that pattern to get its path parameters. The body parsing mode is
 * only carried for callers to read; matching never uses it.
 */
package oracle.dbtools.rest.requests;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Takes the parameters of a request from its path, by a handler's route pattern.
 */
public final class RequestParametersParser {
	private final RoutePattern pattern;
	private final RequestBodyParsing bodyParsing;

	private RequestParametersParser(RoutePattern pattern, RequestBodyParsing bodyParsing) {
		this.pattern = pattern;
		this.bodyParsing = bodyParsing;
	}

	/**
	 * @return the decoded path parameters (a {@link MultiMap}), empty when the path does not match
	 */
	@SuppressWarnings("unchecked")
	public Object parameters(HttpServletRequest request) {
		// A parser built without a pattern, or a URI the pattern does not match, gives an empty
		// multimap rather than null, so callers need no null check.
		RoutePatternMatch match = pattern == null ? null : pattern.matches(UriRequest.uriRequest(request));
		return match == null ? Immutables.multiMaps().empty() : match.parameters(true);
	}

	public RequestBodyParsing requestBodyParsing() {
		return bodyParsing;
	}

	public static final class Builder {
		private RoutePattern pattern;
		/**
		 * Stays AUTOMATIC unless requestBodyParsing is called.
		 */
		private RequestBodyParsing bodyParsing = RequestBodyParsing.AUTOMATIC;

		Builder() {
		}

		public Builder pattern(RoutePattern pattern) {
			this.pattern = pattern;
			return this;
		}

		public Builder requestBodyParsing(RequestBodyParsing bodyParsing) {
			this.bodyParsing = bodyParsing;
			return this;
		}

		public RequestParametersParser build() {
			return new RequestParametersParser(pattern, bodyParsing);
		}
	}
}
