package oracle.dbtools.url.mapping;

import jakarta.inject.Inject;

import java.util.Locale;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes request mappers.
 */
@Provides
public class RequestMappers {
	@Inject
	public RequestMappers() {
	}

	/**
	 * @return the mapper of every request
	 */
	public RequestMapper anyPath() {
		return request -> true;
	}

	/**
	 * @return the mapper of the requests made to the host name
	 */
	public RequestMapper host(String host) {
		return request -> request.getServerName() != null && request.getServerName().equalsIgnoreCase(host);
	}

	/**
	 * @return the mapper of the requests whose path starts with the prefix segment, e.g.
	 *         <code>hr</code> maps <code>/hr</code> and <code>/hr/emp/</code>
	 */
	public RequestMapper pathPrefix(String prefix) {
		String lower = prefix.toLowerCase(Locale.ROOT);
		return request -> {
			String path = UriRequest.uriRequest(request).getPathInfo().toLowerCase(Locale.ROOT);
			return path.equals("/" + lower) || path.startsWith("/" + lower + "/");
		};
	}
}
