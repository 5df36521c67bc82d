/*
 * Holds a task's name, run mode and determinate flag, all fixed at construction, with its status,
 * message and cancel flag, which may change while the task runs and be read from other threads.
 */
package oracle.dbtools.raptor.backgroundTask;

/**
 * The visible state of a task: name, status, message and whether it was cancelled.
 */
public class RaptorTaskDescriptor {
	private final String name;
	private final boolean inDeterminate;
	private final IRaptorTaskRunMode mode;
	/**
	 * These three are volatile so that a value set on the task's thread is seen by threads that
	 * read the task's state.
	 */
	private volatile IRaptorTaskStatus status = IRaptorTaskStatus.NEW;
	private volatile String message;
	private volatile boolean cancelled;

	/**
	 * With only a name, the task gets indeterminate progress and the GUI run mode.
	 */
	public RaptorTaskDescriptor(String name) {
		this(name, true);
	}

	public RaptorTaskDescriptor(String name, boolean inDeterminate) {
		this(name, inDeterminate, IRaptorTaskRunMode.GUI);
	}

	public RaptorTaskDescriptor(String name, boolean inDeterminate, IRaptorTaskRunMode mode) {
		this.name = name;
		this.inDeterminate = inDeterminate;
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public boolean isInDeterminate() {
		return inDeterminate;
	}

	public IRaptorTaskRunMode getMode() {
		return mode;
	}

	public IRaptorTaskStatus getStatus() {
		return status;
	}

	public void setStatus(IRaptorTaskStatus status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
