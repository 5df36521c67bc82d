package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW AUTOTRACE*/
@Restricted(level=Restricted.Level.NONE)
public class ShowAutotrace implements IShowCommand,IStoreCommand {
	private static final String[] SHOWAUTOTRACE=new String[]  {"autot","autotr","autotra","autotrac","autotrace"};

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOTRACE;
	}
	
	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		return doShowAutotrace(conn,ctx,cmd);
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
	 * Captures writeString so that "show autotrace" and .store both do the same thing
	 * @param ctx ScriptRunnerContext
	 * @return String 
	 */
	private String getWriteString(ScriptRunnerContext ctx) {
		String writeOut ="autotrace ON";
		// A null or FALSE state means OFF, and the type is then not read.
		Boolean state = (Boolean) ctx.getProperty("AUTOTRACE_STATE");
		//autotrace state
		if (state == null || state.equals(Boolean.FALSE)) {
			writeOut ="autotrace OFF";
			return writeOut;
		}
		String type = (String) ctx.getProperty("AUTOTRACE_TYPE");
		//autotrace type
		if (type != null) {
			// Type ALL displays as "EXPLAIN STATISTICS". A null or unknown type leaves plain
			// "autotrace ON".
			if (type.equals("EXPLAIN")) writeOut+=" EXPLAIN";
			else if (type.equals("ALL"))writeOut+=" EXPLAIN STATISTICS";
			else if (type.equals("STATISTICS"))writeOut+=" STATISTICS";
		}
		
		return writeOut;
	}
	
	/**
	 * Implement the SHOW AUTOTRACE command
	 * @param conn Connection
	 * @param ctx ScriptRunnerContext
	 * @param cmd ISQLCommand
	 */
	private boolean doShowAutotrace(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		String writeOut = getWriteString(ctx);
		ctx.write(writeOut+"\n");
		
		return true;
	}
    /**
     * Extracts the autotrace status from the context so that this value can be stored in a setup file
     * this is just like SHOW AUTOTRACE - preceded with 'SET '!
     * @param ctx ScriptRunnerContext.
     * @return store command
     */
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String writeOut = getWriteString(ctx);
		// For type ALL this gives "set autotrace ON EXPLAIN STATISTICS", with no trailing newline,
		// unlike the shown line.
		return "set "+writeOut;
	}
}
