package oracle.dbtools.raptor.newscriptrunner.console;

/**
 * A console that can clear its screen.
 */
public interface IConsoleClearScreen {
	/** Clears the screen; where says where the cursor goes (e.g. "top"). */
	void doClearScreen(String where);
}
