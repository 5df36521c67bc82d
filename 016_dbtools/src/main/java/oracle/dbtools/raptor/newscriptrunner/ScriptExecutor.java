/*
 * Per-run state shared by ScriptRunner and the nested scripts it runs: the folder for resolving @@
 * paths and a stop flag checked before each command.
 */
package oracle.dbtools.raptor.newscriptrunner;

/**
 * Runs a script with a context: where the script is (its folder resolves nested scripts) and
 * whether the run was interrupted.
 */
public class ScriptExecutor {
	private final ScriptRunnerContext ctx;
	/**
	 * Empty until a script file sets it; @@ paths resolve against it.
	 */
	private String directory = "";
	/**
	 * volatile, so an interrupt from another thread is seen by the run loop.
	 */
	private volatile boolean interrupted;

	public ScriptExecutor(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return ctx;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean getInterrupted() {
		return interrupted;
	}

	/**
	 * There is no reset: once interrupted, every later run with this executor stops before its
	 * first command.
	 */
	public void interrupt() {
		interrupted = true;
	}
}
