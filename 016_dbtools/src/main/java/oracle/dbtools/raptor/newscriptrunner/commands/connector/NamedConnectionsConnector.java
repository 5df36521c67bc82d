/*
 * Connects through a connection definition saved in ConnectionStorage and chosen by the NAME
 * property. The constructor looks up that definition and gets a ConnectionHelper for it, or a
 * fallback helper when no definition matches. The helper then supplies the JDBC URL, an optional
 * proxy session, the completion of connection details and extra data source settings, each reached
 * through one of the three overrides that the inherited standard-form flow calls.
 * SqlClConnectDetails adapts a ConnectionDetails so the helper can read and write the user,
 * password and connect string.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.helpers.ProductConnectDetails;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.jdbc.datasource.OracleDataSource;

public class NamedConnectionsConnector extends OracleStandardFormConnector
{

	/**
	 * Chosen once in the constructor and used by every override, so a connector stays bound to the
	 * definition it found when it was built.
	 */
	private final ConnectionHelper creator;

	/**
	 * Loads every saved connection directory in turn until one has a matching connection name, and
	 * returns null when none matches. Objects.equals means a null name only matches a definition
	 * whose name is also null. Each call rescans storage, and NamedConnectionsConnectorType calls
	 * this while parsing before the constructor calls it again.
	 */
	static ConnectionDefinition lookupDefinition(String name)
	{
		ConnectionStorage fileSystem = ConnectionStorage.instance();

		Optional<ConnectionDefinition> opt = fileSystem.listConnectionDirectories().stream()
				.map(fileSystem::loadConnection).filter(def -> Objects.equals(def.getConnectionName(), name))
				.findFirst();
		return opt.orElse(null);
	}

	NamedConnectionsConnector(ConnectorArgs args)
	{
		super(args);
		CommandContext cmdCtx = CommandContext.of(args.getScriptRunnerContext(), ConnectCommand.class);
		String name = args.getPropertyValues().getValueOf(NamedConnectionProperty.NAME);
		ConnectionDefinition def = lookupDefinition(name);
		// A missing definition does not fail here; the fallback helper is used instead, and
		// NamedConnectionsConnectorType.parseConnectionSpec normally reports the unknown name
		// first.
		creator = def != null ? ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(def, cmdCtx.getMessageLogger())) : ConnectionHelperFactory.createFallbackHelper();
	}

    @Override
    protected ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props) {
        Connection conn = null;
        String successfulAttempt = null;
        try
        {
            conn = logConnectionURL(urlMessage, props.getProperty("user"), creator.getURL() , props, true);
            successfulAttempt = connectDB;
        }
        catch (Throwable e)
        {
            // ThreadDeath is rethrown so that stopping the thread is not swallowed together with
            // ordinary connect errors.
            if (e instanceof ThreadDeath)
                throw (ThreadDeath) e;
            urlMessage.add(e.getLocalizedMessage());
        }
        // A proxy session is only attempted on a connection that actually opened.
        if (conn != null && creator.requiresProxySession()) {
            try {
                creator.createProxySession(conn);
            } catch (SQLException e) {
                urlMessage.add(e.getLocalizedMessage());
                // Closing is best effort; any close error is ignored so the original SQLException
                // message stays the one reported.
                try {
                    conn.close();
                } catch (Exception ignored) {}
                conn = null;
                successfulAttempt = null;
            }
        }
        return new ConnectionRec(conn, successfulAttempt);
    }

    @Override
    protected boolean completeConnectionDetails(Connection conn, ConnectionDetails cd) {
        boolean complete = false;
        creator.completeConnectionDetails(SqlClConnectDetails.of(cd));
        ConnectionDetails updatedDetails = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
        if (updatedDetails != null)
        {
            cd.cloneFrom(updatedDetails);
            complete = true;
        }
        return complete;
    }

    @Override
    protected void configureDataSource(OracleDataSource datasource, String url, Properties filteredProps) throws SQLException {
        datasource.setURL(url);
        datasource.setConnectionProperties(filteredProps);
        creator.configureDataSource(datasource);
    }

    /**
     * Exposes a ConnectionDetails as ProductConnectDetails.
     */
    public static final class SqlClConnectDetails implements ProductConnectDetails {
        /**
         * Every getter and setter goes straight to this wrapped object, so the helper's writes
         * change the caller's ConnectionDetails directly.
         */
        private final ConnectionDetails delegate;

        public static SqlClConnectDetails of(ConnectionDetails delegate)
        {
            return new SqlClConnectDetails(delegate);
        }

        SqlClConnectDetails(ConnectionDetails delegate)
        {
            this.delegate = delegate;
        }

        public String getUsername() {
            return delegate.getConnectName();
        }

        public void setUsername(String user) {
            delegate.setConnectName(user);
        }

        public TextSecret getPassword() {
            return delegate.getConnectPassword();
        }

        public void setPassword(TextSecret pwd) {
            delegate.setConnectPassword(pwd);
        }

        public String getConnectURL() {
            return delegate.getConnectDB();
        }

        public void setConnectURL(String url) {
            delegate.setConnectDB(url);
        }
    }
}
