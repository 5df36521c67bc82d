/*
 * The REST connect flag, with short name RT. Its matchesNull override returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;

/**
 * The <code>REST</code> connect flag.
 */
public enum RestProperty implements FlagProperty {

	REST;

	@Override
	public String getShortName() {
		return "RT";
	}

	@Override
	public boolean matchesNull() {
		return true;
	}


}
