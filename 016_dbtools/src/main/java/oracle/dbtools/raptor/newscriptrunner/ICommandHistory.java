/*
 * Flag contract: setDisabled(true) suspends recording, setDisabled(false) resumes it, and
 * isDisabled reports the current state.
 */
package oracle.dbtools.raptor.newscriptrunner;

/**
 * The command history of an interactive session (kept as a context property); it can be paused, e.g.
 * so a typed password is not recorded.
 */
public interface ICommandHistory {
	boolean isDisabled();

	void setDisabled(boolean disabled);
}
