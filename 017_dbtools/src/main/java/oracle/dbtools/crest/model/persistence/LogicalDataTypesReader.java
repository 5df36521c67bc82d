/*
 * Resets a design's logical types: it removes every existing one, then creates one type per entry
 * in TYPES, named in that order.
 */
package oracle.dbtools.crest.model.persistence;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.ObjectSet;

/**
 * Fills a design with the standard logical data types.
 */
public class LogicalDataTypesReader {

	static final String[] TYPES = { "VARCHAR", "NVARCHAR", "CHAR", "NCHAR", "NUMERIC", "INTEGER", "SMALLINT",
			"DECIMAL", "FLOAT", "BINARY_FLOAT", "BINARY_DOUBLE", "DATE", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE",
			"TIMESTAMP WITH LOCAL TIME ZONE", "CLOB", "NCLOB", "BLOB", "BFILE", "BINARY", "LONG", "LONG RAW", "ROWID",
			"UROWID", "XMLTYPE", "JSON", "BOOLEAN" };

	/** Replaces the design's logical types with the standard set. */
	public void recreateLogicalTypes(Design design) {
		ObjectSet<LogicalDatatype> set = design.getDataTypesDesign().getLogicalDatatypeSet();
		// Walks the toArray result instead of the set, so the removals do not happen while the set
		// itself is being iterated.
		for (Object o : set.toArray()) {
			set.removeElement((LogicalDatatype) o);
		}
		for (String t : TYPES) {
			// Names come from TYPES in array order, 27 in all.
			set.create().setName(t);
		}
	}
}
