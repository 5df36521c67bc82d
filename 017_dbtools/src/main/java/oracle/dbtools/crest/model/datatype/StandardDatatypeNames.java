/*
 * Normalizes a type name (trim, upper case, drop size clauses, replace synonyms) and then asks
 * MappingDatatypeNameLogicalDataType for the logical type of that name for a database product.
 * getNativeDBType wraps a found result in a NativeDBType.
 */
package oracle.dbtools.crest.model.datatype;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Standard spellings of database type names: synonyms map to the name the dictionary uses (INT
 * to INTEGER, CHARACTER VARYING to VARCHAR2) and size clauses are dropped.
 */
public class StandardDatatypeNames {

	/**
	 * Keys are upper case with no size clause, which is the form getUsedDatatypeName produces
	 * before the lookup.
	 */
	private static final Map<String, String> SYNONYMS = new HashMap<String, String>();
	static {
		SYNONYMS.put("INT", "INTEGER");
		SYNONYMS.put("DEC", "DECIMAL");
		SYNONYMS.put("CHARACTER", "CHAR");
		SYNONYMS.put("CHARACTER VARYING", "VARCHAR2");
		SYNONYMS.put("CHAR VARYING", "VARCHAR2");
		SYNONYMS.put("VARCHAR", "VARCHAR2");
		SYNONYMS.put("NATIONAL CHARACTER", "NCHAR");
		SYNONYMS.put("NATIONAL CHARACTER VARYING", "NVARCHAR2");
		SYNONYMS.put("DOUBLE PRECISION", "FLOAT");
		SYNONYMS.put("NUMERIC", "NUMBER");
	}

	/** Standard name of a type: upper case, size clause dropped, synonyms replaced. */
	public static String getUsedDatatypeName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim().toUpperCase(Locale.ROOT);
		int p = n.indexOf('(');
		// A name that starts with "(" is left unchanged. Otherwise every parenthesized group, and
		// the spaces before it, is removed: "varchar (20)" becomes VARCHAR and then VARCHAR2, and
		// "number(10,2)" becomes NUMBER.
		if (p > 0) {
			n = n.replaceAll("\\s*\\([^)]*\\)", "").trim();
		}
		String s = SYNONYMS.get(n);
		// Names not in the map come back only normalized; "date" gives DATE.
		return s != null ? s : n;
	}

	/** The database type of that name with its logical type, or null when it maps to none. */
	public static NativeDBType getNativeDBType(RDBMSType type, String name) {
		String used = getUsedDatatypeName(name);
		LogicalDatatype lt = MappingDatatypeNameLogicalDataType.getLogicalDatatype(type, used);
		// Null when the product has no logical type for the normalized name.
		return lt == null ? null : new NativeDBType(used, lt);
	}
}
