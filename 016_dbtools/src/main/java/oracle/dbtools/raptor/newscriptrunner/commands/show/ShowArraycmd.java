/*
 * Answers SHOW ARRAYSIZE and builds the matching store line from the script.runner.arraysize
 * context property. When that property is unset it falls back to the DEFAULTARRAYSIZE message
 * text, and it never needs a database.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW ARRAYCMD*/
@Restricted(level=Restricted.Level.R4)
public class ShowArraycmd implements IShowCommand,IStoreCommand {
	/**
	 * The accepted spellings run from "array" up to the full "arraysize".
	 */
	private static final String[] SHOWARRAYCMD = new String[] { "array","arrays","arraysi","arraysiz","arraysize"};

	@Override
	public String[] getShowAliases() {
		return SHOWARRAYCMD;
	}
        
	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		return doShowArraycmd(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	

	@Override
	public boolean inShowAll() {
		return true;
	}
	/**
	 * Implement the SHOW ARRAYCMD command
	 * @param conn
	 * @param ctx
	 * @param cmd
	 * @return
	 */
	private boolean doShowArraycmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		try {
			// The property is cast to String, so any failure, such as a value of another type, is
			// caught and its message written instead; the command still reports itself handled.
			if (ctx.getProperty("script.runner.arraysize") != null)
				ctx.write("arraysize " + (String)ctx.getProperty("script.runner.arraysize") + "\n");	
			else
				ctx.write("arraysize " + oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("DEFAULTARRAYSIZE")+"\n");
		}

		catch (Exception e) {
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}
	/**
	 * @param ctx ScriptRunnerContext
         * @return String
	 */
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {		
		String arraysize ="";
		// This uses the same lookup and fallback as the show output, so the stored value matches
		// what SHOW prints.
		if (ctx.getProperty("script.runner.arraysize") != null)
			return StoreRegistry.getCommand("arraysize ",(String)ctx.getProperty("script.runner.arraysize")) ;    	
		else
			return StoreRegistry.getCommand("arraysize ", oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("DEFAULTARRAYSIZE"));  	
	}
}
