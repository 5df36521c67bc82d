/*
 * Opens connections to non-Oracle databases through JDBC. createConnection takes the URL from the
 * command, or from the current connection properties when none was given, and puts the user name
 * and password into a bracketed prefix. It then builds connection details from that text and
 * switches to the driver class registered with DriverManager for the URL. If a driver is found, it
 * opens the connection. The returned record has no URL, so no net entry is recorded.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public class ThirdPartyConnector extends StandardFormConnector {

    public ThirdPartyConnector( final ConnectorArgs args ) {
        super(args);
    }

    @Override
    protected ConnectionRec createConnection( final List<String> urlMessage, final String connectName, final TextSecret pwdSecret, final String connectDB, final String role ) {

        // Fall back to the url of the current connection properties.

        String connectDbMutable = connectDB;

        // An empty or null database falls back to the URL of the properties currently held by the
        // ConnectionContext service.
        if ( connectDbMutable == null || connectDbMutable.equals( "" ) ) {
            ConnectionContext connectionContext = ctx.getService( ConnectionContext.class );
            connectDbMutable = connectionContext.getCurrentPropertyValues().getValueOf(URLProperty.URL);
        }

        // Embed the user name and password in the url.
        Connection myconn= null;
        String thirdURL = connectDbMutable;
        // The prefix is built back to front. User u, password p and URL jdbc:x:y give
        // "[USERNAME=u,PASSWORD=p]jdbc:x:y". A null password leaves "PASSWORD=]", and a null user
        // leaves the URL unchanged.
        if (connectName != null) {
     	   if (pwdSecret != null) {
     		   String pwd = pwdSecret.map(String::new);
     		   thirdURL = "PASSWORD=" + pwd + "]" +  thirdURL;
     	   } else {
     		   thirdURL = "PASSWORD=]" +  thirdURL;
     	   }
           thirdURL = "[USERNAME=" + connectName + "," + thirdURL;
        }   
        ConnectionDetails cd = null;
        try {
            // Details are built only when SQLPLUSUtil.hasUrlStub is false for the URL. Otherwise
            // cd stays null and no connection is made.
            if (!SQLPLUSUtil.hasUrlStub(connectDbMutable)) { 
                cd = new ConnectionDetails(thirdURL);
                // DriverManager.getDriver throws SQLException when no registered driver accepts
                // the URL, which leads to the NO_DRIVER message below.
                Driver driver = DriverManager.getDriver( connectDbMutable );
                String driverClassName = driver.getClass( ).getName( );
                // Use the registered driver when it differs from the one in the details.
                if ( !driverClassName.equals( cd.getDriver( ) ) ) {
                    cd.setDriver( driverClassName );
                }
            } 
        } catch ( SQLException e ) {
            Logger.getLogger(this.getClass( ).getName( )).log(Level.SEVERE, e.getMessage( ));
            ctx.write( MessageFormat.format( Messages.getString( Messages.Key.NO_DRIVER ), connectDbMutable ) + "\n" );
            cd = null;
        } 
        // A null connection in the returned record makes getNewConnection return null, so
        // connect() reports failure.
        if (cd != null && cd.getDriver()!=null) {
            myconn = cd.getConn( );
        }
        
        return new ConnectionRec(myconn);
    }

}
