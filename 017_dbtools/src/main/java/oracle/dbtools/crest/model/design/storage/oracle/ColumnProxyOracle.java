/*
 * Carries the Oracle storage settings of one column; the only one here is the with-rowid option,
 * passed to put as text under "withRowId".
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: Column.
 */
public class ColumnProxyOracle extends RelationalObjectProxy {

	public ColumnProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setWithRowId(String value) {
		put("withRowId", value);
	}

}
