/*
 * Describes a package specification. The owner becomes the schema object, the source goes under
 * "source", and the body is linked as a separate PackageBodyOracle under "body".
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Package.
 */
public class PackageOracle extends StorageObject {

	public PackageOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setBody(PackageBodyOracle value) {
		put("body", value);
	}

	public void setOwner(UserOracle value) {
		setSchemaObject(value);
	}

	public void setSource(String value) {
		put("source", value);
	}

}
