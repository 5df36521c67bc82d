/*
 * User node of an Oracle storage design that adds nothing to StorageObject beyond binding its
 * owner.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: User.
 */
public class UserOracle extends StorageObject {

	public UserOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

}
