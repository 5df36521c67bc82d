/*
 * Temporary tablespace for 10g and later designs that holds a group name and a file type, both as
 * strings.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;

/**
 * Temporary tablespace with the 10g properties (file type, group).
 */
public class TemporaryTablespaceOraclev10g extends TemporaryTablespaceOracle {

	public TemporaryTablespaceOraclev10g(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setTableSpaceGroup(String value) {
		put("tableSpaceGroup", value);
	}

	public static final String BIGFILE = "BIGFILE";

	public static final String SMALLFILE = "SMALLFILE";

	/**
	 * Takes any string; the value is not checked against BIGFILE or SMALLFILE above.
	 */
	public void setFileType(String type) {
		put("fileType", type);
	}
}
