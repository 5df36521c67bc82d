package oracle.dbtools.plugin.api.types;

/**
 * Describes service classes.
 */
public interface TypeReflections {
	<T> TypeReflection<T> reflect(Class<T> type);
}
