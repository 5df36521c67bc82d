/*
 * Reports the autocommit setting, kept as a Long under script.runner.autocommit.setting, both as
 * SHOW AUTOCOMMIT output and as a store line. Three cases are told apart: 1 or AUTOCOMMITON, 0 or
 * AUTOCOMMITOFF, and any other value, which is passed on as a number.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW AUTOCOMMIT*/
@Restricted(level=Restricted.Level.R4)
public class ShowAutocommit implements IShowCommand,IStoreCommand {
	/**
	 * The accepted spellings run from "auto" to "autocommit", so the bare prefix "auto" belongs to
	 * this command.
	 */
	private static final String[] SHOWAUTOCOMMIT = new String[] { "auto","autoc","autoco","autocom","autocomm","autocommi","autocommit"};

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOCOMMIT;
	}
        
	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		return doShowAutocommit(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}
        private boolean doShowAutocommit(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd){
            // Example: a value of 10 matches neither the on case nor the off case, so
            // SHOWAUTOCOMMITEVERYN is formatted with "AUTOCOMMIT ON" and 10.
            Long autocommit = (Long)ctx.getProperty("script.runner.autocommit.setting");
            if (autocommit == 1L || autocommit == ScriptRunnerContext.AUTOCOMMITON)
                ctx.write("autocommit IMMEDIATE" + "\n");
            else if (autocommit == ScriptRunnerContext.AUTOCOMMITOFF || autocommit.equals(new Long(0L)))
                ctx.write("autocommit OFF" + "\n");
            else
                ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SHOWAUTOCOMMITEVERYN"), "AUTOCOMMIT ON", autocommit));
            return true;
        }
        
    /**
     * This method extracts the autocommit status from the context so that this value can be stored in a setup file
     *
     * @param ctx		ScriptRunnerContext containing the current environment
     * @return          return the autocommit setting as a string
     */
        @Override
        public String getStoreCommand(ScriptRunnerContext ctx) {
            // The store line writes ON where SHOW prints IMMEDIATE, and it writes any other value,
            // such as 10, as plain digits.
            Long autocommit = (Long)ctx.getProperty("script.runner.autocommit.setting");
            if (autocommit == 1L || autocommit == ScriptRunnerContext.AUTOCOMMITON)
                return StoreRegistry.getCommand("autocommit","ON");
            else if (autocommit == ScriptRunnerContext.AUTOCOMMITOFF || autocommit.equals(new Long(0L)))
                return StoreRegistry.getCommand("autocommit", "OFF");
            else
                return StoreRegistry.getCommand("autocommit", String.valueOf(autocommit));
        }
}
