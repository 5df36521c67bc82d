/*
 * The REPLACE connect flag, with short name RP. Its matchesNull override returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;

/**
 * The <code>REPLACE</code> connect flag.
 */
public enum ReplaceFlag implements FlagProperty {

	REPLACE 
	;

	@Override
	public String getShortName() {
		return "RP";
	}

	@Override
	public boolean matchesNull() {
		return true;
	}
}
