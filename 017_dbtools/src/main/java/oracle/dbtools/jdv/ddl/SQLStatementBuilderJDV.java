/*
 * Extends SQLStatementBuilder so that doAppend adds nothing to the buffer and canHandle returns
 * false for every object.
 */
package oracle.dbtools.jdv.ddl;

import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;

public class SQLStatementBuilderJDV extends SQLStatementBuilder {

	@Override
	protected void doAppend(StringBuffer create, Object object, boolean isExcel) {
		;
	}

	@Override
	public boolean canHandle(Object object) {
		return false;
	}

}
