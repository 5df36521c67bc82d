package oracle.dbtools.plugin.api.types;

import java.util.Set;

/**
 * Finds the service types of the application.
 */
public interface TypeLocator {
	/**
	 * @return the types the qualifier selects, in priority order
	 */
	<T> Set<TypeReflection<? extends T>> selectType(TypeQualifier<T> qualifier);
}
