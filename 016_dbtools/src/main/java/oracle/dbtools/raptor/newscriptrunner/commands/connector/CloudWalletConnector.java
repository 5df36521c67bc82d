/*
 * Opens Oracle thin connections using the cloud wallet held in the CLOUDCONFIG property value. It
 * builds the JDBC URL from the connect identifier, preferring a service alias that the wallet maps
 * the identifier to. The wallet value also configures the data source.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * The connector used to connect to cloud databases.
 */
public class CloudWalletConnector extends OracleStandardFormConnector {

	public CloudWalletConnector(ConnectorArgs args) {
		super(args);
	}

    @Override
    protected ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props) {
        String connectName = props.getProperty("user");
        Connection myconn = null;
        String successfulAttempt = null;

        // With no identifier given, the URL property of the current connection values is used. If
        // that is also empty, no connection is attempted and the record holds a null connection.
        if ((connectDB == null) || (connectDB.equals(""))) {
            connectDB = ctx.getService(ConnectionContext.class).getCurrentPropertyValues().getValueOf(URLProperty.URL);
        }
        if (connectDB != null && !connectDB.equals("")) {
        	WalletValue walletValue = properties.getValueOf(CloudConfigProperty.CLOUDCONFIG);
            String serviceAlias = walletValue.getCloudServiceAlias(connectDB);
            StringBuilder url = new StringBuilder();
            url.append("jdbc:oracle:thin:@");
            // If the wallet maps the identifier to an alias, the URL is jdbc:oracle:thin:@
            // followed by that alias. Otherwise the identifier is appended unchanged.
            if (serviceAlias != null) {
                url.append(serviceAlias);
            } else {
                url.append(connectDB);
            }
            try {
                myconn = logConnectionURL(urlMessage, connectName, url.toString(), props, true);
            } catch (Throwable ee) {
                // Failures of any kind are caught, their message is kept in the context property,
                // and a null connection is returned.
                ctx.putProperty("sqldev.last.err.message.forsqlcode", ee.getMessage());
            }
        }
        return new ConnectionRec(myconn, successfulAttempt);
    }

    @Override
    protected void configureDataSource(OracleDataSource datasource, String url, Properties filteredProps) throws SQLException {
    	// The wallet value is used without a null check, so CLOUDCONFIG must be set before this
    	// runs. The connector type's parseConnectionSpec reports an error when it is missing.
    	WalletValue walletValue = properties.getValueOf(CloudConfigProperty.CLOUDCONFIG);
		walletValue.configureDataSource(datasource, url, filteredProps, properties);
    }

}
