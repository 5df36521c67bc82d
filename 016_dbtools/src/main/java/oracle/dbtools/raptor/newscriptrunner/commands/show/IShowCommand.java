package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * One SHOW subcommand: the names it answers to and what it prints.
 */
public interface IShowCommand {
	/** Names (and abbreviations) after SHOW that select this subcommand. */
	String[] getShowAliases();

	/** Prints the setting; false when the command was not handled. */
	boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** True when it needs a database connection. */
	boolean needsDatabase();

	/** True when SHOW ALL prints it too. */
	boolean inShowAll();
}
