/*
 * An immutable key that selects service types, either every type offered as a given type or one
 * exact class. Instances come only from the two factories, which differ only in the exact flag.
 * Because equals and hashCode cover both fields, the key can be used in maps and caches.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Objects;

/**
 * Selects service types: either the types offered as a given type (through
 * {@link oracle.dbtools.plugin.api.di.annotations.Provides}), or exactly one type.
 */
public final class TypeQualifier<T> {
	private final Class<T> type;
	private final boolean exact;

	private TypeQualifier(Class<T> type, boolean exact) {
		this.type = type;
		this.exact = exact;
	}

	/**
	 * @return the qualifier of the services offered as <code>type</code>
	 */
	public static <T> TypeQualifier<T> provides(Class<T> type) {
		return new TypeQualifier<>(type, false);
	}

	/**
	 * @return the qualifier of the service of exactly this class
	 */
	@SuppressWarnings("unchecked")
	public static <T> TypeQualifier<T> type(Class<?> type) {
		// The cast is unchecked: T is whatever the caller infers, and nothing checks that the
		// class really is a Class of T.
		return new TypeQualifier<>((Class<T>) type, true);
	}

	public Class<T> type() {
		return type;
	}

	/**
	 * @return whether only the class itself is selected
	 */
	public boolean exact() {
		return exact;
	}

	@Override
	public boolean equals(Object obj) {
		// The same class with different exactness gives different qualifiers, so provides(X) and
		// type(X) are not equal.
		return obj instanceof TypeQualifier && type.equals(((TypeQualifier<?>) obj).type)
				&& exact == ((TypeQualifier<?>) obj).exact;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, exact);
	}

	@Override
	public String toString() {
		// For example, provides(String.class) prints "provides java.lang.String".
		return (exact ? "type " : "provides ") + type.getName();
	}
}
