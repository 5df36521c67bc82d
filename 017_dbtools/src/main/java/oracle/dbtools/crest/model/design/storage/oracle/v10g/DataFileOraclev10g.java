/*
 * Data file of a 10g or later design that can point at a temporary or an undo tablespace; each
 * setter stores the tablespace object itself, not its name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DataFileOracle;

/**
 * Data file of a 10g design, which also belongs to temporary and undo tablespaces.
 */
public class DataFileOraclev10g extends DataFileOracle {

	public DataFileOraclev10g(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	/**
	 * Accepts only the 10g temporary tablespace class, which is the one StorageDesignOraclev10g
	 * creates.
	 */
	public void setTemporaryTablespace(oracle.dbtools.crest.model.design.storage.oracle.v10g.TemporaryTablespaceOraclev10g tablespace) {
		put("temporaryTablespace", tablespace);
	}

	public void setUndoTablespace(oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle tablespace) {
		put("undoTablespace", tablespace);
	}
}
