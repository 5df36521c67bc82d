/*
 * Looks up services by type qualifier, and the locator for one request is kept as a request
 * attribute under this interface's class name.
 */
package oracle.dbtools.plugin.api.di;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Gives service instances: the container of the application, or of one request.
 */
public interface InstanceLocator {
	/**
	 * The request attribute holding the locator of the request.
	 */
	String INSTANCE_LOCATOR_ATTRIBUTE = InstanceLocator.class.getName();

	<T> InstanceProvider<T> select(TypeQualifier<T> qualifier);

	/**
	 * @return the services offered as <code>type</code>
	 */
	default <T> InstanceProvider<T> select(Class<T> type) {
		// A plain class becomes the qualifier for services offered as that type, so both overloads
		// reach the same lookup.
		return select(TypeQualifier.provides(type));
	}
}
