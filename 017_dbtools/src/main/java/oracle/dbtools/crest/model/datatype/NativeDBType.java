/*
 * Immutable pair of a product-specific type name and its logical type, built by
 * StandardDatatypeNames.getNativeDBType with the normalized name.
 */
package oracle.dbtools.crest.model.datatype;

import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * A data type of one database product (e.g. Oracle VARCHAR2) and the logical type it maps to.
 */
public class NativeDBType {

	private final String name;
	private final LogicalDatatype logicalDatatype;

	public NativeDBType(String name, LogicalDatatype logicalDatatype) {
		this.name = name;
		this.logicalDatatype = logicalDatatype;
	}

	public String getName() {
		return name;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}
}
