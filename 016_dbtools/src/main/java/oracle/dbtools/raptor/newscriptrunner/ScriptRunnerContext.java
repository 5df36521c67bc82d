package oracle.dbtools.raptor.newscriptrunner;

/**
 * State of one script run: settings, connection and output of the commands.
 */
public class ScriptRunnerContext {
}
