/*
 * Carries the connection, script context and command a connector type needs to build its
 * Disconnector.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface DisconnectorArgs {

    Connection getConnection();

    ScriptRunnerContext getScriptRunnerContext();

    ISQLCommand getCommand();

    /**
     * Returns a holder that hands back the three arguments exactly as passed, nulls included.
     */
    static DisconnectorArgs create(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand command) {
        return new DisconnectorArgs() {

            @Override
            public Connection getConnection() {
                return connection;
            }

            @Override
            public ScriptRunnerContext getScriptRunnerContext() {
                return scriptRunnerContext;
            }

            @Override
            public ISQLCommand getCommand() {
                return command;
            }
        };
    }

}
