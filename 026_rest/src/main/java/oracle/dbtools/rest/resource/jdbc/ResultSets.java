package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

/**
 * Utility class for working with result sets as resources.
 */
@Provides
public class ResultSets {
	/**
	 * No-arg constructor.
	 */
	@Inject
	public ResultSets()
	{
	}

	/**
	 * Return a map of columns.
	 * 
	 * @param rs Result set
	 * @return Immutable map of column names and values
	 * @throws SQLException If a database error occurs
	 */
	public Map<String, Object> columns(ResultSet rs)
			throws SQLException
	{
		// Delegates with an empty ignore set, so every column in the result set appears in the
		// returned map.
		return columns(rs, Collections.<String>emptySet());
	}

	/**
	 * Return a map of columns.
	 * 
	 * @param rs Result set
	 * @param ignore Set of column names to ignore
	 * @return Immutable map of column names and values
	 * @throws SQLException
	 */
	public Map<String, Object> columns(ResultSet rs, Set<String> ignore)
			throws SQLException
	{
		// Columns are keyed by their generated alias, not the raw column name, so callers must
		// look values up by alias.
		ImmutableMap.Builder<String, Object> map = Immutables.maps().builder();

		ResultSetMetaData metadata = rs.getMetaData();
		// One slot per column, indexed by column - 1; a null slot means no DataType has been
		// resolved yet and the fast path in massage applies.
		DataType[] datatypes = new DataType[metadata.getColumnCount()];
		JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
		ResultSetMetaData metaData = rs.getMetaData();

		Connection connection =rs.getStatement().getConnection();
		Map<String,String> columnAliasing=new HashMap<>();
		for (int column=1; column <= metadata.getColumnCount(); column++) {
			// Every column name is seeded with a null alias, including ignored ones, so the
			// aliasing covers the full set of names before any are skipped.
			columnAliasing.put(metadata.getColumnName(column),null);
		}
		//convert column names to column aliasing
		columnAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING,columnAliasing);
		for (int column=1; column <= metadata.getColumnCount(); column++) {
			String name = metadata.getColumnName(column);

			// Ignore columns
			if (ignore.contains(name)) {
				continue;
			}

			//look up the alias generated for this column name
			String alias = AliasingGenerator.ALIASINGGENERATOR.getAlias(columnAliasing,name);
	         // A per-connection override is stored into the column's slot before massage runs,
	         // which sends that column down the DataType path instead of the fast path.
	         if (null != connection) {
	              DataType override = dtFactory.getDataTypeOverride(connection, metaData, column);
	              if (null != override) {
	                  datatypes[column - 1] = override;
	              }
	         }
			// massage may write a resolved DataType into datatypes, so the array is shared state
			// across the columns of this call.
			Object value = massage(rs, column, datatypes);
			map.add(alias, value);
		}

		return map.build();
	}

	/**
	 * Massage data value based on its database type.
	 * 
	 * @param rs Result set
	 * @param column Column index
	 * @param datatypes {@linkplain DataType} objects
	 * @return Massaged value
	 * @throws SQLException
	 */
	protected Object massage(ResultSet rs, int column, DataType[] datatypes)
			throws SQLException
	{
		// JSON columns are read as OracleJsonValue explicitly, because plain getObject on them
		// does not yield that type.
		ResultSetMetaData metadata = rs.getMetaData();
		//handle JSON natively insted of relying on metadata
		Object value = (metadata.getColumnType(column) == OracleTypes.JSON
				? rs.getObject(column, OracleJsonValue.class)
				: rs.getObject(column));

		return massage(rs, column, value, datatypes);
	}

	/**
	 * Massage data value based on its database type.
	 *
	 * @param rs Result set
	 * @param column Column index
	 * @param value Current value
	 * @param datatypes {@linkplain DataType} objects
	 * @return Massaged value
	 * @throws SQLException
	 */
	protected Object massage(ResultSet rs, int column, Object value, DataType[] datatypes)
			throws SQLException
	{
		// The datatypes array is mutated here, so a resolved or null lookup result is remembered
		// for this column.
		DataType datatype = datatypes[column - 1];

		// Fast path for basic JDBC types and cache DataType for later result sets
		if (datatype == null) {
			// Null, text, numeric, primitive, RowId and nested cursor values pass through
			// unchanged without any type lookup.
			if (value == null || CharSequence.class.isInstance(value)
					|| PrimitiveTypes.isNumeric(value.getClass())
					|| PrimitiveTypes.isPrimitive(value)
					|| RowId.class.isInstance(value)
					|| ResultSet.class.isInstance(value)) {
				return value;
			}
			else if (Clob.class.isInstance(value)) {
				// The caller receives a Reader whose close also closes the Clob, so consuming code
				// owns both and must close the reader.
				Reader r = ((Clob)value).getCharacterStream();
				return Closeables.alsoClose(r, value);
			}
			//for REST API and JDBC TIMESTAMP sql type is returned instead of OracleTypes.TIMESTAMP
			else if (TIMESTAMP.class.isInstance(value)
					|| TIMESTAMPTZ.class.isInstance(value)
					|| TIMESTAMPLTZ.class.isInstance(value)
					|| Date.class.isInstance(value)) {
				// Oracle timestamp variants and dates are re-read as java.sql.Timestamp, so every
				// one of them reaches callers as the same type.
				return rs.getTimestamp(column);
			}else if (OracleJsonObject.class.isInstance(value)){
				//JSON data type
				return value;
			}
			else {
				try {
					// Only values that none of the fast-path branches recognise reach the factory
					// lookup.
					JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
					ResultSetMetaData metaData = rs.getMetaData();
					Connection connection =rs.getStatement().getConnection();
					datatype = dtFactory.getDataType(connection,metaData, column);
					//TODO: cache the datatype per dtFactory per connection. how to find dtFactory for connection
					datatypes[column - 1] = datatype;
					// The recursive call sees the now non-null slot and takes the datatype branch,
					// so it cannot recurse again.
					if (null != datatype) {
						return  massage(rs,column,value,datatypes);
					}
				} catch (Exception e) {
					// continue on with default support
				}
			}
		} else if (datatype.isSupported()){
			// Get the properly represented data type value
			return datatype.getDataValue(value);
		}
		// Reached for unsupported DataTypes, failed lookups and unmatched fast-path values; a
		// Datum that cannot convert to String is returned as is.
		if (value instanceof Datum) {
			// Stringify all other Datum types supporting string conversions
			Datum datum=(Datum)value;
			if (datum.isConvertibleTo(String.class)) {
				return datum.stringValue();
			}
		}
		return value;
	}
}
