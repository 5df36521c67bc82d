/*
 * A fixed table, built once at class load, maps Oracle dictionary type names to logical type
 * names. Each distinct logical name gets one shared LogicalDatatype named after it.
 * getLogicalDatatype normalizes the input name and returns that shared object, so repeated lookups
 * of a type give the same instance.
 */
package oracle.dbtools.crest.imports;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Maps the Oracle type names read from the dictionary to logical data types.
 */
public class MappingDatatypeNameLogicalDataType {

	private static final Map<String, LogicalDatatype> LOGICAL = new HashMap<String, LogicalDatatype>();
	private static final Map<String, String> ORACLE = new HashMap<String, String>();

	static {
		String[][] map = { { "VARCHAR2", "VARCHAR" }, { "NVARCHAR2", "NVARCHAR" }, { "CHAR", "CHAR" },
				{ "NCHAR", "NCHAR" }, { "NUMBER", "NUMERIC" }, { "INTEGER", "INTEGER" }, { "SMALLINT", "SMALLINT" },
				{ "DECIMAL", "DECIMAL" }, { "FLOAT", "FLOAT" }, { "BINARY_FLOAT", "BINARY_FLOAT" },
				{ "BINARY_DOUBLE", "BINARY_DOUBLE" }, { "DATE", "DATE" }, { "TIMESTAMP", "TIMESTAMP" },
				{ "TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE" },
				{ "TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE" }, { "CLOB", "CLOB" },
				{ "NCLOB", "NCLOB" }, { "BLOB", "BLOB" }, { "BFILE", "BFILE" }, { "RAW", "BINARY" },
				{ "LONG", "LONG" }, { "LONG RAW", "LONG RAW" }, { "ROWID", "ROWID" }, { "UROWID", "UROWID" },
				{ "XMLTYPE", "XMLTYPE" }, { "JSON", "JSON" }, { "BOOLEAN", "BOOLEAN" } };
		for (String[] m : map) {
			ORACLE.put(m[0], m[1]);
			// If several Oracle names led to one logical name, the check would keep a single
			// object for it.
			if (!LOGICAL.containsKey(m[1])) {
				LogicalDatatype lt = new LogicalDatatype(null);
				lt.setName(m[1]);
				LOGICAL.put(m[1], lt);
			}
		}
	}

	/** Logical type for an Oracle type name (size clause and case ignored), or null. */
	public static LogicalDatatype getLogicalDatatype(RDBMSType type, String name) {
		if (name == null) {
			return null;
		}
		// Upper-cases with the root locale and removes every bracketed size clause along with the
		// blanks before it. " varchar2 (30 char) " becomes VARCHAR2, and timestamp(6) with time
		// zone becomes TIMESTAMP WITH TIME ZONE.
		String n = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s*\\([^)]*\\)", "");
		String logical = ORACLE.get(n);
		// A name missing from the table, such as a user-defined type, gives null.
		return logical == null ? null : LOGICAL.get(logical);
	}
}
