/*
 * Finds a generator by source type among all ResourceGenerator services. It uses either the
 * injected locator or, per request, the locator the request carries as an attribute.
 */
package oracle.dbtools.rest.resource.generator;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import javax.servlet.ServletRequest;

import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Finds the resource generator of a source type: the generator service {@link Named} after it.
 */
@Provides
public class ResourceGenerators {
	private final InstanceLocator services;

	@Inject
	public ResourceGenerators(InstanceLocator services) {
		this.services = services;
	}

	/**
	 * @return the generator of the source type, e.g. <code>mle/javascript</code>, or <code>null</code>
	 */
	public ResourceGenerator generator(String sourceType) {
		return generator(sourceType, services);
	}

	/**
	 * As {@link #generator(String)}, made by the request's own service locator when it has one, so
	 * that the generator gets the request's dependencies (such as its database connection).
	 */
	public ResourceGenerator generator(String sourceType, ServletRequest request) {
		Object locator = request.getAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE);
		// Any attribute value that is not an InstanceLocator, null included, falls back to the
		// injected locator.
		return generator(sourceType, locator instanceof InstanceLocator ? (InstanceLocator) locator : services);
	}

	private static ResourceGenerator generator(String sourceType, InstanceLocator services) {
		// Scans the services in the order select yields them and returns the first whose class has
		// a Named value equal to the source type ignoring case, so "MLE/JavaScript" matches
		// mle/javascript. A null source type or no match gives null.
		for (ResourceGenerator generator : services.select(TypeQualifier.provides(ResourceGenerator.class))) {
			Named name = generator.getClass().getAnnotation(Named.class);
			if (name != null && name.value().equalsIgnoreCase(sourceType)) {
				return generator;
			}
		}
		return null;
	}
}
