/*
 * Describes a role through two text properties, kept under separate keys: privileges granted
 * plainly and those granted with admin option.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Role.
 */
public class RoleOracle extends StorageObject {

	public RoleOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setPrivileges(String value) {
		put("privileges", value);
	}

	public void setPrivilegesWithAdminOption(String value) {
		put("privilegesWithAdminOption", value);
	}

}
