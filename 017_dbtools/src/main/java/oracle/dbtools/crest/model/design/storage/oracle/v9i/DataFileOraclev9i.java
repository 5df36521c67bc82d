/*
 * Data file of a 9i design; the tablespace setters keep the object itself, and the temporary one
 * accepts only TemporaryTablespaceOraclev9i, which is the class StorageDesignOraclev9i creates.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DataFileOracle;

/**
 * Data file of a 9i design, which also belongs to temporary and undo tablespaces.
 */
public class DataFileOraclev9i extends DataFileOracle {

	public DataFileOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setTemporaryTablespace(TemporaryTablespaceOraclev9i tablespace) {
		put("temporaryTablespace", tablespace);
	}

	public void setUndoTablespace(oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle tablespace) {
		put("undoTablespace", tablespace);
	}
}
