/*
 * Shows and stores the settings of the load facility under the single alias "load". Both
 * directions go to static methods of SetLoad. showParms writes the current parameters through the
 * context, and getParmsAsSet returns them for the store. The text of both outputs is therefore
 * decided in SetLoad, and neither path uses the connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowLoad implements IShowCommand, IStoreCommand {

    private static final String[] SHOWLOAD =
            { "load" };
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
		return doShowLoad( conn,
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

    private boolean doShowLoad( Connection conn, 
			 ScriptRunnerContext ctx,
            ISQLCommand cmd ) {
      // The show reports success by returning true, whatever SetLoad writes.
      SetLoad.showParms( ctx );
      return true;
    }

    /* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand#getStoreCommand(oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext)
	 */
	@Override
    public String getStoreCommand( ScriptRunnerContext state ) {
        // The stored text is returned as SetLoad builds it, with no StoreRegistry call here.
        return SetLoad.getParmsAsSet(state);
    }

}
