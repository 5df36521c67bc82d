/*
 * A template for DDL writers. append is the public entry: it asks canHandle first and only then
 * calls the subclass's doAppend. Its result tells whether anything was written, so a caller can
 * offer one object to several builders until one accepts it.
 */
package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DDL of the design objects of one kind; a DDL export asks each builder whether it
 * handles an object and lets the one that does append its statements.
 */
public abstract class SQLStatementBuilder {

	/** Whether this builder writes the DDL of the object. */
	public abstract boolean canHandle(Object object);

	/** Appends the object's DDL; isExcel asks for the spreadsheet (report) form. */
	protected abstract void doAppend(StringBuffer create, Object object, boolean isExcel);

	/** Appends the object's DDL when this builder handles it; returns whether it did. */
	public boolean append(StringBuffer create, Object object, boolean isExcel) {
		if (!canHandle(object)) {
			return false;
		}
		doAppend(create, object, isExcel);
		return true;
	}
}
