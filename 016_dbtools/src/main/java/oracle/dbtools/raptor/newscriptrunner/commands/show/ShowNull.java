/*
 * Reports and stores the SET NULL text, read from the context property script.runner.setnull. When
 * that property holds a value, it is wrapped in double quotes, so a setting of - shows as "-".
 * When it is absent or null, the localized NOTSET message stands in. doShowNull feeds that text
 * into the SETNULL message and writes it, while getStoreCommand builds the same text and hands it
 * to StoreRegistry under the name null. No database is used.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4)
public class ShowNull implements IShowCommand, IStoreCommand {

	private static final String[] SHOWNULL = { "null" };
	
	@Override
	public String[] getShowAliases() {
		return SHOWNULL;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowNull(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	//show null
	private boolean doShowNull(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		try {
			String str;		
			// Both tests are needed: a key mapped to null would otherwise be concatenated and
			// quoted as "null".
			if ( ctx.getProperties().containsKey("script.runner.setnull") && ctx.getProperties().get("script.runner.setnull")!=null) {
					str = "\"" + (String)ctx.getProperties().get("script.runner.setnull")  + "\"";
			} else {
				str = Messages.getString("NOTSET");
			} 
			ctx.write(MessageFormat.format(Messages.getString("SETNULL"), str) + "\n");
		} catch (Exception e) {
			// Errors, such as a property value that is not a String, are written as their message
			// plus a newline rather than thrown.
			ctx.write(e.getLocalizedMessage() + "\n");		
		}
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String str;		
		// Uses the same quoting rule as doShowNull, so the shown and stored text agree.
		if ( ctx.getProperties().containsKey("script.runner.setnull") && ctx.getProperties().get("script.runner.setnull")!=null) {
				str = "\"" + (String)ctx.getProperties().get("script.runner.setnull")  + "\"";
		} else {
			str = Messages.getString("NOTSET");
		} 		
		return StoreRegistry.getCommand("null", str);
	}

}
