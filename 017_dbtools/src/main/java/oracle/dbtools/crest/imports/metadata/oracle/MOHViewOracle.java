/*
 * Imports views exactly as MOHView does, and also holds the MOHTableOracle it is paired with.
 * MOHTableOracle holds the reverse link, and both are set from outside.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.MOHView;

/**
 * Views of an Oracle database, read as MOHView does; it knows the table handler that imports the
 * tables the views use.
 */
public class MOHViewOracle extends MOHView {

	/**
	 * Null until setTableHandlerOracle is called.
	 */
	private MOHTableOracle tableHandlerOracle;

	public MOHViewOracle(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	public void setTableHandlerOracle(MOHTableOracle tableHandlerOracle) {
		this.tableHandlerOracle = tableHandlerOracle;
	}

	public MOHTableOracle getTableHandlerOracle() {
		return tableHandlerOracle;
	}
}
