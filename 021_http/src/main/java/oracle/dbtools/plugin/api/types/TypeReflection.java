package oracle.dbtools.plugin.api.types;

import oracle.dbtools.plugin.api.di.InstanceLocator;

/**
 * A service type known to the application.
 */
public interface TypeReflection<T> {
	/**
	 * @return the service's class
	 */
	Class<T> type();

	/**
	 * @return what makes instances of the type
	 */
	Instantiator<T> instantiator();

	/**
	 * @return a provider of instances whose dependencies come from the locator
	 */
	TypeProvider<T> using(InstanceLocator locator);

	/**
	 * How instances of a type are made.
	 */
	interface Instantiator<T> {
		/**
		 * @return the class whose constructor makes the instances
		 */
		Class<? extends T> type();
	}
}
