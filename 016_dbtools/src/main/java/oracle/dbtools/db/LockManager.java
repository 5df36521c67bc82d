/*
 * Maps each connection to a ReentrantLock in a weak map, so the same thread can lock again and
 * locks go away with their connections.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per connection, so that threads sharing a connection use it one at a time.
 */
public final class LockManager {
	private static final long WAIT_SECONDS = 30;
	private static final Map<Connection, ReentrantLock> LOCKS = new WeakHashMap<Connection, ReentrantLock>();

	private LockManager() {
	}

	private static synchronized ReentrantLock lockOf(Connection conn) {
		// Synchronized because WeakHashMap is not thread-safe, and so that two threads never get
		// different locks for one connection.
		return LOCKS.computeIfAbsent(conn, c -> new ReentrantLock());
	}

	/** Takes the connection's lock, waiting up to 30 seconds; false when it was not got. */
	public static boolean lock(Connection conn) {
		try {
			// Gives up after WAIT_SECONDS. An interrupt restores the interrupt flag and reports
			// failure.
			return lockOf(conn).tryLock(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static void unlock(Connection conn) {
		ReentrantLock l = lockOf(conn);
		// Unlock is skipped when the calling thread holds no hold, so an unlock after a failed
		// lock does not throw IllegalMonitorStateException; each successful lock needs its own
		// unlock.
		if (l.isHeldByCurrentThread()) {
			l.unlock();
		}
	}
}
