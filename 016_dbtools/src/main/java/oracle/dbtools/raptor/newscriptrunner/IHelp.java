package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command with help text: the command word, its help, and whether it is a SQL*Plus command.
 */
public interface IHelp {
	String getCommand();

	String getHelp();

	boolean isSqlPlus();
}
