package oracle.dbtools.plugin.api.types;

/**
 * Makes instances of one service type.
 */
public interface TypeProvider<T> {
	/**
	 * @return whether every dependency the type needs can be had
	 */
	boolean dependenciesSatisfied();

	/**
	 * @throws TypeDependencyNotAvailableException when a needed dependency cannot be had
	 */
	T get();
}
