/*
 * Shows and stores the load format settings under the single alias "loadformat". That name is
 * separate from the "load" alias, so each command reaches only its own handler. Display and
 * storing both go to static methods of SetLoadFormat: showParms writes the current parameters
 * through the context, and getParmsAsSet returns them for the store. The connection is never used.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowLoadFormat implements IShowCommand, IStoreCommand {

    private static final String[] SHOWLOAD =
            { "loadformat" };
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	@Override
	public String[] getShowAliases() {
		return SHOWLOAD;
	}

	@Override
	public boolean handleShow(Connection conn,  
			ScriptRunnerContext ctx,   ISQLCommand cmd) {
		return doShowLoadFormat( conn,
				 ctx,   cmd);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
	 */
	@Override
	public boolean needsDatabase() {
		return false;
	}


	@Override
	public boolean inShowAll() {
		return true;
	}

    private boolean doShowLoadFormat( Connection conn, 
			 ScriptRunnerContext ctx,
            ISQLCommand cmd ) {
      // The show reports success by returning true, whatever SetLoadFormat writes.
      SetLoadFormat.showParms( ctx );
      return true;
    }

    /* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand#getStoreCommand(oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext)
	 */
	@Override
    public String getStoreCommand( ScriptRunnerContext state ) {
        // The stored text is returned as SetLoadFormat builds it, with no StoreRegistry call here.
        return SetLoadFormat.getParmsAsSet(state);
    }
}
