package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionLockFailureException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Helper class that manages Oracle's DBMS_LOCK
 */
public class OracleNamedLock {
    /**
     * Acquire a exclusive DBMS_LOCK. The lock is requested with release on commit, so it is released when the
     * transaction ends.
     * @param session a mutable SQL session (that have transaction created).
     * @param userLockId lock ID, shared across all users of the DBMS_LOCK package on the database.
     * @param timeoutInSeconds how long to wait for the lock if the lock is already acquired.
     */
    public static void acquireExclusiveLock(ReadWriteSqlSession session,
                                            int userLockId,
                                            int timeoutInSeconds) throws SqlSessionLockFailureException {
        // 6 is DBMS_LOCK's exclusive mode.
        doAcquireLock(session, userLockId, 6, timeoutInSeconds);
    }

    /**
     * Acquire a shared DBMS_LOCK. The lock is requested with release on commit, so it is released when the
     * transaction ends.
     * @param session a mutable SQL session (that have transaction created).
     * @param userLockId lock ID, shared across all users of the DBMS_LOCK package on the database.
     * @param timeoutInSeconds how long to wait for the lock if the lock is already acquired.
     */
    public static void acquireSharedLock(ReadWriteSqlSession session,
                                         int userLockId,
                                         int timeoutInSeconds) throws SqlSessionLockFailureException {
        // 2 is DBMS_LOCK's shared mode.
        doAcquireLock(session, userLockId, 2, timeoutInSeconds);
    }

    private static void doAcquireLock(SqlSession session,
                                             int userLockId,
                                             int mode,
                                             int timeoutInSeconds) throws SqlSessionLockFailureException {
        CallableStatement stmt = null;
        // The connection stays with the session and is left open; only the statement is closed
        // below.
        Connection conn = session.getConnection();
        try {
            // Index 1 receives the return code. Indexes 2 to 4 are the lock ID, mode and timeout,
            // and the literal true is release-on-commit.
            stmt = conn.prepareCall("{ call ? := DBMS_LOCK.REQUEST(?, ?, ?, true) }");
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setInt(2, userLockId);
            stmt.setInt(3, mode);
            stmt.setInt(4, timeoutInSeconds);
            stmt.execute();
            int code = stmt.getInt(1);
            // This call is inside the try, so a nonzero code's SQLException is also wrapped in the
            // catch below. Callers see SqlSessionLockFailureException for both JDBC errors and
            // rejected requests.
            handleReturnCodeOrThrow(code);
        } catch (SQLException e) {
            throw new SqlSessionLockFailureException("Fail to acquire DBMS_Lock.", null, e);
        } finally {
            DBUtils.quietClose(stmt);
        }
    }

    /**
     * 0 is the only success. Every other code throws, including 4, returned when this session
     * already holds the lock.
     */
    private static void handleReturnCodeOrThrow(int code) throws SQLException {
        switch (code) {
            case 0:
                return;
            case 1:
                throw new SQLException("Timeout");
            case 2:
                throw new SQLException("Deadlock");
            case 3:
                throw new SQLException("Parameter error");
            case 4:
                throw new SQLException("Already owned");
            case 5:
                throw new SQLException("Illegal lock handle");
            default:
                throw new SQLException("Unknown error code " + code);
        }
    }
}
