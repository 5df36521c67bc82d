/*
 * Describes a directory object; its only property is the path, passed to put under "dirPath" as
 * given.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Directory.
 */
public class DirectoryOracle extends StorageObject {

	public DirectoryOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setDirPath(String value) {
		put("dirPath", value);
	}

}
