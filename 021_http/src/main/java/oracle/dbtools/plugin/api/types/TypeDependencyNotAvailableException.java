/*
 * An unchecked exception raised when a service cannot be built because a dependency is
 * unavailable. It can optionally keep the underlying cause.
 */
package oracle.dbtools.plugin.api.types;

/**
 * A service could not be made because one of its dependencies cannot be had.
 */
public class TypeDependencyNotAvailableException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TypeDependencyNotAvailableException(String message) {
		super(message);
	}

	public TypeDependencyNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
