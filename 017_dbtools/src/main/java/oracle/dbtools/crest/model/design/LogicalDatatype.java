/*
 * Models a logical data type as a plain design object held by its owner.
 */
package oracle.dbtools.crest.model.design;

/**
 * A database-independent data type (e.g. VARCHAR, NUMERIC) that native types map to.
 */
public class LogicalDatatype extends DesignObject {

	public LogicalDatatype(DesignObject owner) {
		super(owner);
	}
}
