/*
 * Runs small tasks through the shared RaptorTaskManager and checks the task life cycle. A result
 * is handed out by getResult exactly once. A cancel request takes effect only when the work calls
 * checkCanProceed. A cancel also ends a task that is paused inside checkCanProceed. Latches tie
 * the test thread to the worker so each request lands at a known point of doWork.
 */
package oracle.dbtools.raptor.backgroundTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class RaptorTaskTest {

	@Test
	public void runsInTheBackgroundAndGivesItsResultOnce() throws Exception {
		RaptorTask<Integer> task = RaptorTaskManager.getInstance().addTask(new RaptorTask<Integer>("sum") {
			@Override
			protected Integer doWork() {
				return 1 + 2;
			}
		});
		// getResult waits for the background work to finish, and a second call throws
		// ExecutionException instead of returning the value again.
		assertEquals(Integer.valueOf(3), task.getResult());
		try {
			task.getResult();
			fail();
		} catch (ExecutionException e) {
			// only once
		}
	}

	@Test
	public void cancelRequestStopsTheWorkAtItsNextCheck() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		RaptorTask<Void> task = RaptorTaskManager.getInstance().addTask(new RaptorTask<Void>("loop") {
			@Override
			protected Void doWork() throws TaskException {
				started.countDown();
				try {
					cancelled.await();
					getRaptorTaskProgressUpdater().checkCanProceed();
				} catch (InterruptedException | ExecutionException e) {
					throw new TaskException(e);
				}
				return null;
			}
		});
		// Waiting for started means requestCancel reaches a task that is already running.
		// Cancelled is released only after the request, so the checkCanProceed that follows is
		// sure to see it.
		started.await();
		assertTrue(task.requestCancel());
		cancelled.countDown();
		try {
			task.getResult();
			fail();
		} catch (ExecutionException e) {
			assertTrue(task.getDescriptor().isCancelled());
		}
	}

	@Test(timeout = 10000)
	public void cancelWakesAPausedTask() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		RaptorTask<Void> task = RaptorTaskManager.getInstance().addTask(new RaptorTask<Void>("paused") {
			@Override
			protected Void doWork() throws TaskException {
				started.countDown();
				try {
					while (true) {
						getRaptorTaskProgressUpdater().checkCanProceed();
						Thread.sleep(10);
					}
				} catch (InterruptedException | ExecutionException e) {
					throw new TaskException(e);
				}
			}
		});
		// The task is made pausable before the pause is requested. The worker polls
		// checkCanProceed every 10 ms, which gives the pause a point to take hold, and the status
		// loop below waits until it has.
		task.setPausable(true);
		started.await();
		task.requestPause();
		while (task.getStatus() != IRaptorTaskStatus.PAUSED) {
			Thread.sleep(10);
		}
		assertTrue(task.requestCancel());
		try {
			task.getResult();
			fail();
		} catch (ExecutionException e) {
			assertTrue(task.getDescriptor().isCancelled());
		}
	}
}
