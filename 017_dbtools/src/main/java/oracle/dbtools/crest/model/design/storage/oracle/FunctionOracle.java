/*
 * Describes a stored function: the owning user becomes the schema object, and the source text goes
 * to put under "source", with no getter here.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Function.
 */
public class FunctionOracle extends StorageObject {

	public FunctionOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setOwner(UserOracle value) {
		setSchemaObject(value);
	}

	public void setSource(String value) {
		put("source", value);
	}

}
