/*
 * Describes a temporary tablespace by its uniform extent size, a long, and the unit of that size,
 * a text value under a separate key.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: TemporaryTablespace.
 */
public class TemporaryTablespaceOracle extends StorageObject {

	public TemporaryTablespaceOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setMeasureUnitUniformSize(String value) {
		put("measureUnitUniformSize", value);
	}

	public void setUniformSize(long value) {
		put("uniformSize", value);
	}

}
