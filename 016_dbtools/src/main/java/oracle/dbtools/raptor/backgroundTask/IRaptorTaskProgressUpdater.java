package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;

/**
 * What long-running work sees of its task: its descriptor, and whether it may go on.
 */
public interface IRaptorTaskProgressUpdater {
	/** Throws when the task was cancelled; waits while it is paused. */
	void checkCanProceed() throws ExecutionException;

	RaptorTaskDescriptor getDescriptor();

	boolean isCancellable();

	boolean isPausable();
}
