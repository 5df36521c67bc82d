/*
 * Handles the disconnect command: it parses the command text and, if the text parses, ends the
 * current connection through the connector type that made it and clears connection state in the
 * script context. handleEvent drives a private processor that reads the ConnectionContext service,
 * asks the connector type for a Disconnector and resets substitution variables. Parse errors are
 * written to the context afterwards. Help pages are built from the same command type that parsing
 * uses.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public class DisconnectCommand extends CommandListener implements IHelp {

    public enum TypeId implements Id {
        DISCONNECT;
    };

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    /**
     * Parse messages are collected during parsing and printed after any disconnect; the method
     * returns true in every case.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        List<String> errorMessages = new ArrayList<>();
        Parser parser = new Parser(createType(), ctx.getEnvironment());
        Optional<ParsedCommand> parsedCommand = parser.parse(SQLPLUSUtil.cleanCommand(cmd).getSql(), errorMessages::add);
        if (parsedCommand.isPresent()) {
            DisconnectCommandProcessor processor = new DisconnectCommandProcessor(ctx, cmd);
            processor.disconnect(conn, cmd);
        }
        for (String errorMessage : errorMessages) {
            ctx.write(errorMessage + "\n");
        }
        return true;
    }

    @Override
    public String getCommand() {
        return "disconnect";
    }

    /**
     * Combines this command's help container with pages assembled from the parser's type
     * definition, then looks up pagePath.
     */
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment()).addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(createType())).build();
        return helpPages.get(pagePath);
    }

    @Override
    public boolean isSqlPlus() {
        return true;
    }
    
    /**
     * Builds a new type on each call; parsing and help both use it, so they describe the same
     * syntax.
     */
    private Type createType() {
        return Factory.type(TypeId.DISCONNECT).name("disc'onnect").build();
    }

    private class DisconnectCommandProcessor extends AbstractConnectionProcessor {

        DisconnectCommandProcessor(ScriptRunnerContext ctx, ISQLCommand cmd) {
            super(ctx, cmd);
        }

        /**
         * The current connector type and connection are cleared even when no connector type was
         * current, so a repeated disconnect only resets these two fields.
         */
        void disconnect(Connection conn, ISQLCommand cmd) {
            ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
            ConnectorType currentConnectorType = connectionContext.getCurrentConnectorType();
            if (currentConnectorType != null) {
                processDisconnect(conn, cmd, currentConnectorType);
            }
            connectionContext.setCurrentConnectorType(null);
            ctx.setCurrentConnection(null);
        }

        /**
         * Only an open connection is closed; the variable reset and the nolog property follow
         * either way.
         */
        private void processDisconnect(Connection connection, ISQLCommand cmd, ConnectorType connectorType) {
            if (connection != null && !SQLPLUSUtil.isConnectionClosed(connection)) {
                // Unless PRELIM_AUTH is set to true, the disconnected message is written and the
                // connection committed before disposal.
                if (ctx.getProperty("script.runner.PRELIM_AUTH") == null
                        || ((Boolean) ctx.getProperty("script.runner.PRELIM_AUTH")).equals(false)) {
                    disconnectMessage(connection, ctx);
                    SQLPLUSUtil.commitConnection(connection);
                }
                // The connector type supplies the Disconnector, built from the connection, context
                // and command.
                disposeConnection(connection,
                        connectorType.createDisconnector(DisconnectorArgs.create(connection, ctx, cmd)));
            }
            // Empties the connect identifier, user and SQL ID substitution variables.
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(), "");
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._USER.toString(), "");
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._SQL_ID.toString(), "");
            ctx.putProperty("script.runner.sqlplus.nolog", true);
        }

        /**
         * Writes the message only for an open connection, using the current value of the
         * _O_VERSION variable.
         */
        private void disconnectMessage(Connection conn, ScriptRunnerContext src) {
            if (conn != null && !SQLPLUSUtil.isConnectionClosed(conn)) {
                String localOVersion = src.doPromptReplaceSqlplusVar(ScriptRunnerContext.SqlplusVariable._O_VERSION.toString(),
                        ScriptRunnerContext.SqlplusVariable._O_VERSION);

                // option x inverts the silent setting
                if (src.getProperty("script.runner.sqlplus.silent") == null
                        ^ src.getProperty("script.runner.sqlcl.optionx") != null) {
                    // By the XOR above, the message is printed when silent and option x are both
                    // unset or both set, and suppressed when only one is set.
                    src.write(ScriptRunnerDbArb.format("DISCONNECTED_FROM", localOVersion) + "\n");
                    // Flushes so the message is out before the connection is disposed; a failed
                    // flush does not stop the disconnect.
                    try {
                        src.getOutputStream().flush();
                    } catch (IOException e) {
                    }

                }
            }
        }

    }

}
