package oracle.dbtools.raptor.backgroundTask;

/**
 * The work of a task failed.
 */
public class TaskException extends Exception {
	private static final long serialVersionUID = 1L;

	public TaskException(String message) {
		super(message);
	}

	public TaskException(Throwable cause) {
		super(cause);
	}
}
