/*
 * Writes spool ON or spool OFF for show spool, depending on whether the context holds a spool
 * buffer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4)
public class ShowSpool implements IShowCommand {

	
	/**
	 * Accepts both spoo and spool.
	 */
	private static final String[] SHOWSPOOL = { "spoo", "spool" };
		
	@Override
	public String[] getShowAliases() {
		return SHOWSPOOL;
	}
	
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowSpool(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doShowSpool(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		
		// Only presence counts: a non-null Spool.out.buffer property means ON. When the property
		// is set, the cast requires it to be a WrapListenBufferOutputStream.
		WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
	
		if (existing != null) {
			ctx.write("spool ON\n");
		}else {
			ctx.write("spool OFF\n");
		}
		return true;
	}
}
