/*
 * Base for connection command handlers: it keeps the runner context, its output stream and the
 * command as returned by SQLPLUSUtil.cleanCommand, and tears down connections through a
 * Disconnector. disposeConnection takes one of two paths depending on whether the context holds a
 * "script.runner.jline" property. closeConnection only disconnects while the context's
 * close-connection flag is set, so disposeConnection sets that flag before calling it.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.io.BufferedOutputStream;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public abstract class AbstractConnectionProcessor {

    protected final ScriptRunnerContext ctx;
    protected final BufferedOutputStream out;
    protected final ISQLCommand cmd;

    protected AbstractConnectionProcessor(ScriptRunnerContext ctx, ISQLCommand cmd) {
        this.ctx = ctx;
        this.cmd = SQLPLUSUtil.cleanCommand(cmd);
        out = ctx.getOutputStream();
    }

    protected void disposeConnection(Connection connection, Disconnector disconnector) {
        final Object jline = ctx.getProperty("script.runner.jline");

        // Without the jline property the close flag is set after closing and left true.
        if (jline == null) {
            if (!SQLPLUSUtil.isConnectionClosed(connection)) {
                closeConnection(connection, disconnector);
            }
            ctx.setCloseConnection(true);
        } else {
            // Computed before closing, so a match with the base connection is known even after the
            // connection is closed.
            final Boolean doNullBase = ctx.getBaseConnection() != null && connection != null && ctx.getBaseConnection().equals(connection);
            ctx.setCloseConnection(true);

            if (!SQLPLUSUtil.isConnectionClosed(connection)) {
                closeConnection(connection, disconnector);
            }

            if (doNullBase) {
                ctx.setBaseConnection(null);
            }

            // The jline path turns the flag back off, so later closeConnection calls do nothing
            // until the flag is set again.
            ctx.setCloseConnection(false);
        }
    }

    protected void closeConnection(Connection connection, Disconnector disconnector) {
        // A null disconnector or an unset close flag makes this a no-op.
        if (disconnector != null && ctx.getCloseConnection()) {
            disconnector.disconnect();
        }
    }
}
