/*
 * Looks up resources by path through one class loader, by default the one that loaded this class.
 */
package oracle.dbtools.common.reflect;

import java.net.URL;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The resources on the application's class path.
 */
@Provides
public class ClassLoaderResources {
	private final ClassLoader loader;

	@Inject
	public ClassLoaderResources() {
		this(ClassLoaderResources.class.getClassLoader());
	}

	public ClassLoaderResources(ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * @param path e.g. <code>landing-page/index.html</code>
	 * @return the resource, or <code>null</code> when there is none
	 */
	public URL resource(String path) {
		// Paths are resource names relative to the class path root, without a leading slash.
		return loader.getResource(path);
	}
}
