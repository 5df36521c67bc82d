package oracle.dbtools.raptor.backgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks in the background (daemon threads), keeps them until they end and lets one task wait
 * for others by name.
 */
public final class RaptorTaskManager {
	private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "RaptorTask");
		t.setDaemon(true);
		return t;
	});
	private final List<RaptorTask<?>> tasks = new ArrayList<RaptorTask<?>>();

	private RaptorTaskManager() {
	}

	public static RaptorTaskManager getInstance() {
		return INSTANCE;
	}

	/** Starts the task; its status becomes FINISHED or FAILED when it ends. */
	public <V> RaptorTask<V> addTask(RaptorTask<V> task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		Future<V> f = executor.submit(() -> {
			try {
				V v = task.call();
				task.setStatus(IRaptorTaskStatus.FINISHED);
				return v;
			} catch (Exception e) {
				task.setStatus(task.getDescriptor().isCancelled() ? IRaptorTaskStatus.FINISHED : IRaptorTaskStatus.FAILED);
				task.setMessage(e.getMessage());
				throw e;
			} finally {
				synchronized (tasks) {
					tasks.remove(task);
					tasks.notifyAll();
				}
			}
		});
		task.setFuture(f);
		return task;
	}

	/** Tasks not ended yet. */
	public List<RaptorTask<?>> getTasks() {
		synchronized (tasks) {
			return new ArrayList<RaptorTask<?>>(tasks);
		}
	}

	/** Blocks until no running task has one of the names (descriptor names). */
	public void wait4Tasks(List<String> names, Object lock) {
		synchronized (tasks) {
			while (running(names)) {
				try {
					tasks.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private boolean running(List<String> names) {
		for (RaptorTask<?> t : tasks) {
			if (names.contains(t.getDescriptor().getName())) {
				return true;
			}
		}
		return false;
	}
}
