package oracle.dbtools.raptor.datatypes;

import java.sql.SQLException;

/**
 * A database type: the Java class its values bind as and how a value read from the database is
 * represented to clients.
 */
public final class DataType {
	/**
	 * Turns a value read from the database into its client representation.
	 */
	public interface Representation {
		Object of(Object value) throws SQLException;
	}

	private final String name;
	private final Class<?> typedClass;
	private final Representation representation;

	/**
	 * @param name type name
	 * @param typedClass Java class values bind as, null for a known type that is not supported
	 * @param representation client representation of non-null values
	 */
	public DataType(String name, Class<?> typedClass, Representation representation) {
		this.name = name;
		this.typedClass = typedClass;
		this.representation = representation;
	}

	/**
	 * @return whether values of the type can be bound and represented
	 */
	public boolean isSupported() {
		return typedClass != null;
	}

	/**
	 * @return the Java class values of the type bind as
	 */
	public Class<?> getTypedClass() {
		return typedClass;
	}

	/**
	 * @return the client representation of a value read from the database
	 */
	public Object getDataValue(Object value) throws SQLException {
		return value == null || representation == null ? value : representation.of(value);
	}

	@Override
	public String toString() {
		return name;
	}
}
