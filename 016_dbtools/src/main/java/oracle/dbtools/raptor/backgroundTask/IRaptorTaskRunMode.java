package oracle.dbtools.raptor.backgroundTask;

/**
 * How a task shows itself while it runs.
 */
public enum IRaptorTaskRunMode {
	/** With a progress display. */
	GUI,
	/** Without any display (command line, server). */
	NO_GUI
}
