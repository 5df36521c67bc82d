/*
 * Resolves paths against a base folder of the class path. A container is made by its Builder and
 * narrowed with folder. The get method normalizes and checks the path, then asks
 * ClassLoaderResources for the base plus the path.
 */
package oracle.dbtools.common.resources;

import java.net.URL;

import oracle.dbtools.common.reflect.ClassLoaderResources;

/**
 * The resources below a base folder of the class path. Paths that climb out of the base
 * (<code>..</code>) are refused.
 */
public final class ResourcesContainer implements Resources {
	private final ClassLoaderResources classLoader;
	private final String base;

	private ResourcesContainer(ClassLoaderResources classLoader, String base) {
		this.classLoader = classLoader;
		this.base = base;
	}

	public static Builder builder(ClassLoaderResources classLoader) {
		return new Builder(classLoader);
	}

	@Override
	public Resource get(String path) {
		// Drops one leading slash, so /index.html and index.html find the same resource.
		String relative = path.startsWith("/") ? path.substring(1) : path;
		for (String segment : relative.split("/")) {
			// Any .. segment fails the lookup. For example, css/../x.css returns null even though
			// it stays inside the base.
			if ("..".equals(segment)) {
				return null;
			}
		}
		// Empty paths and paths ending in a slash name a folder, not a resource, so they give
		// null.
		if (relative.isEmpty() || relative.endsWith("/")) {
			return null;
		}
		URL url = classLoader.resource(base + relative);
		// The Resource keeps the path without the base, e.g. css/site.css rather than
		// landing-page/css/site.css.
		return url == null ? null : new Resource(relative, url);
	}

	/**
	 * @return the resources of a sub folder
	 */
	public ResourcesContainer folder(String name) {
		// The sub folder name is made to end with a slash, so the base plus a path always has a
		// separator.
		return new ResourcesContainer(classLoader, base + (name.endsWith("/") ? name : name + "/"));
	}

	public static final class Builder {
		private final ClassLoaderResources classLoader;
		private String base = "";

		private Builder(ClassLoaderResources classLoader) {
			this.classLoader = classLoader;
		}

		/**
		 * @param base the folder, e.g. <code>landing-page/</code>
		 */
		public Builder base(String base) {
			// An empty base stays empty, so lookups start at the class path root; any other base
			// gets a trailing slash if it lacks one.
			this.base = base.endsWith("/") || base.isEmpty() ? base : base + "/";
			return this;
		}

		public ResourcesContainer build() {
			return new ResourcesContainer(classLoader, base);
		}
	}
}
