// Part of the database stand-in (oracle.jdbc driver over H2): the server's table locks, which H2 (row
// locks only) lacks, across the sessions of this JVM. LOCK TABLE t IN EXCLUSIVE MODE holds t for the
// session until it commits or rolls back (at once in auto-commit): it waits while another session
// holds t or has written t in its open transaction, and other sessions' INSERT, UPDATE, DELETE and
// MERGE on t wait for it. Queries don't wait, as on the server. A wait ends with the statement's
// query timeout (ORA-01013), else lasts as long as the lock is held.
package oracle.jdbc.driver;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class TableLocks {
    /** Who holds a table: the session with the exclusive lock, the sessions with open writes. */
    private static final class Holders {
        PhysicalConnection exclusive;
        final Set<PhysicalConnection> writers = new HashSet<>();
    }

    /** By database, schema and table name. */
    private static final Map<String, Holders> TABLES = new HashMap<>();

    private TableLocks() {
    }

    private interface Free {
        boolean test(Holders h);
    }

    private static Holders await(String table, Free free, int timeoutSeconds) throws SQLException {
        Holders h = TABLES.computeIfAbsent(table, k -> new Holders());
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        try {
            while (!free.test(h)) {
                long left = end - System.currentTimeMillis();
                if (timeoutSeconds > 0 && left <= 0) {
                    throw new SQLTimeoutException("ORA-01013: user requested cancel of current operation", "72000", 1013);
                }
                TABLES.wait(timeoutSeconds > 0 ? left : 0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013, e);
        }
        return h;
    }

    /** LOCK TABLE ... IN EXCLUSIVE MODE; held until release unless hold is false (auto-commit). */
    static void lockExclusive(PhysicalConnection session, String table, boolean hold, int timeoutSeconds)
            throws SQLException {
        synchronized (TABLES) {
            Holders h = await(table, x -> (x.exclusive == null || x.exclusive == session)
                    && (x.writers.isEmpty() || x.writers.size() == 1 && x.writers.contains(session)), timeoutSeconds);
            if (hold) {
                h.exclusive = session;
            }
        }
    }

    /** Before DML on the table: waits for another session's exclusive lock; notes the write until release. */
    static void write(PhysicalConnection session, String table, boolean hold, int timeoutSeconds) throws SQLException {
        synchronized (TABLES) {
            Holders h = await(table, x -> x.exclusive == null || x.exclusive == session, timeoutSeconds);
            if (hold) {
                h.writers.add(session);
            }
        }
    }

    /** The session's transaction ended: its locks and writes go. */
    static void release(PhysicalConnection session) {
        synchronized (TABLES) {
            for (Holders h : TABLES.values()) {
                if (h.exclusive == session) {
                    h.exclusive = null;
                }
                h.writers.remove(session);
            }
            TABLES.notifyAll();
        }
    }
}
