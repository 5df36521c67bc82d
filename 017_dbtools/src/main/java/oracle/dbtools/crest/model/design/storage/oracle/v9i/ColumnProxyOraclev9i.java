/*
 * Column proxy that the 9i, 10g and 11g storage designs all create, adding two nested-table string
 * settings stored under "ntReturn" and "ntStorageTable".
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;

/**
 * Column storage properties with nested table storage.
 */
public class ColumnProxyOraclev9i extends ColumnProxyOracle {

	public ColumnProxyOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setNtReturn(String value) {
		put("ntReturn", value);
	}

	public void setNtStorageTable(String value) {
		put("ntStorageTable", value);
	}

}
