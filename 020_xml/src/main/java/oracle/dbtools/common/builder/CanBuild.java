/*
 * Generic one-method builder contract returning the built value.
 */
package oracle.dbtools.common.builder;

/**
 * A builder of <code>T</code>.
 */
public interface CanBuild<T> {
	T build();
}
