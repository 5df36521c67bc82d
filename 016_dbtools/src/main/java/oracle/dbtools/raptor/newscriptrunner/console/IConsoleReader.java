/*
 * Reports the width of the interactive console in characters.
 */
package oracle.dbtools.raptor.newscriptrunner.console;

/**
 * The interactive console of a run: its width in characters.
 */
public interface IConsoleReader {
	int getWidth();
}
