package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Answers a request with the resource its path names below the base path; the base path itself
 * and folders give their <code>index.html</code>. A missing resource is answered with 404.
 */
public final class HttpResourceHandler {
	private static final String INDEX = "index.html";

	private final Resources resources;
	private final String basePath;

	HttpResourceHandler(Resources resources, String basePath) {
		this.resources = resources;
		this.basePath = basePath;
	}

	/**
	 * Static resources are public.
	 */
	public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {
		return null;
	}

	/**
	 * @return the resource the request names, or <code>null</code>
	 */
	public Resource serve(HttpServletRequest request) {
		String path = UriRequest.uriRequest(request).getPathInfo();
		String prefix = "/" + basePath;
		if (!path.startsWith(prefix)) {
			return null;
		}
		String relative = path.substring(prefix.length());
		if (!relative.isEmpty() && !relative.startsWith("/")) {
			return null;
		}
		relative = relative.isEmpty() ? "" : relative.substring(1);
		if (relative.isEmpty() || relative.endsWith("/")) {
			relative += INDEX;
		}
		return resources.get(relative);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Resource resource = serve(request);
		if (resource == null) {
			throw new NotFoundException();
		}
		String type = URLConnection.guessContentTypeFromName(resource.path());
		if (type == null && resource.path().endsWith(".css")) {
			type = "text/css";
		} else if (type == null && resource.path().endsWith(".js")) {
			type = "application/javascript";
		} else if (type == null && resource.path().endsWith(".svg")) {
			type = "image/svg+xml";
		}
		response.setContentType(type == null ? "application/octet-stream" : type);
		if ("HEAD".equals(request.getMethod())) {
			return;
		}
		try (InputStream in = resource.inputStream()) {
			OutputStream out = response.getOutputStream();
			in.transferTo(out);
			out.flush();
		}
	}
}
