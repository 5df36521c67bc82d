/*
 * Accepts the SHOW AUTORECOVERY spellings and answers each with a fixed message. It reads no
 * settings, needs no database and is kept out of SHOW ALL.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW AUTORECOVERY*/
@Restricted(level=Restricted.Level.R4)
public class ShowAutorecovery implements IShowCommand,IShowAllNeither {
	/**
	 * The shortest spelling is "autor", because the bare prefix "auto" is taken by autocommit.
	 */
	private static final String[] SHOWAUTORECOVERY = new String[] { "autor","autore","autorec","autoreco","autorecov","autorecove","autorecover","autorecovery"};

	@Override
	public String[] getShowAliases() {
		return SHOWAUTORECOVERY;
	}
	/**
	 * Implement the SHOW AUTORECOVERY command
	 */
	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		ctx.write("Autorecovery not yet implemented\n");
		// Returning true marks the command as handled even though no setting is reported.
		return true;
	}
	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	/**
	 * Don't include this command in SHOW ALL
	 */
	@Override
	public boolean inShowAll() {
		return false;
	}

}
