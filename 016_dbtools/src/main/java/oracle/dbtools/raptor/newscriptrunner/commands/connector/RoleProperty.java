/*
 * The string property ROLE, with short name R. Its matchesNull override returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum RoleProperty implements StringProperty {

	ROLE
	;
	@Override
	public String getShortName() {
		return "R";
	}

	@Override
	public boolean matchesNull() {
		return true;
	}

}
