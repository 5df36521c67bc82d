/*
 * Role node with the 9i authentication settings. Most setters store strings, the two null-instance
 * flags are stored as booleans, and each role list is a single string. The accepted authentication
 * kinds are fixed in AUTH_TYPES.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;

/**
 * Role with the 9i properties (authentication).
 */
public class RoleOraclev9i extends RoleOracle {

	public RoleOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setAuthType(String value) {
		put("authType", value);
	}

	public void setIdentified(String value) {
		put("identified", value);
	}

	public void setIsNullInstance(boolean value) {
		put("isNullInstance", value);
	}

	public void setPack(String value) {
		put("pack", value);
	}

	public void setSchema(String value) {
		put("schema", value);
	}

	public void setStorableNullInstance(boolean value) {
		put("storableNullInstance", value);
	}

	private static final String[] AUTH_TYPES = { "BY PASSWORD", "EXTERNALLY", "GLOBALLY" };

	/** Ways a role can be identified: by password, externally, globally. */
	public static String[] getAuthTypes() {
		// Returns a copy, so a caller that changes the array cannot alter the shared list for
		// everyone else.
		return AUTH_TYPES.clone();
	}
	public void setRoles(String roles) {
		put("roles", roles);
	}

	public void setRolesWithAdminOption(String roles) {
		put("rolesWithAdminOption", roles);
	}
}
