package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;

/**
 * The <code>SAVEPWD</code> connect flag, requesting that the connection password be saved. 
 */
public enum SavePasswordFlag implements FlagProperty {

	/**
	 * Connect flag selected by SAVEPWD or its short form SV.
	 */
	SAVEPWD 
	;

	@Override
	public String getShortName() {
		return "SV";
	}

	@Override
	public boolean matchesNull() {
		return true;
	}
}
