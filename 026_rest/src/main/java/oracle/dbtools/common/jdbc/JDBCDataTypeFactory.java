/*
 * Keeps one shared table from upper-case type names to DataType, filled once in the constructor
 * and only read afterwards. Names are grouped by Java class, each group with a Representation:
 * CLOBs become text, non-finite floats become strings, date and time values become Timestamp, and
 * binary values become upper-case hex. Lookups trim and upper-case the name, and an unknown name
 * gives null. getDataTypeOverride picks out only the floating-point columns.
 */
package oracle.dbtools.common.jdbc;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Finds the {@link DataType} of a database type name or of a result set column.
 */
public final class JDBCDataTypeFactory {
	/** Floating point columns: JSON has no NaN or infinities, so these must not take the fast path. */
	private static final Set<String> OVERRIDES = Set.of("FLOAT", "BINARY_FLOAT", "BINARY_DOUBLE", "REAL",
			"DOUBLE", "DOUBLE PRECISION");

	/**
	 * Created when the class loads; every caller shares this one table.
	 */
	private static final JDBCDataTypeFactory INSTANCE = new JDBCDataTypeFactory();

	private final Map<String, DataType> types = new HashMap<>();

	private JDBCDataTypeFactory() {
		// A CLOB is read in full into a String; any other value uses toString.
		DataType.Representation text = v -> v instanceof Clob ? read((Clob) v) : v.toString();
		add(String.class, text, "VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", "CHARACTER",
				"CHARACTER VARYING", "LONG", "CLOB", "NCLOB", "CHARACTER LARGE OBJECT");
		add(BigDecimal.class, null, "NUMBER", "NUMERIC", "DECIMAL", "INTEGER", "INT", "SMALLINT", "BIGINT",
				"TINYINT");
		// NaN and the infinities become their toString text, e.g. "Infinity", because JSON numbers
		// cannot hold them; finite values pass unchanged.
		add(Double.class, v -> v instanceof Double && !Double.isFinite((Double) v)
				|| v instanceof Float && !Float.isFinite((Float) v) ? v.toString() : v, OVERRIDES.toArray(new String[0]));
		add(Timestamp.class, JDBCDataTypeFactory::timestamp, "DATE", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE",
				"TIMESTAMP WITH LOCAL TIME ZONE");
		// Blob positions start at 1, so the whole value is fetched from 1 for its length; the
		// bytes 0x0A and 0xFF give "0AFF".
		add(byte[].class, v -> HexFormat.of().withUpperCase()
				.formatHex(v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : (byte[]) v),
				"RAW", "LONG RAW", "BLOB", "BINARY", "VARBINARY", "BINARY VARYING", "BINARY LARGE OBJECT");
		add(Boolean.class, null, "BOOLEAN");
		// These names are known but have no class or representation, so lookup returns a DataType
		// for them rather than null.
		add(null, null, "BFILE", "XMLTYPE", "ANYDATA", "SDO_GEOMETRY");
	}

	public static JDBCDataTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the type of the name, null when the name is no known type
	 */
	public DataType getDataType(Connection conn, String typeName) {
		// " varchar2 " becomes "VARCHAR2" before the lookup.
		return typeName == null ? null : types.get(typeName.trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * @return the type of the column, null when its type is not known
	 */
	public DataType getDataType(Connection conn, ResultSetMetaData metadata, int column) throws SQLException {
		return getDataType(conn, metadata.getColumnTypeName(column));
	}

	/**
	 * @return the type of the column when its values must not pass unchanged, else null
	 */
	public DataType getDataTypeOverride(Connection conn, ResultSetMetaData metadata, int column)
			throws SQLException {
		String name = metadata.getColumnTypeName(column);
		// Only floating-point names return a type; "NUMBER", for example, gives null.
		return name != null && OVERRIDES.contains(name.toUpperCase(Locale.ROOT)) ? getDataType(conn, name) : null;
	}

	private void add(Class<?> typedClass, DataType.Representation representation, String... names) {
		for (String name : names) {
			// A name given twice keeps the later entry.
			types.put(name, new DataType(name, typedClass, representation));
		}
	}

	/**
	 * The stream is read to its end; an IOException is wrapped as SQLException so callers handle
	 * one type.
	 */
	private static String read(Clob clob) throws SQLException {
		try (Reader r = clob.getCharacterStream()) {
			StringBuilder text = new StringBuilder();
			StreamCopy.drain(r, text);
			return text.toString();
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Offset and zoned values keep their instant, LocalDateTime is read in the JVM's default zone,
	 * any java.util.Date keeps its milliseconds, and any other value is returned unchanged.
	 */
	private static Object timestamp(Object v) {
		if (v instanceof OffsetDateTime) {
			return Timestamp.from(((OffsetDateTime) v).toInstant());
		}
		if (v instanceof ZonedDateTime) {
			return Timestamp.from(((ZonedDateTime) v).toInstant());
		}
		if (v instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) v);
		}
		if (v instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		return v;
	}
}
