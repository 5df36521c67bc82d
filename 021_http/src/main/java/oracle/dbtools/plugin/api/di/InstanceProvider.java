package oracle.dbtools.plugin.api.di;

/**
 * The instances of the services a qualifier selects.
 */
public interface InstanceProvider<T> extends Iterable<T> {
	/**
	 * @return whether an instance can be had
	 */
	boolean isAvailable();

	/**
	 * @return whether the dependencies of the first selected service can be had
	 */
	boolean dependenciesSatisfied();

	/**
	 * @return the instance of the first selected service
	 * @throws oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException when none can be had
	 */
	T get();
}
