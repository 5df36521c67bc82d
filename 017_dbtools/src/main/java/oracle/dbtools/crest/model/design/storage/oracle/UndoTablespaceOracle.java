/*
 * Undo tablespace node of an Oracle storage design; its two setters hand string values to the
 * inherited put under the keys "fileType" and "retention".
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: UndoTablespace.
 */
public class UndoTablespaceOracle extends StorageObject {

	public UndoTablespaceOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setFileType(String value) {
		put("fileType", value);
	}

	public void setRetention(String value) {
		put("retention", value);
	}

}
