/*
 * Starts a builder for one Resources folder; build hands the resources and the normalized base
 * path to a new HttpResourceHandler.
 */
package oracle.dbtools.http.resources;

import jakarta.inject.Inject;

import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Serves folders of static resources over HTTP.
 */
@Provides
public class HttpResources {
	@Inject
	public HttpResources() {
	}

	public Builder serve(Resources resources) {
		return new Builder(resources);
	}

	public static final class Builder {
		private final Resources resources;
		/**
		 * Stays empty when basePath is never called.
		 */
		private String basePath = "";

		private Builder(Resources resources) {
			this.resources = resources;
		}

		/**
		 * @param basePath the path the resources are served below, e.g. <code>oauth</code>
		 */
		public Builder basePath(String basePath) {
			// Strips at most one leading and one trailing slash, e.g. "/oauth/" becomes "oauth"
			// while "//x" becomes "/x".
			String trimmed = basePath.startsWith("/") ? basePath.substring(1) : basePath;
			this.basePath = trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
			return this;
		}

		public HttpResourceHandler build() {
			return new HttpResourceHandler(resources, basePath);
		}
	}
}
