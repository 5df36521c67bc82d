/*
 * Reports the show mode setting from the context property script.runner.setshowmode, using
 * localized messages, and needs no database.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowShowMode implements IShowCommand {

	/**
	 * Both cases of each alias are listed, and show itself is also an alias.
	 */
	private static final String[] SHOWMODE = { "SHOWMODE", "showmode", "SHOW" , "show"};

	@Override
	public String[] getShowAliases() {
		return SHOWMODE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowMode(conn,ctx,cmd);
	}
	
	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doShowMode(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		
		String onoroff = (String)ctx.getProperty("script.runner.setshowmode");
		String str = "";

		// A missing property, or any value other than on, off or both in any case, is reported as
		// off; for example, verbose prints the SHOWMODE_OFF message.
		if (onoroff==null || (!onoroff.matches("(?i:on|off|both)")) ) {
			str = Messages.getString("SHOWMODE_OFF") + Show.m_lineSeparator;
			ctx.write(str);
			return true;
		}
		
		// ON and BOTH map to the same message, so the output cannot tell them apart.
		if(onoroff.equalsIgnoreCase("ON") || onoroff.equalsIgnoreCase("BOTH")){
			str = Messages.getString("SHOWMODE_BOTH") + Show.m_lineSeparator;
		} else if(onoroff.equalsIgnoreCase("OFF")){
			str = Messages.getString("SHOWMODE_OFF") + Show.m_lineSeparator;
		}
		ctx.write(str);	
		return true;
	}
	
}
