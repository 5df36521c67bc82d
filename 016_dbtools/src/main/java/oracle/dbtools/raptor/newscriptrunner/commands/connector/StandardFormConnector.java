/*
 * Connects to a database from the arguments of a connect command and reports how the attempt went.
 * connect() first rebuilds the connect details from the parsed properties, and may hide the
 * password in the stored history line. It then fills in a missing user or password, and either
 * reuses a connection already held by the details or asks getNewConnection, which delegates to the
 * subclass's createConnection. After connecting it sets the edition, publishes the privilege and
 * connect identifier through propertyConsumer, and sets up NLS. The hooks
 * completeConnectionDetails and prepareConnection let subclasses take part at fixed points in this
 * sequence.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ICommandHistory;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.net.NetCommand;
import oracle.dbtools.raptor.nls.NLSLang;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public abstract class StandardFormConnector extends AbstractConnector {

    @SuppressWarnings({ "unused", "deprecation" })
    protected StandardFormConnector( final ConnectorArgs args ) {
        super(args);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Connection connect() {
        Connection oldConnection = ctx.getCurrentConnection( );
        ArrayList<String> urlMessage = new ArrayList<String>();
        ConnectionDetails cd = createConnectionsDetails( );
        // Redaction is skipped entirely when the system property dev.flag is set, and also when no
        // password was supplied.
        if (System.getProperty("dev.flag") == null) {
	        TextSecret passwd = cd.getConnectPassword( );
	        if (StandardFormConnectorType.isNotEmpty(passwd)) {
                String localSql = cmd.getSql( ).trim( );
                // For example, with password secret, "connect scott/secret@db" becomes "connect
                // scott@db".
                String redactedLocalSql = redact(localSql, passwd.map(String::new));
	            ICommandHistory history = (ICommandHistory) ctx.getProperty("sqlcl.ihistorycommand");
	
	        // Ok scrub the creds  changing the history command
	            if (ctx.getTopLevel( ) && history != null && !history.isDisabled( )) {
	        	   ctx.getProperties( ).put("sqlcl.history.modified.line", redactedLocalSql);
	            }
	        }
        }
        // Report the usage when the connect syntax is invalid.
        if (cd.getCallUsage( )) {
            Boolean inSQLCLLogin = (Boolean)ctx.getProperty("sqlcl.script.ininitialconnect");
            SQLPLUSUtil.report(ctx, "SP2-0306: Invalid option.");
            String toReport = "";
            // The logon usage lines are added only outside the initial login; during that login an
            // empty string is reported after the invalid-option error.
            if (inSQLCLLogin == null || inSQLCLLogin.equals(Boolean.FALSE)) {
                toReport = oracle.dbtools.raptor.newscriptrunner.Messages.getString("SQLPLUS.1") 
                        + "\n" 
                        + oracle.dbtools.raptor.newscriptrunner.Messages.getString("SQLPLUS.LOGON_PROXY");
            }
            SQLPLUSUtil.report(ctx, toReport);
            return null;
        }        
        Connection newConnection = null;
        try {
            // Custom complete functions.
            boolean complete = completeConnectionDetails(oldConnection, cd);
            // Fill in the user from the connection details when it was not supplied.
            String userName = stringify(properties.getValueOf(UserProperty.USER));
            // A user or password given as options wins, and the values parsed into the connection
            // details are used only when the option is empty.
            if (userName.isEmpty()) {
                String newUserName = cd.getConnectName( );
                properties.setValueOf(UserProperty.USER, newUserName);
            }
            // Anytime password is not supplied look at the connect info
            // for details.
            String passwd = stringify(properties.getValueOf(PasswordProperty.PASSWORD));
            if (passwd.isEmpty( )) {
                TextSecret newPassword = cd.getConnectPassword( );
                properties.setValueOf(PasswordProperty.PASSWORD, newPassword);
            }
            // No connection is attempted once the context has exited or when
            // completeConnectionDetails returned false, so newConnection stays null.
            if (!ctx.getExited( ) && complete) {
                // Reuse a connection already held by the connection details.
                if (cd.getConnection( )!=null) {
                    newConnection = cd.getConnection( );
                    // The details give up their connection here, so the close in the finally block
                    // below does not close the connection being returned.
                    cd.setConnection(null);
                } else {
                    newConnection = this.getNewConnection( urlMessage, cd.getConnectName(), cd.getConnectPassword(), cd.getConnectDB( ), cd.getRole( ) );
                }
            }
        } finally {
            // A connection still held by the details at this point was not handed out, for example
            // because the context exited, so it is closed.
            if (cd.getConnection( )!=null) {
                try {
                    cd.getConnection( ).close( );
                } catch (SQLException e) {
                    Logger.getLogger(this.getClass( ).getName( )).log(Level.WARNING, e.getStackTrace( )[0].toString( ), e);
                }
            }
            if (newConnection != null) {
                // Mark connections made over HTTP.
                String url = (String) ctx.getProperty("cli.conn.url");
                ScriptUtils.setHttpCon(newConnection, ctx, ((String)ctx.getProperty("cli.conn.url")) != null  && (url.startsWith("http:") || url.startsWith("https:")));
                // A blank or whitespace-only edition is ignored. If the alter session fails, the
                // connection is closed and set to null so the failure path below reports it.
                if (cd.getEdition() != null && cd.getEdition().trim().length() > 0) {
                    try {
                        newConnection.createStatement().execute(MessageFormat.format("alter session set edition={0}", cd.getEdition()));
                    } catch (SQLException e) {
                        try {
                            newConnection.close();
                            newConnection = null;
                        } catch (SQLException e2) {
                            Logger.getLogger(this.getClass( ).getName( )).log(Level.WARNING, e2.getStackTrace( )[0].toString( ), e2);
                        }
                        ctx.write(e.getLocalizedMessage() + "\n");
                        Logger.getLogger(this.getClass( ).getName( )).log(Level.WARNING, e.getStackTrace( )[0].toString( ), e);
                    }
                }
            }
        } 

        if (!ctx.getExited( )){
            if (newConnection == null) {
                String failed = oracle.dbtools.raptor.newscriptrunner.Messages.getString( "CONNECTION_FAILED" ) + "\n";
                // The LinkedHashSet drops repeated messages but keeps their order. For messages A,
                // A, B the non-classic output is the failure text plus "AB", while classic mode
                // shows only "A", the first non-empty message.
                LinkedHashSet<String> hashset = new LinkedHashSet<String>(urlMessage);
                for (String outln: hashset) {                    
                    if ( !ctx.isSQLPlusClassic()) {
                        failed += outln;
                    } else if (outln != null && !outln.equals("")) {
                        failed = outln;
                        break;
                    }
                }
                this.propertyConsumer.accept(ConnectionProperty.ERROR_MESSAGE, failed);
            } else {
                prepareConnection(newConnection);
                // First we'll allow connect identifier or TWO_TASK
                String connectIdent = cd.getConnectDB( );
                // With no connect identifier, the LOCAL environment variable is read on Windows
                // and TWO_TASK elsewhere.
                if ( connectIdent == null || connectIdent.equals( "" ) ) {
                    if ( System.getProperty( "os.name" ).startsWith( "Windows" ) ) {
                        connectIdent = System.getenv( "LOCAL" );
                    } else {
                        connectIdent = System.getenv( "TWO_TASK" );
                    }
                }
                String cleanRole = cd.getRole( );
                if (cleanRole == null) {
                    cleanRole = "NOTSYSDBA";
                }
                // A missing or blank role becomes NOTSYSDBA, and any other value is trimmed and
                // upper-cased, so " sysdba " becomes SYSDBA.
                cleanRole = cleanRole.trim( ).toUpperCase( );
                if (cleanRole.equals( "" )) {
                    cleanRole = "NOTSYSDBA";
                }
                this.propertyConsumer.accept(ConnectionProperty.DEF_PRIVILEGE, cleanRole);
                // The identifier is published only when it is 2 to 80 characters long. "db"
                // qualifies, but a single character or an empty string does not.
                if ( connectIdent != null && connectIdent.length( ) > 1 && connectIdent.length( ) < 81 ) {
                    this.propertyConsumer.accept(ConnectionProperty.DEF_CONNECT_IDENTIFIER, connectIdent);
                }

       	        // After a preliminary-auth connect, the idle-instance message is shown unless
       	        // silent mode is set. Classic and non-classic modes each use their own wording.
       	        if (ctx.getProperty("script.runner.PRELIM_AUTH") != null && ctx.getProperty("script.runner.PRELIM_AUTH").equals(Boolean.TRUE) && ctx.getProperty("script.runner.sqlplus.silent") == null) {
       	            if (ctx.isSQLPlusClassic( )) {                    
                        SQLPLUSUtil.report(ctx, ScriptRunnerDbArb.getString("CONNECTIDLECLASSIC"));       	                      	                
       	            } else {
                        SQLPLUSUtil.report(ctx, ScriptRunnerDbArb.getString("CONNECTIDLE"));       	                      	                
       	            }
       	        }
                

                final Boolean oldEcho = ctx.isEchoOn( );

                try {
                    // need to setup NLS after connection is created.
                    if ( NLSLang.isNLSLANGSet( ) ) {
                        NLSLang.setupNLSSession( this.ctx, newConnection );
                    }
                } finally {
                    // Done in finally so that the echo setting in force before NLS setup comes
                    // back even if the setup throws.
                    SQLPLUSUtil.forceEcho( this.ctx, oldEcho, true );
                }
            }
        }
        
        return newConnection;
    }

    /**
     * Standard Forms connection may complete the connection details.
     * @param conn - the current connection.
     * @param cd - the current connection details to modify.
     * @return true when there were connection details to use.
     */
    protected boolean completeConnectionDetails(Connection conn, ConnectionDetails cd) {
        // The default changes nothing and always allows the connect. An override that returns
        // false makes connect() skip getNewConnection and report a failed connection.
        return true;
    }

    /**
     * Creates the connection for the given user, password, database and role.
     * 
     * @param urlMessage - collects messages to report when the connection fails.
     * @return the new connection and its url.
     */
    protected abstract ConnectionRec createConnection(List<String> urlMessage, String connectName, TextSecret connectPassword, String connectDB, String role);
    
    /**
     * Pairs a new connection with the URL that produced it. The one-argument constructor leaves
     * url null, and getNewConnection then adds no net entry.
     */
    protected class ConnectionRec {
        Connection connection;
        String url;

        public ConnectionRec(final Connection connection) {
            this(connection, null);
        }

        public ConnectionRec(final Connection connection, final String url) {
            this.connection = connection;
            this.url = url;
        }

    }

    /**
     * A hook that runs only after a successful connect, before the privilege and connect
     * identifier are published. It does nothing by default.
     */
    protected void prepareConnection(Connection newConnection) {}

    
    /**
     * Returns the created connection, or null when createConnection gave no record or no
     * connection. On success it may set up NLS, may record the URL, and clears the last error
     * message.
     */
    protected Connection getNewConnection(ArrayList<String> urlMessage, String connectName, TextSecret connectPassword, String connectDB, String role) {
        ConnectionRec connectionRec = createConnection( urlMessage, connectName, connectPassword, connectDB, role );
        if ( connectionRec != null && connectionRec.connection != null ) {
            // NLS is not set up on preliminary connections.
            Boolean prelim = (Boolean)this.ctx.getProperty("script.runner.PRELIM_AUTH");
            if ((prelim == null  ||  prelim.equals(Boolean.FALSE)) ) {
                SQLPLUSUtil.setupNLS( connectionRec.connection, ctx );
            }
            // The URL is added as a net entry only on the command line, when createConnection
            // reported a URL, and when script.runner.setnet is either unset or not "READONLY".
            if ( connectionRec.url != null && this.ctx.isCommandLine() && (this.ctx.getProperty( "script.runner.setnet" ) == null || ((String) this.ctx.getProperty( "script.runner.setnet" )) != null && !((String) this.ctx.getProperty( "script.runner.setnet" )).equals( "READONLY" ))) {
                NetCommand.add( this.ctx, (String) this.ctx.getProperty( "script.runner.setnetoverwrite" ), connectionRec.url, connectionRec.url, false );
            }
            this.ctx.putProperty("sqldev.last.err.message.forsqlcode", null);
            return connectionRec.connection;
        }
        return null;
    }



    private ConnectionDetails createConnectionsDetails( ) {
        // The raw spec is parsed only to learn whether it had a slash or an at sign and to get its
        // dialog and bad-role flags. User, password, URL, role and edition come from the
        // properties.
        ConnectionDetails cd = ScriptUtils.getConnectionDetails( "connect " + stringify(this.connectionSpec) );
        String url = stringify( this.properties.getValueOf( URLProperty.URL ) );
        String user = stringify( this.properties.getValueOf( UserProperty.USER ) );
        TextSecret password = this.properties.getValueOf( PasswordProperty.PASSWORD );
        String role = stringify( this.properties.getValueOf( RoleProperty.ROLE ) );
        if ( !role.equals( "" ) ) {
            role = "as " + role;
        }
        String edition = stringify( this.properties.getValueOf( EditionProperty.EDITION ) );
        StringBuilder buff = new StringBuilder( );

        buff.append( user );
        int slash;
        // slash holds the offset where the slash goes, and is set only when the parsed spec had
        // one. For user scott, password pw and URL db, the text is "scott/pw@db", slash is 5 and
        // at is 8.
        if ( cd.getSlash( ) != -1 ) {
            slash = buff.length( );
            if ( StandardFormConnectorType.isNotEmpty(password) ) {
                buff.append( '/' ).append( password.map( String::new ) );
            }
        } else {
            slash = -1;
        }
        int at; 
        // The at sign is added when the spec had one or when a URL property exists, even if the
        // URL is empty.
        if ( cd.getAt( ) == -1 && url.isEmpty( )) {
            at = -1;
        } else {
            at = buff.length( );
            buff.append( '@' ).append( url );
        }
        if ( !role.isEmpty( ) ) {
            buff.append( ' ' ).append( role );
        }
        if ( !edition.isEmpty() ) {
        	buff.append( ' ' ).append( "edition=" + edition );
        }
        return new ConnectionDetails( buff.toString( ), cd.isCallDialog( ), user, password, url, role, cd.getRoleBad( ), at, slash, null, edition );
    }

    /*
     * Removes the password from the command text.
     */

    private String redact( final String sql, final String passwd ) {

        // The password is quoted so that regex characters inside it match literally.
        String quotedPasswd = Pattern.quote(passwd);

        // We could get something like "connect -password secret" or "connect user/secret@db"
        return sql.replaceAll( "\\-(?i)" + PasswordProperty.PASSWORD.getName() + "(?-i)(?:\\s|=|:)" + quotedPasswd + "(?:\\s+|$)", "" ).replaceAll( "\\-(?i)" + PasswordProperty.PASSWORD.getShortName() + "(?-i)(?:\\s|=|:)" + quotedPasswd + "(?:\\s+|$)", "" ).replaceAll( "/" + quotedPasswd + "" + "@", "@" ).replaceAll( "/" + quotedPasswd + "(?=\\s|$)", "" );
    }

    /**
     * Returns the empty string instead of null.
     */
    private String stringify( final Object value ) {
        return value != null ? value.toString( ) : "";
    }

}
