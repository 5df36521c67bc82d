// Stand-in for the Arbori query engine's program error (oracle.dbtools.arbori.ScriptException).
package oracle.dbtools.arbori;

public class ScriptException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptException(String message) {
		super(message);
	}
}
